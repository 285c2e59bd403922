/*
 * Shows a user's profile, which may be the viewer's own. onCreate renders the copy cached by the
 * nearby mediator at once, then LoadProfileThread fetches fresh data and prefetches "_150"
 * thumbnails. It posts the result to messageHandler, which stores it in nearbyPeople and
 * re-renders through showProfile on the main thread. Follow, blacklist, report and greeting or
 * video-invite tasks run on worker threads and report back through the same handler: msg.what
 * names the action and arg1 carries 0 for success or an MCException code. nearbyPeople is read by
 * every click handler, and FollowTask changes its follow fields off the main thread.
 */
package com.belrevex.moca.view.setting.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.mobile.android.app.AppUtils;
import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.CoreHelper;
import com.belrevex.moca.core.Logger;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ToastHelper;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.FriendMediator;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.NearbyMediator;
import com.belrevex.moca.mediator.ReportMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.model.nearby.NearbyPeaple;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.util.CommonUtils;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.StringUtils;
import com.belrevex.moca.util.imagecache.DownloadImage;
import com.belrevex.moca.view.AbstractActivity;
import com.belrevex.moca.model.chat.ChatUserBean;
import com.belrevex.moca.view.chat.ChattingActivity;
import com.belrevex.moca.view.chat.ChattingReportActivity;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.common.FullHeightGridView;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.dynamic.DynamicTimelineActivity;
import com.belrevex.moca.view.dynamic.PublishDialogActivity;
import com.belrevex.moca.view.find.VideoPlayActivity;
import com.belrevex.moca.view.setting.SayHiPopupView;
import com.belrevex.moca.view.setting.VideoSplashActivity;
import com.belrevex.moca.model.ProfileInfo;
import com.belrevex.moca.view.setting.friends.FavBean;
import com.belrevex.moca.view.viewimage.ViewImagesChatActivity;
import com.belrevex.moca.view.vip.VIPActivity;
import com.belrevex.moca.view.vip.VIPShowUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile screen for a user looked up by the UID_EXTRA intent extra, which may be the viewer's own
 * uid. It receives the say-hi popup's choice (send a flower to chat, or greet).
 */
public class OtherProfileActivity extends AbstractActivity implements SayHiPopupView.ISayHiOnClick{
    /**
     * Log tag passed to Logger.error by the worker tasks.
     */
    private static final String TAG = "OtherProfileActivity" ;
    
    /**
     * Intent extra key for the uid of the profile to show. onCreate reads it once into uid, and
     * every task and chat entry point then targets that value.
     */
    public static final String UID_EXTRA="o_uid";
    /**
     * Chat modes passed to openChat. openChat only checks flag >= 1, so MODE_PAID and MODE_SECOND
     * both open a flower chat, and MODE_PLAIN opens a normal one.
     */
    public static final int MODE_PLAIN = 0;
    public static final int MODE_PAID = 1;
    public static final int MODE_SECOND = 5;
    
    private ViewPager viewPager;
    private ViewGroup dotContainer;
    private ImageView pageViews[];
    /**
     * Page indicator dots, index-aligned with pageViews and imageUrls. showProfile rebuilds them
     * on each render, so their length always equals the current page count.
     */
    private ImageView dotViews[];
    private String uid;
    /**
     * Pager image URLs: the avatar URL first when one is set, then the posted files. showProfile
     * rebuilds this array, and the handler reads it for the thumbnail check just after rendering.
     */
    private String [] imageUrls;
    /**
     * Assigned during construction, so it is the activity itself before any lifecycle method runs.
     */
    private Context activityContext=this;
    /**
     * Current profile. It starts as the cache result, which can be null, and is replaced on the
     * main thread by each successful load. Click handlers check it for null before use, and
     * FollowTask writes its fav fields from a worker thread.
     */
    private NearbyPeaple nearbyPeople;
    private UserMediator userMediator;
    private ImageView vipImage;
    private TextView uidText;
    private TextView nicknameText;
    private TextView starSignText;
    private TextView dynamicCountText;
    private TextView videoText;
    private RelativeLayout videoYesLayout;
    private OtherProfileImage videoImage;
    private TextView sexText;
    private ImageView sexImage;
    private TextView locationsText;
    private TextView favText;
    private OtherProfileImage dynamicFrame1;
    private OtherProfileImage dynamicFrame2;
    private OtherProfileImage dynamicFrame3;
    private ImageView favImage;
    private LinearLayout seatLayout;
    private LinearLayout districtLayout;
    private LinearLayout professionLayout;
    private LinearLayout chatLayout;
    private LinearLayout sayHiLayout;
    private LinearLayout selfBarLayout;
    private LinearLayout otherBarLayout;
    private LinearLayout profileLayout;
    private RelativeLayout videoLayout;
    /**
     * Its drawable must be an AnimationDrawable, because onCreate casts it and starts the
     * animation.
     */
    private ImageView loadingImage;
    // 标签
    private TextView districtText,professionText,seatText;
    private LinearLayout starSignLayout;
    private RelativeLayout labelLayout;
    private RelativeLayout loadingLayout;
    private FullHeightGridView labelGrid;
    private ArrayAdapter<String> labelAdapter;
    //访客
    private ArrayList<ProfileInfo> visitors=new ArrayList<ProfileInfo>();
    private FullHeightGridView visitorGrid;
    private RelativeLayout visitorLayout;
    private ImageView locationIcon;
    
    /**
     * Career names from resources, indexed by the profile's numeric career minus one.
     */
    private String[] careerNames;
    
    /**
     * Values for msg.what that messageHandler switches on. Each worker task sets exactly one of
     * them.
     */
    private static final int MSG_REPORT_DONE = 1;
    private static final int MSG_BLACKLIST_DONE = 2;
    private static final int MSG_PROFILE_LOADED = 3;
    private static final int MSG_FRIEND_STATE=4;
    
    
    private SayHiPopupView sayHiDialog;
    private MyTipsDialog dialog;

    /**
     * Also used to clear pendingInviteTask before the result branch runs.
     */
    private static final int MSG_VIDEOINVITE_DONE = 5;
    
