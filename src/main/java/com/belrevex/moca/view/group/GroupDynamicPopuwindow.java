/*
 * Shows a small popup with praise and comment buttons next to an anchor view and reports which one
 * was tapped. showGroupDynamicPopupWindow must be called first, since it stores the callback that
 * onClick checks. onClick then maps the button id to a DynamicPopupWindow value, calls the
 * callback and dismisses the popup.
 */
package com.belrevex.moca.view.group;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.belrevex.moca.R;
import com.belrevex.moca.util.DensityUtil;

public class GroupDynamicPopuwindow implements View.OnClickListener {
	
	public enum DynamicPopupWindow{
		DYNAMIC_PRAISE,DYNAMIC_COMMENT
	}

	public interface DynamicPopupWindowCallback {
		void popupWindowBack(DynamicPopupWindow dynamicPopupWindow);
    }
	private DynamicPopupWindowCallback dynamicPopupWindowCallback ;
	
	private ImageButton praiseImageButton;
	private ImageButton commentImageButton;
	
	private PopupWindow mPopupWindow;

    
    private Context mContext ;
	
	public GroupDynamicPopuwindow(Context context) {
		this.mContext = context ;
		initView();
	}
	
	private void initView(){
		LayoutInflater mInflater = LayoutInflater.from(mContext);
        View popuView = mInflater.inflate(R.layout.group_dynamic_popupwindow, null);
        
        mPopupWindow = new PopupWindow(popuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        // A background drawable is set so that the outside-touchable setting can dismiss the popup
        // when the user touches outside it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        
        praiseImageButton = (ImageButton)popuView.findViewById(R.id.group_dynamic_praise);
        commentImageButton = (ImageButton)popuView.findViewById(R.id.group_dynamic_comment);
        
        praiseImageButton.setOnClickListener(this);
        commentImageButton.setOnClickListener(this);
        
	}

	public void showGroupDynamicPopupWindow(View pView,DynamicPopupWindowCallback callback){
		this.dynamicPopupWindowCallback = callback ;
        // The y offset is measured from the anchor's bottom, so minus the anchor height plus 10
        // puts the popup's top 10 px below the anchor's top; a 48 px anchor gives -38. The x
        // offset shifts the popup 140 dp to the left. Focusable is changed after showing, so
        // update() is needed for it to apply.
        mPopupWindow.showAsDropDown(pView,-DensityUtil.dpToPx(mContext, 140), -pView.getHeight()+10);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();
	}
	
	@Override
	public void onClick(View v) {
		if (this.dynamicPopupWindowCallback != null) {
			
			// Any id other than the two buttons falls back to praise. The callback runs before the
			// popup is dismissed.
			DynamicPopupWindow dynamicPopupWindow = DynamicPopupWindow.DYNAMIC_PRAISE ;
			switch (v.getId()) {
			case R.id.group_dynamic_praise:
				dynamicPopupWindow = DynamicPopupWindow.DYNAMIC_PRAISE ;
				break;
			case R.id.group_dynamic_comment:
				dynamicPopupWindow = DynamicPopupWindow.DYNAMIC_COMMENT;
				break;

			default:
				break;
			}
			this.dynamicPopupWindowCallback.popupWindowBack(dynamicPopupWindow);
			
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		}
		
	}
}
