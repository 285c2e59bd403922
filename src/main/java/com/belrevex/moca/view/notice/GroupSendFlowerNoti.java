/*
 * A dialog telling the user that flowers were sent to them in a group, built from the
 * group_send_flower_noti layout. Every constructor applies the CustomDialog style, then
 * setCustomView inflates the layout and routes both buttons to this dialog's onClick. The cash
 * button dismisses the dialog; any other click goes to the optional GroupSendNotiListener without
 * dismissing. setTextView and setLuckyTextView fill the info text from three format arguments.
 */
package com.belrevex.moca.view.notice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.moca.R;

public class GroupSendFlowerNoti extends Dialog implements View.OnClickListener{
	private TextView infoTextView;
	private Button cashButton;
	private Button rogerButton;
	private GroupSendNotiListener groupSendNotiListener;
	
	public GroupSendFlowerNoti(Context context) {
		super(context, R.style.CustomDialog);
		setCustomView();
	}

	/**
	 * The theme argument is ignored; the dialog always uses CustomDialog.
	 */
	public GroupSendFlowerNoti(Context context, int theme) {
		super(context, R.style.CustomDialog);
		setCustomView();
	}

	protected GroupSendFlowerNoti(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.CustomDialog);
		// Cancel settings are applied before the view is built, and the given listener runs when
		// the dialog is cancelled.
		setCancelable(cancelable);
		setOnCancelListener(cancelListener);
		setCustomView();
	}
	
	private void setCustomView(){
		View decorView = LayoutInflater.from(getContext()).inflate(R.layout.group_send_flower_noti, null);
		
		infoTextView = (TextView) decorView.findViewById(R.id.infoTextView);
		
		cashButton = (Button) decorView.findViewById(R.id.cashButton);
		cashButton.setOnClickListener(this);
		
		rogerButton = (Button) decorView.findViewById(R.id.rogerButton);
		rogerButton.setOnClickListener(this);
		
		// Called on super so the inflated view is installed directly as the dialog's content.
		super.setContentView(decorView);
	}
	
	public void setGroupSendNotiListener(GroupSendNotiListener groupSendNotiListener){
		this.groupSendNotiListener = groupSendNotiListener;
	}


	public interface GroupSendNotiListener{
		public void onGroupSendClick();
	}


	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.cashButton){
			dismiss();
		}else{
			// The dialog stays open here; closing it after the send action is left to the
			// listener, and with no listener the click does nothing.
			if(groupSendNotiListener!=null)groupSendNotiListener.onGroupSendClick();
		}
	}
	
	/**
	 * The arguments fill sender, group and flower count in that order; fewer than three make
	 * String.format throw MissingFormatArgumentException, and extra ones are ignored.
	 */
	public void setTextView(Object... args){
		String showStatusStr = "%s在%s中给你送了%s朵鲜花，赶紧去看看吧!";
		String display = String.format(showStatusStr, args);
		infoTextView.setText(display);
		// Resets the typeface to normal weight each time the text changes.
		infoTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
	}

	/**
	 * Same argument order as setTextView; only the wording, naming lucky flowers, differs.
	 */
	public void setLuckyTextView(Object... args){
		String showStatusStr = "%s在%s中给你送了%s朵幸运鲜花，赶紧去看看吧!";
		String display = String.format(showStatusStr, args);
		infoTextView.setText(display);
		infoTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
	}
	
}
