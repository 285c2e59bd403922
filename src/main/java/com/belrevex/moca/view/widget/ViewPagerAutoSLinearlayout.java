/*
 * Base layout for auto-scrolling pagers. It owns a ViewPagerImageHandler that refers back to this
 * view only weakly, so queued messages stop touching the UI once the view is collected. Subclasses
 * must assign mViewPager before any MSG_UPDATE_IMAGE is handled, because the handler moves that
 * pager. Each constructor also stores the context and looks up the user mediator by name.
 */
package com.belrevex.moca.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;

import java.lang.ref.WeakReference;

public abstract class ViewPagerAutoSLinearlayout extends LinearLayout {
	public ViewPagerImageHandler imageHandler=new ViewPagerImageHandler(new WeakReference<ViewPagerAutoSLinearlayout>(this));
    Context mContext;
    UserMediator userMediator;
    
    public ViewPagerAutoSLinearlayout(Context context) {
        super(context);
        initView(context);
    }

    public ViewPagerAutoSLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewPagerAutoSLinearlayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    /**
     * Set by the subclass from its inflated layout; the handler reads it directly.
     */
    public ViewPager mViewPager;
    private void initView(Context context){
    	userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
    	this.mContext=context;
    	
    }
}
