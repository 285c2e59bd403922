/*
 * Shows a recommended user's profile from a RecommentModel passed in the Intent. The top is a
 * square zooming header with a photo pager and dot indicators, followed by nickname, intro, city,
 * distance, last active time, age, gender and VIP badge. onCreate looks up the mediators, builds
 * the header with loadViewForCode, finds the views in initView, and only then calls bindData,
 * which needs both the views and rModel. Like, dislike, say-hi and flower actions report back
 * through setResult, with code 1002 plus an islike extra or code 1003, and then finish the
 * activity.
 */
package com.belrevex.moca.view.setting.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.belrevex.moca.R;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.NearbyMediator;
import com.belrevex.moca.mediator.RecommendMediator;
import com.belrevex.moca.mediator.ReportMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.friendRing.TLDynamic;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.model.recommend.RecommentModel;
import com.belrevex.moca.util.BinaryUtils;
import com.belrevex.moca.util.DistanceFormatUtil;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.TimeUtil;
import com.belrevex.moca.view.base.NoRunwayAbstractActivity;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.chatedit.FlowerSendViewDimBg;
import com.belrevex.moca.view.dynamic.DynamicDetailActivity;
import com.belrevex.moca.view.setting.SayHiPopupView;
import com.belrevex.moca.view.video.PlayVideoManager;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshZoomScrollView;

import java.util.ArrayList;

public class PhotoProfileActivity extends NoRunwayAbstractActivity implements FlowerSendViewDimBg.IFlowerSendCallback, SayHiPopupView.ISayHiOnClick {

    /**
     * 对方ID
     */
    public static final String O_UID = "o_uid";

    private ReportMediator reportMediator;

    private ChatMediator chatMediator;

    private UserMediator userMediator;
    /**
     * 附近的人服务
     */
    private NearbyMediator nearByMediator;
    /**
     * 地图服务
     */
    private LocationMediator mapLocMediator;

    private RecommendMediator recommentMediator;

    private ViewPager viewPager;

    private ViewGroup group;

    /**
     * One page view and one dot indicator per entry of imageUrls; the three arrays share the same
     * length and indexes.
     */
    private ImageView[] images;

    private ImageView[] imageTips;

    private OtherProfilePagerAdapter adapter;

    private String[] imageUrls;

    /**
     * The same scroll view that loadViewForCode configures. initView looks up every header and
     * content view through its pull root view.
     */
    PullToRefreshZoomScrollView scrollView;

    //底部的一些东西
    private TextView tv_nick, tv_des, tv_city, tv_distance, tv_active, ageText;
    private ImageButton ibtn_video_vip;
    private ImageView genderImage, iv_vip;

    private RecommentModel rModel;

