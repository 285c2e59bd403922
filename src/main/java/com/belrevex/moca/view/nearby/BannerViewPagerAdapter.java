/*
 * Feeds a ViewPager of banner images and turns a tap on a banner into a screen launch. The
 * constructor builds one full-size, stretched ImageView per banner up front and starts loading its
 * image. instantiateItem and destroyItem then add and remove those same prebuilt views, so a
 * page's view is reused rather than recreated. Each tap first asks the user mediator whether login
 * is required, and only then picks a target screen from the banner type.
 */
package com.belrevex.moca.view.nearby;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.BannerInfo;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.dynamic.DynamicDetailActivity;
import com.belrevex.moca.view.group.GroupProfileActivity;
import com.belrevex.moca.view.groupactivities.GroupActivitiesProfileActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.webview.WebviewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * bannerViewpager适配器
 */
public class BannerViewPagerAdapter extends PagerAdapter {

    private List<View> views;
    private List<BannerInfo> bannerList;
    private Context context;
    /**
     * Looked up by name from the mediator registry at construction; its requireLogin result gates
     * every banner tap.
     */
    private UserMediator userMediator;

    public BannerViewPagerAdapter(List<BannerInfo> bannerList, Context context) {
        this.bannerList = bannerList;
        this.context = context;
        userMediator = (UserMediator)MediatorManager.getInstance().getMediator(
                "UserMediator");
        // Views are built in the same loop order as bannerList, so pager position n maps to banner
        // n and view n.
        views = new ArrayList<View>();
        for (int i = 0; i < bannerList.size(); i++) {
            ImageView pv = new ImageView(context);
            pv.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            pv.setScaleType(ScaleType.FIT_XY);
            ImageManager.getInstance().displayImageAt(bannerList.get(i).getImageUrl(), pv, -1);
            views.add(pv);
        }
    }

    @Override
    public int getCount() {

        return bannerList != null ? bannerList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position), 0);
        // Captures this position's banner; the listener set below replaces any listener left from
        // an earlier instantiation of the same view.
        final BannerInfo bannerInfo = bannerList.get(position);
        views.get(position).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean requireLogin = userMediator.requireLogin();
                // Navigation is attempted only when requireLogin returns false.
                if(!requireLogin){
                    Intent intent = new Intent();
                    // Web banners pass the link, title and share fields to the web view screen.
                    if (bannerInfo.getType() == BannerInfo.Type.WEBVIEW) {
                        intent.putExtra("url", bannerInfo.getLink());
                        intent.putExtra("title", bannerInfo.getTitle());
                        intent.putExtra("shareUrl", bannerInfo.getShareUrl());
                        intent.putExtra("shareText", bannerInfo.getShareText());
                        intent.setClass(context, WebviewActivity.class);
                    } else if (bannerInfo.getType() == BannerInfo.Type.VIDEO) {
                        // video banners set no target
                    } else if (bannerInfo.getType() == BannerInfo.Type.GROUP) {
                        intent.setClass(context, GroupProfileActivity.class);
                        intent.putExtra("GROUP_UID", bannerInfo.getGroupId());
                    } else if (bannerInfo.getType() == BannerInfo.Type.ACTIVITY) {
                        intent.setClass(context, GroupActivitiesProfileActivity.class);
                        intent.putExtra("act_id", bannerInfo.getTarget());
                    } else if (bannerInfo.getType() == BannerInfo.Type.DYNAMIC) {
                        // Dynamic banners carry the dynamic type, the user id and the dynamic id
                        // to the detail screen.
                        intent.setClass(context, DynamicDetailActivity.class);
                        intent.putExtra("type", bannerInfo.getDynamicType());
                        intent.putExtra("userId", bannerInfo.getUid());
                        intent.putExtra("dynamicId", bannerInfo.getDynamicId());
                    } else if(bannerInfo.getType() == BannerInfo.Type.CLASSNAME){
                        // The extra holds a class name that is resolved inside the com.belrevex.moca
                        // package.
                        intent.setClassName("com.belrevex.moca", bannerInfo.getTarget());
                    } else if (bannerInfo.getType() == BannerInfo.Type.PERSONAL
                            && !StringUtil.isEmpty(bannerInfo.getTarget())) {
                        intent.setClass(context, PersonageProfileActivity.class);
                        intent.putExtra("o_uid", bannerInfo.getTarget());
                    }
                    // VIDEO, PERSONAL with an empty extra, and unmatched types leave the intent
                    // without a target class, so nothing is started for them.
                    if (intent.getComponent() != null) {
                        context.startActivity(intent);
                    }

                }
            }
        });
        return views.get(position);
    }

    /**
     * Removes the prebuilt view from the pager but keeps it in views, so a later instantiateItem
     * for the same position adds it back.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }
}
