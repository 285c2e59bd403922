/*
 * Click handler for one row's follow button. It holds the row position and Person. Depending on
 * the current fav flag, it either asks the FavOpration to follow at once or first confirms an
 * unfollow in a dialog.
 */
package com.belrevex.moca.view.setting.friends;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.belrevex.moca.model.Person;
import com.belrevex.moca.view.common.MyTipsDialog;

public class FavButtonClickListener implements View.OnClickListener {
	private Context mContext;
	private FavOpration favOpration;
	/**
	 * Row index handed back to the FavOpration, which passes it on so the reply can update that
	 * row.
	 */
	private int postion;
	private Person person;
	
	FavButtonClickListener(Context mContext,int postion,Person person,FavOpration favOpration){
		this.postion=postion;
		this.person=person;
		this.mContext=mContext;
		this.favOpration=favOpration;
	}
	
	public interface FavOpration {
		 void addFriendList(String id,int postion);
		 void deleteFriendList(String id,int postion);
	}
	
	
	@Override
	public void onClick(View v) {
		int fav=person.getFav();
		final String uid=person.getUid();
		
		// This check comes before the fav switch, so for this uid both follow and unfollow are
		// blocked.
		if(uid.equals("1000213")){  //不能取消对小秘书的关注
			Toast.makeText(mContext, "不能取消对小秘书的关注", Toast.LENGTH_LONG).show();
			return;
		}
		// 0 follows right away and 1 asks for confirmation first; any other value ignores the
		// click.
		switch(fav){
		case 0:
			favOpration.addFriendList(uid,postion);

			break;
		case 1:
			int each_fav=person.getEachotherFav();
			String message = "";
			// The dialog text changes only with whether the follow is mutual.
			switch(each_fav){
			case 0:
				message = "确定取消关注Ta";
				break;
			case 1:
				message = "你们是好友，确定取消关注Ta";
				break;
			default:
				break;
			}

			MyTipsDialog.showRelationFavDialog(mContext, message, new MyTipsDialog.OprationDialogSureListener() {
				@Override
				public void sure() {
					// Called only when the dialog's confirm action fires.
					favOpration.deleteFriendList(uid,postion);
				}
			});

			break;
		default:
			break;
		}	
		
	}

	

}