    private PlayVideoManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phote_profile_layout);
        reportMediator = (ReportMediator) this.mediatorManager
                .getMediator("ReportMediator");
        chatMediator = (ChatMediator) this.mediatorManager
                .getMediator("ChatMediator");
        userMediator = (UserMediator) this.mediatorManager
                .getMediator("UserMediator");
        nearByMediator = (NearbyMediator) this.mediatorManager
                .getMediator("NearByMediator");
        mapLocMediator = (LocationMediator) this.mediatorManager
                .getMediator("MapLocMediator");
        recommentMediator = (RecommendMediator) this.mediatorManager
                .getMediator("RecommentMediator");
        // The header, zoom and content views must be attached to the scroll view before initView
        // searches its root view for them.
        loadViewForCode();
        scrollView = (PullToRefreshZoomScrollView) findViewById(R.id.scroll_view);
        initView();
        // When the recommentModel extra is absent, bindData is skipped and the views keep their
        // layout defaults.
        rModel = (RecommentModel) getIntent().getSerializableExtra("recommentModel");
        if (rModel != null) {
            bindData();
        }
    }

    private void initView() {
        viewPager = (ViewPager) scrollView.getPullRootView().findViewById(R.id.other_profile_viewPager);
        group = (ViewGroup) scrollView.getPullRootView().findViewById(R.id.other_profile_viewGroup);
        tv_nick = (TextView) scrollView.getPullRootView().findViewById(R.id.tv_nick);
        tv_des = (TextView) scrollView.getPullRootView().findViewById(R.id.tv_des);
        tv_city = (TextView) scrollView.getPullRootView().findViewById(R.id.tv_city);
        tv_distance = (TextView) scrollView.getPullRootView().findViewById(R.id.tv_distance);
        tv_active = (TextView) scrollView.getPullRootView().findViewById(R.id.tv_active);
        ibtn_video_vip = (ImageButton) scrollView.getPullRootView().findViewById(R.id.ibtn_video_vip);
        ageText = (TextView) scrollView.getPullRootView().findViewById(R.id.ageTextView);
        genderImage = (ImageView) scrollView.getPullRootView().findViewById(R.id.genderImageView);
        iv_vip = (ImageView) scrollView.getPullRootView().findViewById(R.id.iv_vip);
    }

    public void bindData() {
        // The avatar comes first, then the album photos in order. For example, an album of 3 gives
        // 4 URLs, 4 pages and 4 dots, with dot 0 focused. getAlbum() must return a list here.
        ArrayList<String> al = rModel.getAlbum();
        imageUrls = new String[al.size() + 1];
        imageUrls[0] = rModel.getAvatar();
        for (int i = 0; i < al.size(); i++) {
            imageUrls[i + 1] = al.get(i);
        }
        int size = imageUrls.length;
        images = new ImageView[size];
        imageTips = new ImageView[size];

        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            images[i] = imageView;
        }

        if (null != group) {
            // Old dots are removed first, so binding again does not leave the previous set beside
            // the new one.
            group.removeAllViews();
        }
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(this);
            if (i == 0) {
                imageView.setImageResource(R.drawable.chat_page_focused);
            } else {
                imageView.setImageResource(R.drawable.chat_page_unfocused);
            }
            imageTips[i] = imageView;

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Margins in LayoutParams are in pixels, so the dots sit 10 px apart.
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            group.addView(imageView, layoutParams);
        }

        adapter = new OtherProfilePagerAdapter(images, imageUrls);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page change repaints the dots so that only the dot at the selected index is
                // focused.
                setImageBackground(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tv_nick.setText(ExpressionUtil.getExpressionString(this, rModel.getNick(), false));
        // The video button is shown only when the model has a video value.
        if (StringUtil.isEmpty(rModel.getVideo())) {
            ibtn_video_vip.setVisibility(View.GONE);
        } else {
            ibtn_video_vip.setVisibility(View.VISIBLE);
        }
        tv_des.setText(rModel.getIntroduce());
        tv_city.setText(rModel.getCity());

        LocationInfo locationInfo = mapLocMediator.getLocation();
        // Distance needs both the device's last location from the map mediator and the user's
        // lat/lng strings. AMapUtils gives the straight-line distance in metres, and
        // DistanceFormatUtil formats it. Double.parseDouble throws on a non-numeric string.
        // Without both locations the label shows a fixed "not obtained" text.
        if (null != locationInfo && !StringUtil.isEmpty(rModel.getLat()) && !StringUtil.isEmpty(rModel.getLng())) {
            LatLng latlng0 = new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude());
            LatLng latlng1 = new LatLng(Double.parseDouble(rModel.getLat()), Double.parseDouble(rModel.getLng()));
            double dis = AMapUtils.calculateLineDistance(latlng0, latlng1);
            tv_distance.setText(DistanceFormatUtil.formatDistance(Float.valueOf((float) dis)) + "");
        } else {
            tv_distance.setText("未获取");
        }

        String time = rModel.getTime();
        // The active time is a numeric string parsed as a long for TimeUtil.formatActiveTime; an
        // empty value blanks the label.
        if (!StringUtil.isEmpty(time)) {
            String s_time = TimeUtil.formatActiveTime(Long.parseLong(time));
            tv_active.setText(s_time);
        } else {
            tv_active.setText("");
        }

        ageText.setText(DateUtil.getAge(rModel.getBirthday()) + "");

        // Gender and the VIP badge both come from the same flags value through BinaryUtils; a
        // clear flag picks the female icon. The VIP icon is only made visible here, never hidden,
        // so otherwise it keeps its layout default.
        if (BinaryUtils.isFlagClear(rModel.getFlags())) {
            genderImage.setImageResource(R.drawable.setting_img_female);
        } else {
            genderImage.setImageResource(R.drawable.setting_img_male);
        }

        if (BinaryUtils.isKindOne(rModel.getFlags())) {
            iv_vip.setVisibility(View.VISIBLE);
        }
    }

    private void setImageBackground(int selectItems) {
        // Repaints every dot each time. With 4 dots and position 2, dot 2 gets the focused image
        // and dots 0, 1 and 3 get the unfocused one.
        int length = imageTips.length;
        for (int i = 0; i < length; i++) {
            if (i == selectItems) {
                imageTips[i].setImageResource(R.drawable.chat_page_focused);
            } else {
                imageTips[i].setImageResource(R.drawable.chat_page_unfocused);
            }
        }
    }

    private String[] addAllDefaultImage(final String uid, final String tempAvatar, final ArrayList<String> album) {
        String[] resultBack;
        if (StringUtil.isNotEmpty(tempAvatar)) {
            if (album != null) {
                resultBack = new String[album.size() + 1];
            } else {
                resultBack = new String[1];
            }
        } else {
            if (album != null) {
                resultBack = new String[album.size()];
            } else {
                resultBack = new String[0];
            }
        }

        if (StringUtil.isNotEmpty(tempAvatar)) {
            String avatar = ImageUrlUtil.getAvatarUrl(uid, tempAvatar, null);
            resultBack[0] = avatar;
            // 构建imageAlbum
            if (album != null && album.size() > 0) {
                for (int i = 0, length = album.size(); i < length; i++) {
                    resultBack[i + 1] = album.get(i);
                }
                return resultBack;
            }
        } else {
            // 构建imageAlbum
            if (album != null && album.size() > 0) {
                for (int i = 0, length = album.size(); i < length; i++) {
                    resultBack[i] = album.get(i);
                }
                return resultBack;
            }
        }
        return resultBack;
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    public void onLike(View view) {
        // Result code 1002 with islike 1 reports a like; onDisLike sends the same code with islike
        // 2.
        Intent intent = new Intent();
        intent.putExtra("islike", 1);
        setResult(1002, intent);
        finish();
    }

    public void onDisLike(View view) {
        Intent intent = new Intent();
        intent.putExtra("islike", 2);
        setResult(1002, intent);
        finish();
    }

    public void onVideoPlay(View view) {
        // Opens the user's video in DynamicDetailActivity, using the model's uid and videoId and
        // the auth dynamic type constant.
        Intent intent = new Intent(this, DynamicDetailActivity.class);
        intent.putExtra("userId", rModel.getUid());
        intent.putExtra("dynamicId", rModel.getVideoId());
        intent.putExtra("type", TLDynamic.dynamic_auth);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller receives the default cancelled result.
        if (rModel != null) {
            rModel = null;
        }
        finish();
    }

    @Override
    public void sendFlowers(FlowerSendViewDimBg.FlowerType type, int currentTip) {
    }

    @Override
    protected void onDestroy() {
        // Clears the image URLs, adapter and model references, and releases the video manager if
        // one exists.
        super.onDestroy();
        imageUrls = null;
        adapter = null;
        if (rModel != null) {
            rModel = null;
        }
        if (manager != null) {
            manager.onDestoryManager();
        }
    }

    //动态设置头部的容器的长宽
    private void loadViewForCode() {
        // Inflates the header, zoom and content layouts into the pull-to-zoom scroll view, then
        // sizes the header to the screen width in both directions so the photo header is square,
        // for example 1080 × 1080 on a screen 1080 pixels wide.
        PullToRefreshZoomScrollView scrollView = (PullToRefreshZoomScrollView) findViewById(R.id.scroll_view);
        View headView = LayoutInflater.from(this).inflate(R.layout.activity_profile_rec_head_view,
                null, false);
        View zoomView = LayoutInflater.from(this).inflate(R.layout.activity_profile_rec_zoom_view,
                null, false);
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_profile_rec_content_view,
                null, false);
        scrollView.setHeaderView(headView);
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        int showView = localDisplayMetrics.widthPixels;
        // 宽，高
        scrollView.setHeaderLayoutParams(new LinearLayout.LayoutParams(showView, showView));
    }

    @Override
    public void onSayHiButtonClick(int status) {
        // Say-hi and flower both finish with result code 1003 and an empty Intent; the status
        // argument is not passed back.
        setResult(1003, new Intent());
        finish();
    }

    public void onSendFlower(View view) {
        setResult(1003, new Intent());
        finish();
    }

}
