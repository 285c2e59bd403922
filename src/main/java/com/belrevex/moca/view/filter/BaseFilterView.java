/*
 * Holds the popup plumbing shared by the filter panels: the constructor wraps the subclass's
 * inflated view in one full-width PopupWindow, and showPopuWindow calls initView and then shows
 * that popup below an anchor view. Subclasses hand the edited filter object back through
 * PopuWindowCallBack.
 */
package com.belrevex.moca.view.filter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.belrevex.moca.R;

public abstract class BaseFilterView<E> {
    protected PopuWindowCallBack<E> callBack;
    protected Context mContext;
    protected PopupWindow mPopuwindow;

    protected View popuView;
    protected View mView;

    /**
     * mContext is assigned before createPopuview because getPopuView runs inside this constructor
     * and inflates from it; subclass fields are still unset at that moment.
     */
    public BaseFilterView(Context context) {
        mContext = context;
        createPopuview();
    }


    public void setCallBack(PopuWindowCallBack<E> callBack) {
        this.callBack = callBack;
    }


    private void createPopuview() {
        mPopuwindow = new PopupWindow(getPopuView(), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
    }

    public abstract View getPopuView();

    public abstract void initView();

    public void dismissPopuWindow() {
        if (mPopuwindow != null)
            mPopuwindow.dismiss();
    }

    public boolean isPopuWindowShowing() {
        if (mPopuwindow == null)
            return false;
        return mPopuwindow.isShowing();
    }

    public void showPopuWindow(View view, int dynY) {
        if (mPopuwindow != null) {
            initView();
            mPopuwindow.setAnimationStyle(R.style.PopupAnimation);
            mPopuwindow.setBackgroundDrawable(new BitmapDrawable());
            // initView runs before display so listeners and checked buttons are ready; the popup
            // is shown non-focusable here and then refreshed with update().
            mPopuwindow.showAsDropDown(view, 0, dynY);
            mPopuwindow.setFocusable(false);
            mPopuwindow.setOutsideTouchable(true);
            mPopuwindow.update();
        }
    }

    public interface PopuWindowCallBack<E> {
        void filterCallback(E type);
    }
}