    private NearbyMediator nearbyMediator; 
    private FriendMediator friendMediator;
    private ReportMediator reportMediator;
    private ChatMediator chatMediator;
    private LocationMediator mapLocMediator;
    /**
     * Backing list of the label grid. showProfile clears and refills it only when the profile has
     * a non-blank label string. Otherwise it is left as is and the label section is hidden.
     */
    private List<String> labels = new ArrayList<String>();
    /**
     * Single-flight gate for VideoInviteTask. It is set on the main thread when a task is
     * submitted, and only the handler clears it. While it is non-null, further invite and greeting
     * taps do nothing.
     */
    private VideoInviteTask pendingInviteTask = null;
    
    /**
     * Created without a Looper argument during activity construction, so it is bound to the main
     * thread. That lets handleMessage touch views and nearbyPeople without extra synchronisation
     * on the UI side.
     */
    private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		    // Runs for every message, including profile loads that never showed a progress dialog.
		    CoreHelper.dismissProgress();
		    // The pending invite task is cleared whenever it reports back, failed or not. Until
		    // then, both invite entry points ignore new taps.
		    if (msg.what == MSG_VIDEOINVITE_DONE) {
		        pendingInviteTask = null;
		    }
            // arg1 of 0 means success. -27 is handled as a banned account. Any other value is an
            // error code passed to ToastHelper.showError.
            if (msg.arg1 == 0) {
                switch (msg.what) {
                case MSG_REPORT_DONE:
                    ToastHelper.showToast("举报成功",OtherProfileActivity.this);
                    // ReportTask has already deleted the local chat with this user, so the chat
                    // list is refreshed before the screen closes.
                    chatMediator.refreshChats();
                    finish();
                    break;
                case MSG_BLACKLIST_DONE:
                	ToastHelper.showToast("拉黑成功",OtherProfileActivity.this);
                    finish();
                    break;
                case MSG_PROFILE_LOADED:
                    // The only place the loaded object becomes the field. The loader thread keeps
                    // it local and hands it over in msg.obj.
                    OtherProfileActivity.this.nearbyPeople=(NearbyPeaple)msg.obj;
                    // showProfile in main thread
                    OtherProfileActivity.this.showProfile(OtherProfileActivity.this.nearbyPeople);
                    
                    DownloadImage downloadImage = new DownloadImage();
                    // imageUrls is null only if showProfile has never rendered a non-null profile.
                    // The loaded object here is non-null, so after showProfile it normally holds
                    // the freshly built array.
                    if (imageUrls != null) {
                    for (int i=0,len=imageUrls.length;i<len;i++) {
                        String originUrl=imageUrls[i];
                        // This repeats the thumbnail rule from the loader for the URLs showProfile
                        // just rebuilt. The download is skipped when a local copy already exists,
                        // and for a URL without ".jpg", which has no thumbnail.
                        if (!originUrl.contains(".jpg")) continue;
                        String newUrl=originUrl.substring(0,originUrl.lastIndexOf(".jpg"));
                        StringBuilder urlSuffix = new StringBuilder(newUrl);
                        urlSuffix.append("_150").append(".jpg");
                        String url=urlSuffix.toString();
                        if (downloadImage.getLocalBitmap(url) == null) {
                            downloadImage.getBitmap(url);
                        }
                    }
                    } 
                    // The loading overlay is hidden only after a successful load or an ordinary
                    // error. The banned branch keeps it visible.
                    loadingLayout.setVisibility(View.GONE);
                    
                    break;
                // FollowTask has already written the new fav and mutual-fav values into
                // nearbyPeople, so this only redraws from them. On failure the exception is thrown
                // before the setters run and this case is not reached.
                case MSG_FRIEND_STATE:
                    updateFavButton(nearbyPeople.getFav(), nearbyPeople.getEachotherFav());
                    updateChatButtons(nearbyPeople.getEachotherFav());
                    break;
                case MSG_VIDEOINVITE_DONE:
                	ToastHelper.showToast("发送成功",OtherProfileActivity.this.activityContext);
                	break;
                }
            } else if(msg.arg1==-27){
            	// Banned account. The dialog's confirm button closes the activity, and the loading
            	// overlay stays shown behind the dialog so the profile is covered.
            	final MyTipsDialog banned = new MyTipsDialog(OtherProfileActivity.this.activityContext, R.style.my_tips_dialog);
            	banned.show("提示", "此账号已被封", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        banned.dismiss();
                        finish();
                    }
                });
            	loadingLayout.setVisibility(View.VISIBLE);
            } else {
                ToastHelper.showError(msg.arg1,OtherProfileActivity.this.activityContext);
                loadingLayout.setVisibility(View.GONE);
            }
            
            
		}
    };
    
	/**
	 * Views must be bound before showProfile runs, because showProfile writes straight into them.
	 * The cached profile is rendered first, which may be null and show the placeholder state, and
	 * the server reload is submitted last. For the viewer's own uid, onResume submits a second
	 * load right after this one.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_other_activity);
		
		uid = getIntent().getStringExtra(UID_EXTRA);
		friendMediator = (FriendMediator) mediatorManager.getMediator("FriendMediator");
		reportMediator = (ReportMediator) mediatorManager.getMediator("ReportMediator");
		chatMediator = (ChatMediator) mediatorManager.getMediator("ChatMediator");
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		nearbyMediator = (NearbyMediator) mediatorManager.getMediator("NearByMediator");
		mapLocMediator = (LocationMediator) mediatorManager.getMediator("MapLocMediator");
        initViews();
		// set data to views
        sayHiDialog = new SayHiPopupView(activityContext);
        
		// The cache can miss and return null. showProfile then hides the profile layout until the
		// server result arrives.
		nearbyPeople = nearbyMediator.getCachedPeople(uid);
        showProfile(nearbyPeople);
        AnimationDrawable loadingAnima = (AnimationDrawable) loadingImage.getDrawable();
        loadingAnima.start();
        // force update info from server
        
        MainApplication.getThreadPool().submit(new LoadProfileThread());
        // A blank uid or another user's uid keeps the other-user action bar visible.
        if (StringUtils.isNotBlank(uid) && uid.equals(userMediator.getUid())) {
            otherBarLayout.setVisibility(View.GONE);
            selfBarLayout.setVisibility(View.VISIBLE);
        }
	}
    
    /**
     * Binds every view field from profile_other_activity and loads careerNames. It must run before
     * showProfile, showVideoSection or updateFavButton touch these fields.
     */
    private void initViews() {
        uidText = (TextView) this.findViewById(R.id.other_profile_uid);
        nicknameText = (TextView) this.findViewById(R.id.other_profile_nickname);
        starSignText=(TextView) this.findViewById(R.id.other_profile_starsign);
        districtText=(TextView) this.findViewById(R.id.other_profile_district);
        professionText=(TextView) this.findViewById(R.id.other_profile_profession);
        sexText=(TextView) this.findViewById(R.id.other_profile_sex);
        dynamicCountText=(TextView) this.findViewById(R.id.other_profile_dynamic_count);
        videoText=(TextView) this.findViewById(R.id.other_profile_video);
        locationsText=(TextView) this.findViewById(R.id.other_profile_locations);
        favText = (TextView) this.findViewById(R.id.favTextView);
        locationIcon = (ImageView) this.findViewById(R.id.imageView2);
        favImage = (ImageView) this.findViewById(R.id.favImageView);
        starSignLayout =(LinearLayout)this.findViewById(R.id.other_profile_starsign_linear);
        seatLayout=(LinearLayout) this.findViewById(R.id.other_profile_seat_linear);
        districtLayout=(LinearLayout) this.findViewById(R.id.other_profile_district_linear);
        professionLayout=(LinearLayout) this.findViewById(R.id.other_profile_profession_linear);
        chatLayout=(LinearLayout) this.findViewById(R.id.other_profile_chat_lienar);
        sayHiLayout=(LinearLayout) this.findViewById(R.id.other_profile_sayhi_lienar);
        selfBarLayout=(LinearLayout) this.findViewById(R.id.other_profile_selfbar_linear);
        otherBarLayout=(LinearLayout) this.findViewById(R.id.other_profile_otherbar_linear);
        profileLayout=(LinearLayout) this.findViewById(R.id.profileLayout);
        vipImage=(ImageView) this.findViewById(R.id.other_profile_vip);
        sexImage=(ImageView) this.findViewById(R.id.other_profile_sex_img);
        loadingImage=(ImageView) this.findViewById(R.id.other_profile_loading_img);
        dynamicFrame1=(OtherProfileImage) this.findViewById(R.id.other_profile_dynamic_frame1);
        dynamicFrame2=(OtherProfileImage) this.findViewById(R.id.other_profile_dynamic_frame2);
        dynamicFrame3=(OtherProfileImage) this.findViewById(R.id.other_profile_dynamic_frame3);
        videoLayout=(RelativeLayout) this.findViewById(R.id.other_profile_video_rela);
        videoYesLayout=(RelativeLayout) this.findViewById(R.id.other_profile_video_yes_rela);
        loadingLayout=(RelativeLayout) this.findViewById(R.id.other_profile_loading_rela);
        videoImage=(OtherProfileImage) this.findViewById(R.id.other_profile_video_img);
        labelLayout =(RelativeLayout)this.findViewById(R.id.other_profile_label_rela);
        labelGrid=(FullHeightGridView)this.findViewById(R.id.other_profile_label_grid);
        visitorLayout=(RelativeLayout)this.findViewById(R.id.profile_visitor_rela);
        viewPager=(ViewPager)this.findViewById(R.id.other_profile_viewPager);
        dotContainer=(ViewGroup)this.findViewById(R.id.other_profile_viewGroup);
        visitorGrid=(FullHeightGridView)this.findViewById(R.id.other_profile_visitor_grid);
        seatText=(TextView) this.findViewById(R.id.other_profile_seat);
        careerNames=this.getResources().getStringArray(R.array.other_profile_career);
        
    }

	/**
	 * Layout click handler for the chat button, which updateChatButtons shows only for mutual
	 * followers. openChat does nothing until uid and the profile are available.
	 */
	public void onChattingClick(View v){
        openChat(MODE_PLAIN);
    }
    
	/**
	 * Only the viewer's own profile reloads on each resume, so edits made in ProfileActivity or a
	 * new video show up when returning.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        if (StringUtils.isNotBlank(uid)&&uid.equals(userMediator.getUid())) {
        // force update info from server when get profile
            MainApplication.getThreadPool().submit(new LoadProfileThread());
        }
    }

    /**
     * Toggles the follow state from the current nearbyPeople.getFav(): 1 unfollows and any other
     * value follows. Both calls return a FavBean whose fav and mutual-fav values are written back
     * into nearbyPeople before the handler redraws. When nearbyPeople is null it returns without
     * posting a message.
     */
    public class FollowTask implements Runnable {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = MSG_FRIEND_STATE;
            msg.arg1 = 0;
            
            try {
                if (nearbyPeople==null) {
                    return;
                }
                if (nearbyPeople.getFav() == 1) {// ~~~ already following, now unfollow
                    FavBean friendState = friendMediator.unfollow(userMediator.getUid(), uid);
                    nearbyPeople.setFav(friendState.getFav());
                    nearbyPeople.setEachotherFav(friendState.getEach_fav()); 
                } else {// ~~~ following him
                    FavBean friendState = friendMediator.follow(userMediator.getUid(), uid);
                    nearbyPeople.setFav(friendState.getFav());
                    nearbyPeople.setEachotherFav(friendState.getEach_fav());
                }
            } catch (MCException e) {
                // The exception code becomes arg1, so the handler takes its error branch instead
                // of the follow-state case.
                msg.arg1 = e.getCode();
            }
            OtherProfileActivity.this.messageHandler.sendMessage(msg);
        }
    }
    
	/**
	 * Blacklists the shown user for the current user, then deletes the local chat. On success the
	 * handler shows a toast and finishes the activity. If addBlack throws, deleteChat is not
	 * reached.
	 */
	public class AddBlackTask implements Runnable {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = MSG_BLACKLIST_DONE;
            msg.arg1 = 0;
            
            try {
                // ~~~ add to blacklist
                friendMediator.addBlack(userMediator.getUid(), uid);
                chatMediator.deleteChat(uid);
            } catch (MCException e) {
                msg.arg1 = e.getCode();
                Logger.error(TAG, "Failed to add black",e);
            }
            OtherProfileActivity.this.messageHandler.sendMessage(msg);
        }
    }
	
	 /**
	  * Reports the shown user with the reason code derived in onActivityResult, then deletes the
	  * local chat. On success the handler refreshes chats and finishes the activity.
	  */
	 public class ReportTask implements Runnable {
	     /**
	      * Reason code: the report screen's result code minus ChattingReportActivity.RESULT_BASE.
	      */
	     int reason;
	     public ReportTask(int reason){
	         this.reason=reason;
	     }
	        @Override
	        public void run() {
	            Message msg = new Message();
	            msg.what = MSG_REPORT_DONE;
	            msg.arg1 = 0;
	            
	            try {
	                // ~~~ report user
	                reportMediator.report(uid, "", reason,"", "1");
	                chatMediator.deleteChat(uid);
	            } catch (MCException e) {
	                msg.arg1 = e.getCode();
	                Logger.error(TAG, "Failed to add black",e);
	            }
	            OtherProfileActivity.this.messageHandler.sendMessage(msg);
	        }
	    }
	 /**
	  * Handles taps on either video section. It routes by whether the profile's video is approved,
	  * whether the profile is the viewer's own, and the viewer's VIP level.
	  */
	 private class VideoClickListener implements View.OnClickListener {
         /**
          * The profile captured when showVideoSection attached the listener. The invite branch
          * submits the nearbyPeople field instead.
          */
         NearbyPeaple peaple;
         
         VideoClickListener(NearbyPeaple peaple) {
             this.peaple = peaple;
         }
         
         @Override
         public void onClick(View v) {
             // Ignores rapid repeat taps so one gesture does not start two screens or two invites.
             if (CommonUtils.isFastDoubleClick()) {
                 return;
             }

             if (userMediator == null) {
                 return;
             }
             User myUser = userMediator.getUser();
             if (myUser == null) {
                 MyTipsDialog.showLoginTipsDialog(activityContext);
                 return;
             }

             // Approved video: the owner goes to the recording splash, a VIP viewer plays the
             // video with their own uid as USERID, and any other viewer gets OtherProfileDialog.
             // No approved video: the owner goes to the splash, and others send an invite through
             // the single-flight gate.
             if (peaple.getVideoAuth() == Person.VIDEO_AUTH_STATE_PASSED) {
                 // user has a video
                 Intent intent;
                 if (peaple.getUid().equals(myUser.getUid())) {
                     // your are looking yourself
                     intent = new Intent(activityContext, VideoSplashActivity.class);
                 } else if (myUser.getVipLevel() == VIPLevel.VIP) {
                     // member
                     intent = new Intent(activityContext, VideoPlayActivity.class);
                     intent.putExtra(VideoPlayActivity.USERID, myUser.getUid());
                     intent.putExtra(VideoPlayActivity.VIDEO_URl, peaple.getVideo_url());
                     intent.putExtra(VideoPlayActivity.FROM, VideoPlayActivity.FROM_PROFILE_AUTH);
                 } else {
                     // normal user
                     intent = new Intent(activityContext, OtherProfileDialog.class);
                     intent.putExtra("FROM_FLAG_KEY", OtherProfileDialog.FROM_OTHER_PROFILE);
                 }
                 startActivity(intent);
             } else {
                 // no video yet
                 if (peaple.getUid().equals(myUser.getUid())) {
                     Intent intent = new Intent(activityContext, VideoSplashActivity.class);
                     startActivity(intent);
                 } else {
                     // The gate stays set until the handler receives MSG_VIDEOINVITE_DONE, so a
                     // second tap during a slow request submits nothing.
                     if (pendingInviteTask == null) {
                         pendingInviteTask = new VideoInviteTask(nearbyPeople, 1);
                         CoreHelper.showProgress("提交中...", activityContext);
                         AppUtils.getFramework().getExecutor().submit(pendingInviteTask);
                     }
                 }
             }
         }
	 }
	 
	 /**
	  * Sends either a video invite (mode 1) or a greeting (any other mode) for the given profile.
	  * It runs on the framework executor rather than the app thread pool, and it always posts
	  * MSG_VIDEOINVITE_DONE, carrying 0 or the error code, so the handler clears pendingInviteTask
	  * in both cases.
	  */
	 public class VideoInviteTask implements Runnable {
	     private NearbyPeaple peaple;
	     private int mode;
	     
	     public VideoInviteTask(NearbyPeaple people, int mode) {
	         this.peaple = people;
	         this.mode = mode;
	     }
	     
	        @Override
	        public void run() {
	            Message msg = new Message();
	            msg.what = MSG_VIDEOINVITE_DONE;
	            msg.arg1 = 0;
	            
	            try {
	                if(mode==1){
	                    // Both calls use the activity's uid as the target, not peaple.getUid().
	                    // Mode 1 sends a video invite and any other mode a greeting. getVipLevel() must
	                    // be non-null.
	                    chatMediator.sendSayHiVideoInvite(peaple.getHxId(), userMediator.getUid(), uid, peaple.getAvatar(), peaple.getNickName(), peaple.getVideoAuth(),peaple.getVipLevel().value());
	                }
	                else{
	                    chatMediator.sendSayHi(peaple.getHxId(), userMediator.getUid(), uid, peaple.getAvatar(), peaple.getNickName(), peaple.getVideoAuth(),peaple.getVipLevel().value());
	                }
	            } catch (MCException e) {
	                msg.arg1 = e.getCode();
	                Logger.error(TAG, "Failed to SendVideoInviteTask",e);
	            }
	            OtherProfileActivity.this.messageHandler.sendMessage(msg);
	        }
	    }

	 
	 
	/**
	 * Opens the dynamic timeline with request code 1. onActivityResult then reads back any follow
	 * change made there as "fav" and "fav_each" extras.
	 */
	public void onDynamicClick(View v){
        Intent intent = new Intent(activityContext, DynamicTimelineActivity.class);
        intent.putExtra("UID", uid);
        startActivityForResult(intent, 1);
    }
	// 点击返回键
    public void onClickBack(View v){
        finish(); 
    }
    
    /**
     * The popup needs the viewer's flower count, truncated to int. Nothing happens while the
     * profile has not loaded. Offline or logged-out users get the login dialog.
     */
    public void onClickSayHi(View v){
        User user = userMediator.getUser();
        if (user==null) {
            MyTipsDialog.showLoginTipsDialog(activityContext);
        } else {
            if (nearbyPeople!=null) {
                int flowerCount = (int)user.getFlowerCount();
                sayHiDialog.showAsDropDown(v, OtherProfileActivity.this, flowerCount);
            }
        }
    }
    
    /**
     * Following happens at once, while unfollowing first asks for confirmation, with different
     * text when the follow is mutual. Each confirmed path shows progress and submits a FollowTask.
     * The login dialog is kept in dialog so onDestroy can dismiss it.
     */
    public void onClickFollow(View v){
        if (!userMediator.isOffline()) {// online
            if (nearbyPeople!=null) {
                if (nearbyPeople.getFav()==1) {// following
                    if (nearbyPeople.getEachotherFav()==1) {// each
                        final MyTipsDialog tipsDialog = new MyTipsDialog(activityContext,R.style.my_tips_dialog);
                        tipsDialog.show("提示","你们是好友，确定取消关注Ta", "确定"," 取消",new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tipsDialog.dismiss();
                                CoreHelper.showProgress(getString(R.string.common_wait), activityContext);
                                MainApplication.getThreadPool().submit(new FollowTask());
                            }
                        });
                    }else {
                        final MyTipsDialog tipsDialog = new MyTipsDialog(activityContext,R.style.my_tips_dialog);
                        tipsDialog.show("提示","确定取消关注Ta", "确定"," 取消",new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tipsDialog.dismiss();
                                CoreHelper.showProgress(getString(R.string.common_wait), activityContext);
                                MainApplication.getThreadPool().submit(new FollowTask());
                            }
                        });       
                    }
                } else {// not following currently
                    CoreHelper.showProgress(getString(R.string.common_wait), activityContext);
                    MainApplication.getThreadPool().submit(new FollowTask());
                }
            }
        } else {
            dialog = MyTipsDialog.showLoginTipsDialog(activityContext);
        }
    }
    
    /**
     * Opens the image viewer on the avatar only, at index 0. It passes the raw avatar value rather
     * than the URL built by buildImageUrls.
     */
    public void onClickViewImage(View v){
        if (!userMediator.isOffline()) {
            if (nearbyPeople!=null) {
                Intent intent = new Intent(activityContext, ViewImagesChatActivity.class);
                intent.putExtra("uid",nearbyPeople.getUid());
                intent.putExtra("images",new String[]{nearbyPeople.getAvatar()});
                intent.putExtra("showIndex", 0);// show the first image
                intent.putExtra("did", "");
                intent.putExtra("fromFlag", ViewImagesChatActivity.FROM_AVATAR);
                activityContext.startActivity(intent);
            }
        } else {
            dialog = MyTipsDialog.showLoginTipsDialog(activityContext);
        } 
    }
    
    /**
     * Starts the report screen with request code 0, so its result code selects blacklist or report
     * in onActivityResult. The slide-up transition applies to that screen's entry.
     */
    public void onClickReport(View v){
        if (!userMediator.isOffline()) {
            if (nearbyPeople != null) {
                Intent i1 = new Intent(OtherProfileActivity.this, ChattingReportActivity.class);
                i1.putExtra("FROM", ChattingReportActivity.FROM_CHAT);
                startActivityForResult(i1, 0);
                // 调整新的Activity进入动画
                overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_standby);
            }
        } else {
            dialog = MyTipsDialog.showLoginTipsDialog(activityContext);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        // Cancelled results are ignored for both request codes, so backing out of the report
        // screen submits nothing.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
            case 0:
                // Shared progress dialog for both actions. The handler dismisses it when the task
                // posts back.
                CoreHelper.showProgress("提交中...", activityContext);
                // user requested report/blacklist
                if(resultCode==ChattingReportActivity.BLACK_RESULT){
                	// 黑名单
                	MainApplication.getThreadPool().submit(new AddBlackTask());
                }else{
                	// 举报
                	MainApplication.getThreadPool().submit(new ReportTask(resultCode-ChattingReportActivity.RESULT_BASE));
                }
               
                break;
            case 1:
                if (data!=null && nearbyPeople!=null) {
                    // The current values are the defaults, so a result missing either extra leaves
                    // that part of the follow state unchanged.
                    int fav = data.getIntExtra("fav", nearbyPeople.getFav());
                    int fav_each=data.getIntExtra("fav_each", nearbyPeople.getEachotherFav());
                    // update cache obj -> update widgets
                    nearbyPeople.setFav(fav);
                    nearbyPeople.setEachotherFav(fav_each);
                    updateFavButton(fav, fav_each);
                    updateChatButtons(fav_each);
                }
                break;
            default:
                break;
            }
            
        }
        
    }
    
      /**
       * Self-bar action for the viewer's own profile: opens the profile editor. onResume then
       * reloads the profile on return.
       */
      public void fixProfileClick(View v){
          Intent intent = new Intent(this, ProfileActivity.class);
          startActivity(intent);
      }
      /**
       * Self-bar action: opens the publishing dialog.
       */
      public void sendDynamicClick(View v){
          Intent intent = new Intent(this, PublishDialogActivity.class);
          startActivity(intent);
      }
    
    /**
     * Callback from SayHiPopupView. Offline or logged-out users get the login dialog and nothing
     * is sent. Codes other than 32 and 33 are ignored.
     */
    @Override
    public void onSayHiButtonClick(int code) {
        User user = userMediator.getUser();
        if (user == null || userMediator.isOffline()) {
            dialog = MyTipsDialog.showLoginTipsDialog(activityContext);
            return;
        }
        // Code 32 opens a paid chat and needs at least one flower. Code 33 sends a greeting
        // (mode 0) through the same single-pending gate as the invite.
        if (code == 32) {
            // The flower count is truncated before the check, so a count of 0.9 becomes 0 and
            // shows the flower tip dialog instead of opening a paid chat.
            if ((int) user.getFlowerCount() < 1)
                dialog = MyTipsDialog.showFlowertipsDialog(activityContext);
            else
                openChat(MODE_PAID);
        } else if(code == 33){
            if (pendingInviteTask == null) {
                pendingInviteTask = new VideoInviteTask(nearbyPeople, 0);
                CoreHelper.showProgress("提交中...", activityContext);
                AppUtils.getFramework().getExecutor().submit(pendingInviteTask);
            }
        }
    }
    /**
     * Back first closes the say-hi popup if it is open and consumes the key. Otherwise it goes to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (sayHiDialog.isShowing()) {
                sayHiDialog.dismiss();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Public entry that forwards the chat mode to openChat.
     */
    public void onChat(int type) {
        openChat(type);
    }

    /**
     * Builds the chat partner from nearbyPeople but uses the activity's uid field as the partner
     * uid. A flag of 1 or more marks the chat as started with a flower. 0 marks it normal and adds
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private void openChat(int flag) {
        if (!TextUtils.isEmpty(uid) && nearbyPeople != null) {
            Intent intent = new Intent(activityContext, ChattingActivity.class);
            ChatUserBean cu = new ChatUserBean(nearbyPeople.getHxId(), uid, nearbyPeople.getNickName(), nearbyPeople.getAvatar(), nearbyPeople.getVideoAuth(),  nearbyPeople.getVipLevel(), false);
            if (flag >= 1) {
                cu.setChatFrom(ChatUserBean.CHAT_FROM_FLOWER);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cu.setChatFrom(ChatUserBean.CHAT_FROM_NORMAL);
            }
            intent.putExtra("KEY_CHATUSER", cu);
            startActivity(intent);
        }
    }
    
    /**
     * Maps the follow pair to the button: (1,0) shows the unfollow text and icon, and (1,1) shows
     * the mutual text and icon. Every other pair, including (0,1), shows the plain follow text and
     * icon. The initial assignments are always overwritten by one of the branches.
     */
    private void updateFavButton(int fav, int fav_each) {
        String txt = getString(R.string.setting_favourite);
        int img = R.drawable.sel_icon_follow;
        if (fav == 1 && fav_each == 0) {
            txt = "取消" + getString(R.string.setting_favourite);
            img = R.drawable.sel_icon_unfollow;
        } else if (fav == 1 && fav_each == 1) {
            txt = "相互" + getString(R.string.setting_favourite);
            img = R.drawable.sel_icon_focuse_eachother;
        } else {
            txt = getString(R.string.setting_favourite);
            img = R.drawable.sel_icon_follow;
        }
        favText.setText(txt);
        favImage.setImageResource(img);
    }

    /**
     * Direct chat is offered only when the follow is mutual (1). Any other value shows the say-hi
     * entry instead.
     */
    private void updateChatButtons(int fav_each) {
        if (fav_each == 1) {
            this.chatLayout.setVisibility(View.VISIBLE);
            this.sayHiLayout.setVisibility(View.GONE);
        } else {
            this.chatLayout.setVisibility(View.GONE);
            this.sayHiLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dismissing the popup and any tips dialog before destruction keeps their windows from
     * outliving the activity.
     */
    @Override
    protected void onDestroy() {
        if (sayHiDialog!=null && sayHiDialog.isShowing()) {
            sayHiDialog.dismiss();
        }
        if(dialog!=null){
            dialog.dismiss();
        }
        super.onDestroy();
    }
    
    /**
     * Runs as a Runnable on the app thread pool even though it extends Thread. On failure msg.what
     * stays 0, which matches no case, but arg1 carries the error code, so the handler's error
     * branches still handle it.
     */
    private class LoadProfileThread extends Thread {
        @Override
        public void run() {
            Message msg = new Message();
            try {
                LocationInfo loc = mapLocMediator.getLocation();
                // With no location fix, the latitude and longitude are sent as empty strings.
                String lat="";
                String lng="";
                if (loc != null) {
                    lat = String.valueOf(loc.getLatitude());
                    lng = String.valueOf(loc.getLongitude());
                } 
                // The result is kept local here. The handler stores msg.obj into the field on
                // the main thread before showing it.
                NearbyPeaple loaded = nearbyMediator.loadPeople(uid, userMediator.getUid(),lat,lng);
                
                // image download in background
                String[] loadedUrls = buildImageUrls(loaded.getUid(),  loaded.getAvatar(), loaded.getFileList());
                
                DownloadImage downloadImage = new DownloadImage();
                for (int i=0,len=loadedUrls.length;i<len;i++) {
                    String originUrl=loadedUrls[i];
                    // A URL without ".jpg" has no thumbnail and is skipped. For "x/abc.jpg" the
                    // thumbnail URL is "x/abc_150.jpg".
                    if (!originUrl.contains(".jpg")) continue;
                    String newUrl=originUrl.substring(0,originUrl.lastIndexOf(".jpg"));//不要jpg后面的
                    StringBuilder urlSuffix = new StringBuilder(newUrl);
                    urlSuffix.append("_150").append(".jpg");
                    String url=urlSuffix.toString();
                    if (downloadImage.getLocalBitmap(url) == null) {
                        downloadImage.getBitmap(url);
                    }
                }
                
                // The result is handed over only after prefetching, so the main thread receives it
                // with thumbnails already cached.
                msg.obj = loaded;
                msg.what = MSG_PROFILE_LOADED;
                msg.arg1 = 0;
                
            } catch (MCException e) {
                e.printStackTrace();
                msg.arg1 = e.getCode();
            }
            messageHandler.sendMessage(msg);
        }
    };
    
    /**
     * Renders a profile into every section. It reads both the argument and the nearbyPeople field,
     * and both callers pass the field, so they are the same object. A null profile hides the
     * profile layout and sets placeholder nickname and distance text.
     */
    public void showProfile(NearbyPeaple peaple){
        if (peaple!=null) {
            profileLayout.setVisibility(View.VISIBLE);
            // On the viewer's own profile, the fresh nickname, avatar, signature, background and
            // video state are copied into the user mediator.
            if(nearbyPeople.getUid().equalsIgnoreCase(userMediator.getUid())){
                userMediator.updateProfileFields(nearbyPeople.getVideoAuth(), nearbyPeople.getSignature(), nearbyPeople.getNickName(), nearbyPeople.getAvatar(), nearbyPeople.getBackground_img());
            }
            // Keeps the chat mediator's copy of this user in step with the profile. getVipLevel()
            // must be non-null here.
            chatMediator.updateChatUser(nearbyPeople.getHxId(), nearbyPeople.getUid(), nearbyPeople.getNickName(), nearbyPeople.getAvatar(), nearbyPeople.getVideoAuth(), peaple.getVipLevel().value());
            uidText.setText(nearbyPeople.getUid());
            CharSequence spanStr = ExpressionUtil.getExpressionString(this, nearbyPeople.getNickName(), false);
    		nicknameText.setText(spanStr);
            // sexText displays the age, and sexImage carries the sex.
            sexText.setText(String.valueOf(nearbyPeople.getAge()));
            dynamicCountText.setText(String.valueOf(peaple.getDynamicCount()));
            // Any value other than Person.SEX_FEMALE gets the male icon.
            sexImage.setImageResource(nearbyPeople.getSex()==Person.SEX_FEMALE?R.drawable.other_female:R.drawable.other_male);

            showDynamicImages(peaple.getUid(), nearbyPeople.getDynamicCount(), nearbyPeople.getDynamicFileType(),nearbyPeople.getDynamicFiles());

    		// Viewers see their own VIP mark through a separate helper.
    		if(nearbyPeople.getUid().equals(userMediator.getUid())){
    			VIPShowUtils.showVipMarkBySelf_mine(nearbyPeople.getVipLevel(),vipImage);
    		}else{
    			VIPShowUtils.showVipMark(nearbyPeople.getVipLevel(),vipImage);
    		}
    		// Tapping the VIP mark opens the VIP screen only when the viewer is online. Offline
    		// taps do nothing.
    		vipImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if(!OtherProfileActivity.this.userMediator.isOffline()){
                		Intent intent=new Intent(OtherProfileActivity.this, VIPActivity.class);
                		OtherProfileActivity.this.startActivity(intent);
                	}
                }
            });
            
            // show district
    		String notBlankStr=StringUtils.getNotBlankStr(nearbyPeople.getRegion());
            // A region that getNotBlankStr turns into null or "" hides the district row.
            if(notBlankStr!=null&&!notBlankStr.equals("")){
                districtText.setText(notBlankStr);
            }else{
                districtLayout.setVisibility(View.GONE);
            }
            
            visitors=peaple.getVisitors();
            if(visitors!=null&&visitors.size()>0){
            	visitorLayout.setVisibility(View.VISIBLE);
            	// At most 8 visitors are shown. For example, with 12 visitors cells 0 to 7 are
            	// used, and on one's own profile cell 7 is marked "more". setRemark changes that
            	// visitor object itself, not a copy.
            	if(visitors.size()>8){
            	    ArrayList<ProfileInfo> vis=new ArrayList<ProfileInfo>();
            		for(int i=0;i<8;i++){
                        // on one's own profile the last cell becomes the "more" entry
                        if (peaple.getUid().equals(userMediator.getUid()) && i==7) {
                            ProfileInfo f=visitors.get(i);
                            f.setRemark("more");
                            vis.add(f);
                        } else {
                            vis.add(visitors.get(i));
                        }
            		}
            		visitorGrid.setAdapter(new OtherProfileVisitorAdapter(OtherProfileActivity.this, vis, visitorGrid));
            	}else{
                    visitorGrid.setAdapter(new OtherProfileVisitorAdapter(OtherProfileActivity.this, visitors,visitorGrid));
            	}
            }else{
            	visitorLayout.setVisibility(View.GONE);
            }
            
    		if (StringUtils.isNotBlank(nearbyPeople.getCareer())) {
                // Career is a 1-based numeric string, so "3" shows careerNames[2], and 0 or a
                // negative value hides the row. A non-numeric value makes Integer.valueOf throw
                // NumberFormatException.
                int career=Integer.valueOf(nearbyPeople.getCareer());
                if (career>0) {
                    professionText.setText(StringUtils.getNotBlankStr(careerNames[career-1]));
                } else {
                    professionLayout.setVisibility(View.GONE);
                }
            } else {
                professionLayout.setVisibility(View.GONE);
            }

            // This exact distance text marks a user with location turned off, which switches to
            // the no-location icon and red text. The text itself is shown either way.
            if(peaple.getDistanceStr().equals("未开启")){
            	locationIcon.setBackgroundResource(R.drawable.no_location);
            	locationsText.setTextColor(android.graphics.Color.RED);
            }
    		locationsText.setText(peaple.getDistanceStr());
            
    		
    		// Holds the birth date, not an age. It is cut from its first dash to the end, so
    		// "1990-05-12" passes "-05-12" to getStarSign. A non-empty value must contain a dash,
    		// or substring gets -1 and throws.
    		final String age=StringUtils.getNotBlankStr(nearbyPeople.getBirthDay());
            if(age.equals("")){
                starSignLayout.setVisibility(View.GONE);
            }else{
                starSignLayout.setVisibility(View.VISIBLE);
                starSignText.setText(StringUtils.getStarSign(age.substring(age.indexOf("-"), age.length())));
            }
            
            if (StringUtils.isNotBlank(nearbyPeople.getSeat())) {
                seatLayout.setVisibility(View.VISIBLE);
                seatText.setText(nearbyPeople.getSeat());
            } else {
                seatLayout.setVisibility(View.GONE);
            }
            
            String labelStr = nearbyPeople.getLabels();
            if (StringUtils.isNotBlank(labelStr)) {
                labelLayout.setVisibility(View.VISIBLE);
                labels.clear();
                // Labels are comma-separated: "a,b" gives two grid cells and "a" gives one. split
                // drops trailing empty parts, so "a," also gives one.
                if (labelStr.contains(",")) {
                    String[] lstr=labelStr.split(",");
                    for(String tempStr:lstr){
                        labels.add(tempStr);
                    }
                } else {
                    labels.add(labelStr);
                }
            } else {
                labelLayout.setVisibility(View.GONE);
            }
            // 设置GridView的adapter
            labelAdapter = new ArrayAdapter<String>(this, R.layout.label_grid_item_mine_profile, R.id.label_textview,labels);
            labelGrid.setAdapter(labelAdapter);
            
            updateFavButton(nearbyPeople.getFav(), peaple.getEachotherFav());
            updateChatButtons(peaple.getEachotherFav());
            showVideoSection(peaple);
            
            
            // The pager shows one page per URL. The avatar page comes first when an avatar is set,
            // and the dot arrays are sized to match.
            imageUrls=buildImageUrls(nearbyPeople.getUid(), nearbyPeople.getAvatar(), nearbyPeople.getFileList());
            int pageCount=imageUrls.length;
            // ~~~ init views for data
            this.pageViews = new ImageView [pageCount];
            this.dotViews = new ImageView [pageCount];
            for (int i=0;i<pageCount;i++) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                imageView.setAdjustViewBounds(true); // 高度与imageview高度根据图片大小而定, it will set imageview size as same as drawable's size
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                pageViews[i] = imageView;
            }
            // ~~~ init dot views
            // clear existing children if any
            if(dotContainer!=null){
                dotContainer.removeAllViews();
            }
            for (int i=0;i<pageCount;i++) {
                ImageView imageView = new ImageView(this);
                // The first dot starts highlighted because the pager starts on page 0.
                if (i==0) {
                    imageView.setImageResource(R.drawable.chat_page_focused);
                } else {
                    imageView.setImageResource(R.drawable.chat_page_unfocused);
                }
                this.dotViews[i] = imageView;
                ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(param);
                // LayoutParams margins are in pixels, so the dot spacing does not scale with
                // screen density.
                linearParam.leftMargin = 5;
                linearParam.rightMargin = 5;
                // a dot for a page 
                dotContainer.addView(imageView, linearParam);
            } 
  
            OtherProfilePagerAdapter adapter=new OtherProfilePagerAdapter(pageViews,imageUrls);
            viewPager.setAdapter(adapter);
            // Only page selection matters, to move the highlighted dot. Scroll progress and scroll
            // state are ignored.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            	@Override
                public void onPageSelected(int position) {
                    highlightDot(position);
                }
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
            });
        } else {
            // 未能获取
            profileLayout.setVisibility(View.GONE);
            nicknameText.setText("昵称");
            locationsText.setText("0km");
        }
    }

    /**
     * Fills up to three preview frames in order, each with the matching entry of ids and
     * thumbUrls, so ids needs at least as many entries as the frames filled. Frames with no
     * thumbnail are left with their current visibility.
     */
    private void showDynamicImages(String uid, int dynamicCount, int[] ids, String[] thumbUrls) {
        if (thumbUrls!=null && thumbUrls.length!=0) {
            int len = thumbUrls.length;
            if(len>=1){
                dynamicFrame1.setVisibility(View.VISIBLE);
                dynamicFrame1.showImageView(uid, ids[0], thumbUrls[0]);
            }
            if(len>=2){
                dynamicFrame2.setVisibility(View.VISIBLE);
                dynamicFrame2.showImageView(uid, ids[1], thumbUrls[1]);
            }
            if(len>=3){
                dynamicFrame3.setVisibility(View.VISIBLE);
                dynamicFrame3.showImageView(uid, ids[2], thumbUrls[2]);
            }
            
        }
    }
    
    /**
     * An approved video shows the video section with its cover picture when one is set. Otherwise
     * the invite section is shown, with one label for the owner and another for other viewers.
     * Both sections get a VideoClickListener bound to the same profile.
     */
    private void showVideoSection(NearbyPeaple peaple) {
        if(peaple.getVideoAuth()==Person.VIDEO_AUTH_STATE_PASSED){
            videoLayout.setVisibility(View.GONE);
            videoYesLayout.setVisibility(View.VISIBLE);
            videoYesLayout.setOnClickListener(new VideoClickListener(peaple));
         // video
            if (StringUtils.isNotBlank(peaple.getVideo_picture())) {
                videoImage.showImageView(OtherProfileImage.TYPE_VIDEO, peaple.getVideo_picture());
            }
        }else{
            videoLayout.setVisibility(View.VISIBLE);
            videoYesLayout.setVisibility(View.GONE);
            videoLayout.setOnClickListener(new VideoClickListener(peaple));
            String vtxt = peaple.getUid().equalsIgnoreCase(userMediator.getUid()) ? "申请" : "邀请";
            this.videoText.setText(vtxt);
        }
    }
    
    /**
     * called by viewPager.setOnPageChangeListener only
     * @param index the index of the highlighted dot
     */
    private void highlightDot(int index) {
        // dotViews has one entry per pager page, so any page index the pager reports is in range.
        int len = dotViews.length;
        for (int i=0;i<len;i++) {
            if (i==index) {
                this.dotViews[i].setImageResource(R.drawable.chat_page_focused);
            } else {
                this.dotViews[i].setImageResource(R.drawable.chat_page_unfocused);
            }
        }
    }
    
    /**
     * Sizes the array as the file count plus one when an avatar is set. For example, an avatar
     * with two files gives [avatar URL, file0, file1], and no avatar with a null list gives an
     * empty array. Only the avatar goes through ImageUrlUtil. File entries are copied unchanged.
     */
    private String[] buildImageUrls(String uid, String avatarUrl, ArrayList<String> otherUrls) {
        String[] imageUrls;
        if (StringUtils.isNotBlank(avatarUrl)) {
            if (otherUrls != null) {
                imageUrls=new String[otherUrls.size()+1];
            } else {
                imageUrls=new String[1];
            }
        } else {
            if (otherUrls != null) {
                imageUrls=new String[otherUrls.size()];
            } else {
                imageUrls=new String[0];
            }
        }
            
        // ~~~ avatar image url first -- only if avaterUrl is set
        if (StringUtils.isNotBlank(avatarUrl)) {
            imageUrls[0] = ImageUrlUtil.getAvatarUrl(uid, avatarUrl,null);
            // ~~~ other posted image urls
            if (otherUrls != null && otherUrls.size()>0) {
                for (int i=0,len=otherUrls.size();i<len;i++) {
                    // i+1
                    imageUrls[i + 1] = otherUrls.get(i);
                }
            }
        } else {
            if (otherUrls != null && otherUrls.size()>0) {
                for (int i=0,len=otherUrls.size();i<len;i++) {
                    imageUrls[i] = otherUrls.get(i);
                }
            }
        }
        return imageUrls;
    }
}
