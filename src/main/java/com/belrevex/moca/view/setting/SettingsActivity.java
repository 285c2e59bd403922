/*
 * Builds the signed-in user's own home screen: profile summary, rank badge, visitor and news
 * badges, links to friend, fan, group and shop screens, and a search bar that finds a user or
 * group by numeric id. On each resume a GetUserInfoTask refreshes the user on the application
 * thread pool, and mHanlder then calls refreshData on the UI thread to redraw from UserMediator's
 * current user. Two broadcast receivers, registered once in onCreate and removed in onDestroy,
 * update the badges from PreferenceStore counters or notice extras. A search runs on a
 * GetFriendGroupThread, and GetVideoDetailHandler either opens the matching profile or shows the
 * no-data view. The static MainApplication.softInputShown flag is set as the search field is
 * touched, typed in, cleared or submitted.
 */
package com.belrevex.moca.view.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.IdentificationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.friendRing.NewNotice;
import com.belrevex.moca.model.nearby.NearbyGroup;
import com.belrevex.moca.model.paodao.CharmItem;
import com.belrevex.moca.model.paodao.WealthItem;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.paodao.NotificationActions;
import com.belrevex.moca.paodao.SlideManager;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.ItemCache;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.base.RunwaySpecialTitleAbstractActivity;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.find.FindSwichActivity;
import com.belrevex.moca.view.find.FrindRingActivity;
import com.belrevex.moca.view.find.IdentificationFragmentActivity;
import com.belrevex.moca.view.find.VisitorActivity;
import com.belrevex.moca.view.group.GroupProfileActivity;
import com.belrevex.moca.view.rank.RankActivity;
import com.belrevex.moca.view.setting.friends.FansActivity;
import com.belrevex.moca.view.setting.friends.FavouriteActivity;
import com.belrevex.moca.view.setting.friends.FriendsActivity;
import com.belrevex.moca.view.setting.friends.MyGroupActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.vip.VIPActivity;
import com.belrevex.moca.view.vip.VIPShowUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Layout click attributes call the public onClick* methods; the title-bar and search-bar views use
 * the onClick switch below.
 */
public class SettingsActivity extends RunwaySpecialTitleAbstractActivity implements View.OnClickListener{
	
	private Context context = this;
	private UserMediator userMediator;
	private TextView settingTipsTextView;
	private TextView nicknameTextView;
	private TextView signatureTextView;
	private TextView flowerTextView;
	private TextView integralTextView;
	private TextView friendsNumTextView;
	private TextView atterNumTextView;
	private TextView fansNumTextView;
	private TextView fansTipsTextview;
	private TextView dynamicCommNumTextView;
	private LinearLayout editLocation;
	private ImageView avatarImageView;
	private ImageView authImageView;
	private FrameLayout dynamicFrameLayout;
	private TextView search , tv_left ,tv_right ,tv_myrank,tv_rank,tv_age;
	private ImageView backImage, dynamicAvatarImageView,vipImageView,iv_gender;
	/**
	 * Fan count as text, set by refreshData and passed to FansActivity; it stays null until a
	 * current user has been drawn once.
	 */
	private String fansCount;
	private LinearLayout ll_search ;
	private RelativeLayout rl_title;
	private IdentificationMediator findMediator;
	/**
	 * The viewer's id from the "userId" preference, sent with each id search; it may be null if
	 * that preference is unset.
	 */
	private String uid;
	private EditText searchEditText;
	private ImageButton clear;
	private TextView noData;
	private TextView visitorCountTextView;
	private ImageView visitorArrowImageView;
	private ImageView flowerTaskTipsImageView,flower_task_tips;
	
	/**
	 * initMediator must run first because initView and refreshData use the mediators, and
	 * receivers are registered last so no broadcast reaches views that are not yet bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		initMediator();
		initView();
		initData();
	}
	
	private final static int MSG_GETDATA_ERROR = -1;
	private final static int MSG_GETDATA_SUCCESS = 1;
	
	/**
	 * Created on the UI thread, so its messages run there; the task posts MSG_GETDATA_SUCCESS to
	 * redraw, or MSG_GETDATA_ERROR with the exception code in arg1 for the error toast.
	 */
	private Handler mHanlder = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_GETDATA_SUCCESS:
				refreshData();
				break;
			case MSG_GETDATA_ERROR:
					ToastUtil.showErrorToast(msg.arg1, context);
				break;
			default:
				break;
			}
		};
	};
	
	
	protected void onClickEvent(View v) {
	}
	
	

	/**
	 * Redraws every profile field from the cached current user; it does nothing when there is
	 * none. It runs on resume, after the background refresh, and on each new-rank broadcast, so
	 * each branch sets visibility both ways.
	 */
	public void refreshData(){
		User user=userMediator.getCurrentUser();
		if (user != null) {
			nicknameTextView.setText(
					ExpressionUtil.getExpressionString(this, user.getNickName(),
                            false));
			flowerTextView.setText(getString(R.string.setting_flower)
					+ user.getFlowerCount());
			integralTextView.setText(getString(R.string.setting_integration)
					+ user.getIntegral());
			String avatarUrl=ImageUrlUtil.getHeadAvatarUrl(user.getUid(),
					user.getAvatar());
			avatarImageView.setTag(avatarUrl);
			ImageManager.getInstance().displayImageAt(
					avatarUrl, avatarImageView,
					R.drawable.avatar_default);
			
			authImageView.setVisibility(user.getVideoAuth() == Person.VIDEO_AUTH_STATE_PASSED ? View.VISIBLE : View.GONE);
			friendsNumTextView.setText(String.valueOf(user.getFriendsNum()));
			atterNumTextView.setText(String.valueOf(user.getFollowNum()));
			fansCount = String.valueOf(user.getFansNum());
			fansNumTextView.setText(String.valueOf(user.getFansNum()));
			// A blank signature shows a fixed placeholder text instead.
			if (!StringUtil.isEmpty(user.getSignature())) {
				String signature = user.getSignature();
				/*
				 * 当签名超过56个字节的时候，进行截取，且在末尾添加"..."
				 */
				if (signature.getBytes().length > 56) {
					// The limit is in bytes of the default charset, not characters, so multi-byte
					// text is cut sooner; a 60-byte signature keeps its first 56 bytes plus "...".
					signature = StringUtil.truncateToBytes(signature, 56) + "...";
				}
				signatureTextView.setText(ExpressionUtil
						.getExpressionString(SettingsActivity.this, signature,false));
			} else {
				signatureTextView
						.setText("此处应有签名");
			}
			
			tv_age.setText(user.getAge()+"");
			if(user.getSex()==Person.SEX_FEMALE){
				iv_gender.setImageResource(R.drawable.setting_img_female);
			}else{
				iv_gender.setImageResource(R.drawable.setting_img_male);
			}
			// The cached rank entry for this user and sex holds two values keyed by prefix plus
			// uid: the board category and a WealthItem or CharmItem.
			HashMap<String,Object> hashMap=ItemCache.getInstance(this).queryItemMap(userMediator.getCurrentUser().getUid(),userMediator.getCurrentUser().getSex());
			// The stored city code, default "1", picks the local board; category "0" picks the
			// global board.
			String citycode=PreferenceStore.getString("location_citycode","1");
			if(hashMap!=null){
				tv_rank.setVisibility(View.VISIBLE);
				tv_myrank.setVisibility(View.VISIBLE);
				String category=(String)hashMap.get(ItemCache.categoryKey+userMediator.getCurrentUser().getUid());
				Object object=hashMap.get(ItemCache.dataKey+(userMediator.getCurrentUser().getUid()));
				// The class test must be exact, so a subclass of either item falls to the else
				// branch and hides both rank views.
				if(object!=null&&object.getClass().equals(WealthItem.class)){
					WealthItem wealthItem=(WealthItem)object;
					// A category that matches neither the city code nor "0" leaves both views
					// visible with their earlier text.
					if(category.equals(citycode)){
						tv_rank.setText(SlideManager.getCityName(citycode)+wealthItem.getR());
						tv_myrank.setText(String.format("本地财富榜第%d位",wealthItem.getR()));
						tv_rank.setBackgroundResource(R.drawable.local_background_treasure);
					}else if(category.equals("0")){
						tv_rank.setText("全球"+wealthItem.getR());
						tv_myrank.setText(String.format("全球财富榜第%d位",wealthItem.getR()));
						tv_rank.setBackgroundResource(R.drawable.nation_background_treasure);
					}
				}else if(object!=null&&object.getClass().equals(CharmItem.class)){
					CharmItem charmItem=(CharmItem)object;
					if(category.equals(citycode)){
						tv_rank.setText(SlideManager.getCityName(citycode)+charmItem.getR());
						tv_myrank.setText(String.format("本地魅力榜第%d位",charmItem.getR()));
						tv_rank.setBackgroundResource(R.drawable.local_background_charm);
					}else if(category.equals("0")){
						tv_rank.setText("全球"+charmItem.getR());
						tv_myrank.setText(String.format("全球魅力榜第%d位",charmItem.getR()));
						tv_rank.setBackgroundResource(R.drawable.nation_background_charm);
					}
				}else {
					tv_rank.setVisibility(View.GONE);
					tv_myrank.setVisibility(View.GONE);
				}
			}else {
				// Only tv_rank is hidden here; tv_myrank keeps its visibility from the last
				// refresh, which also governs the arrow step below.
				tv_rank.setVisibility(View.GONE);
			}
			// getRankDiff picks the arrow: 1 up, 0 equal, -1 down; any other value leaves the
			// previous drawable.
			if(tv_myrank.getVisibility()==View.VISIBLE){
				ItemCache itemCache=ItemCache.getInstance(this);
				int status=itemCache.getRankDiff();
				if(status==1){
					Drawable up=getResources().getDrawable(R.drawable.statu_up);
					// setCompoundDrawables draws nothing useful without bounds, so each drawable
					// is sized to its minimum width and height first.
					up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());
					tv_myrank.setCompoundDrawables(up,null,null,null);
				}else if(status==0){
					Drawable equal=getResources().getDrawable(R.drawable.statu_equal);
					equal.setBounds(0, 0, equal.getMinimumWidth(), equal.getMinimumHeight());
					tv_myrank.setCompoundDrawables(equal,null,null,null);
				}else if(status==-1){
					Drawable down=getResources().getDrawable(R.drawable.statu_down);
					down.setBounds(0,0,down.getMinimumWidth(),down.getMinimumHeight());
					tv_myrank.setCompoundDrawables(down,null,null,null);
				}
			}
			VIPShowUtils.showVipMarkBySelf_mine(user.getVipLevel(),vipImageView);
			/*
			 * 新访客 
			 */
			if(PreferenceStore.getInt(user.getUid(), "new_visitor_notice", 0) > 0){
				visitorArrowImageView.setVisibility(View.GONE);
				visitorCountTextView.setVisibility(View.VISIBLE);
				visitorCountTextView.setText("有" + PreferenceStore.getInt(user.getUid(), "new_visitor_notice", 0) + "个新访客");
			}else{
				visitorArrowImageView.setVisibility(View.VISIBLE);
				visitorCountTextView.setVisibility(View.GONE);
			}
			/*
			 * 新功能推送提示
			 */
			String oldNewIdString= PreferenceStore.getString(userMediator.getCurrentUserId(), "news_id", "");
			String newNewIdString = userMediator.getCurrentUser().getNews_id();
			
			// With no stored news ids the tip always shows; with stored ids but none on the user
			// it hides; otherwise isShowNews compares the two lists.
			if(oldNewIdString == null || oldNewIdString.equals("")){
				flower_task_tips.setVisibility(View.VISIBLE);
			}else{
				if(newNewIdString==null || newNewIdString.equals("")){
					flower_task_tips.setVisibility(View.GONE);
				}else{
					if(isShowNews(oldNewIdString,newNewIdString)){
						flower_task_tips.setVisibility(View.VISIBLE);
					}else{
						flower_task_tips.setVisibility(View.GONE);
					}
				}
			}
			
		}
	
	}
	
	/**
	 * 判断是否显示更新tips
	 * @param oldString
	 * @param newString
	 */
	private boolean isShowNews(String oldString,String newString){
		boolean isShow=false;
		String[] oldNewIds = getNewsIds(oldString);
		String[] newNewIds = getNewsIds(newString);
		
		if(oldNewIds == null || newNewIds == null || newNewIds.length <= 0){
			return isShow;
		}else{
			if(newNewIds.length > oldNewIds.length){
				return true;
			}else{
				for(int i = 0;i<newNewIds.length;i++){
					if(!oldNewIds[i].equals(newNewIds[i])){
						return true;
					}
				}
				return isShow;
			}
		}
		
	}
	/**
	 * Parses a JSON array text into its elements as strings, using optString, so a null element
	 * becomes an empty string. Text that is not a JSON array is logged and gives null, which
	 * isShowNews treats as no change.
	 */
	private String[] getNewsIds(String ids){
		String[] newssIds = null;
		try {
			JSONArray news_id = new JSONArray(ids);
			if(news_id != null){
				newssIds = new String[news_id.length()];
				for(int i = 0; i < news_id.length(); i++){
					newssIds[i] = news_id.optString(i);
				}
				return newssIds;
			}else{
				return newssIds;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newssIds;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBroadcastReceiver();
		unregisterReceiver(mRankBroadcastReceiver);
	}
	
	/**
	 * Updates badges while the activity is alive. A message notice re-reads the per-user new
	 * comment and new fan counters; a dynamic notice reads the NewNotice extra for visitors and
	 * new posts.
	 */
	public class FeedbackBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (UserMediator.messageNoticeAction.equals(intent.getAction())) {
				PreferenceStore.getInt(
						userMediator.getCurrentUserId(), "umengFbNum", 0);
				int newDynamicCommentNum = PreferenceStore.getInt(
						userMediator.getCurrentUserId(), "newDynamic_comments",
						0);
				int fansTipsNum = PreferenceStore.getInt(
						userMediator.getCurrentUserId(), "newFans", 0);
				PreferenceStore.getBoolean(userMediator.getCurrentUserId(), "update_version", false);
				TipsUtils.showTipsCountView(newDynamicCommentNum,
						dynamicCommNumTextView);
				TipsUtils.showTipsCountView(fansTipsNum, fansTipsTextview);
			}
			
			if(UserMediator.dynamicNoticeAction.equals(intent.getAction())){
				
				NewNotice newnotice = intent.getParcelableExtra("dynamicNum");
				// A missing extra or a zero visitor count resets the badge to the plain arrow.
				if(newnotice != null && newnotice.getVisitorNum() > 0){
					com.belrevex.moca.core.LogUtil.info("-----------------------------update new visitor!!! VISIBLE");
					visitorArrowImageView.setVisibility(View.GONE);
					visitorCountTextView.setVisibility(View.VISIBLE);
					visitorCountTextView.setText("有" + newnotice.getVisitorNum() + "个新访客");
				}else{
					visitorArrowImageView.setVisibility(View.VISIBLE);
					visitorCountTextView.setVisibility(View.GONE);
					com.belrevex.moca.core.LogUtil.info("-----------------------------update new visitor!!! gone");
				}
				updateDynamicInfo( newnotice);
			}
			
		}
	}
	
	/**
	 * Fetches the user off the UI thread; refreshUserInfo may block or throw, so the result
	 * reaches the views only through mHanlder.
	 */
	private  class GetUserInfoTask extends Thread{
		@Override
		public void run() {
			super.run();
				try {
					userMediator.refreshUserInfo();
					mHanlder.sendMessage(mHanlder.obtainMessage(MSG_GETDATA_SUCCESS, 0));
				} catch (MCException e) {
					e.printStackTrace();
					mHanlder.sendMessage(mHanlder.obtainMessage(MSG_GETDATA_ERROR, e.getCode(), 0));
				}
			}
	}
	
	private FeedbackBroadcastReceiver feedbackBroadcastReceiver ;
	
	/**
	 * The receiver object is kept and reused, but each call registers it again; it is called only
	 * from initData.
	 */
	private void registerBroadcastReceiver() {
		if(feedbackBroadcastReceiver == null)
			feedbackBroadcastReceiver = new FeedbackBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UserMediator.messageNoticeAction);
		intentFilter.addAction(UserMediator.dynamicNoticeAction);
		registerReceiver(feedbackBroadcastReceiver, intentFilter);
	}
	
	private void unRegisterBroadcastReceiver(){
		unregisterReceiver(feedbackBroadcastReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// refreshData first draws the cached user at once, and the submitted task redraws after
		// the server refresh completes.
		MainApplication.getThreadPool().submit(new GetUserInfoTask());
		refreshData();
	}
	
	

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * A notice with a positive count shows the new-post frame and, if it names a post, its
	 * author's avatar. A null notice or a zero count hides both the frame and the comment count.
	 */
	private void updateDynamicInfo(NewNotice newnotice){
		if(newnotice != null && newnotice.getCount() > 0){
			/*
			 * 新动态
			 */
			dynamicFrameLayout.setVisibility(View.VISIBLE);
			if(newnotice.dynamic != null){
				String imageUrl = ImageUrlUtil.getHeadAvatarUrl(newnotice.dynamic.getUid(), newnotice.dynamic.getAvatar());
				ImageManager.getInstance().displayImageAt(imageUrl, dynamicAvatarImageView,R.drawable.avatar_default);
			}	
		}else{
			dynamicCommNumTextView.setVisibility(View.GONE);
			dynamicFrameLayout.setVisibility(View.GONE);
		}
	}
	
	public void onVIPClick(final View v) {
		startActivity(new Intent(this,VIPActivity.class));
	}
	
	public void onClickMyFriend(final View v) {
		Intent intent = new Intent(this, FriendsActivity.class);
		intent.putExtra("UID", userMediator.getCurrentUserId());
		startActivity(intent);
	}

	public void onClickFav(final View v) {
		Intent intent = new Intent(this, FavouriteActivity.class);
		startActivity(intent);
	}
	
	public void onClickGroup(final View v) {
		startActivity(new Intent(context,MyGroupActivity.class));
	}

	public void onClickFans(final View v) {
		Intent intent = new Intent(this, FansActivity.class);
		intent.putExtra("fansCount", fansCount);
		startActivity(intent);
	}
	
	public void onClickFriendRing(final View v) {
		// Passing null clears the new-post indicators before the friend ring opens.
		updateDynamicInfo(null);
		Intent intent =  new Intent(this,FrindRingActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Resets the stored visitor count and broadcasts a message notice so that receivers, this
	 * activity's among them, re-read the stored badge counters.
	 */
	public void onClickVisitor(final View v) {
		visitorArrowImageView.setVisibility(View.VISIBLE);
		visitorCountTextView.setVisibility(View.GONE);
		PreferenceStore.putInt(userMediator.getCurrentUserId(), "new_visitor_notice", 0);
		
		sendBroadcast(new Intent(UserMediator.messageNoticeAction));
		Intent intent =  new Intent(this,VisitorActivity.class);
		startActivity(intent);
	}
	
	public void onClickProfile(final View v) {
		Intent intent = new Intent(this, PersonageProfileActivity.class);
		intent.putExtra("o_uid", userMediator.getCurrentUserId());
		startActivity(intent);
	}
	
	public void onClickBuy(final View v){
		Intent intent =  new Intent(this,BuyFlowersActivity.class);
		startActivity(intent);
	}
	
	public void onClickRank(final View v){
		Intent intent =  new Intent(this, RankActivity.class);
		startActivity(intent);
	}
	
	public void onClickFind(final View v){
		Intent intent =  new Intent(this,FindSwichActivity.class);
		startActivity(intent);
	}
	
	public void onClickIdenty(final View v){
		Intent intent=new Intent(this,IdentificationFragmentActivity.class);
		startActivity(intent);
	}
	
	public void onClickExchange(final View v){
		Intent intent=new Intent(this,ExchangeActivity.class);
		startActivity(intent);
	}
	
	public void onRightClick(){
		Intent intent = new Intent(this,SettingPersonalActivity.class);
		startActivity(intent);
	}

	/**
	 * userMediator comes from the inherited mediatorManager and findMediator from the
	 * MediatorManager singleton under the key "FindMediator".
	 */
	protected void initMediator() {
		userMediator = (UserMediator)mediatorManager.getMediator("UserMediator");
		findMediator = (IdentificationMediator) MediatorManager.getInstance().getMediator("FindMediator");
		uid = PreferenceStore.getString("userId", null);
	}

	protected void initView() {
		flower_task_tips=(ImageView)findViewById(R.id.flower_task_tips);
		editLocation = (LinearLayout) findViewById(R.id.edit_location);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		searchEditText = (EditText) findViewById(R.id.search_edittext);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// An Enter key event that is not a key-down is consumed here, so one key press
				// runs the search only once, on its down event.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				if(actionId == EditorInfo.IME_ACTION_SEARCH ||(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){

					// Blank text, or text that does not parse as an int, becomes 0, which is
					// treated as no input.
					int id = getSearchText();
					if(id != 0){
						requestSearchFriendGroup(uid,id);							
					}else{
						Toast.makeText(getApplicationContext(),  "请先输入内容", Toast.LENGTH_LONG).show();
					}
					// The search closes the input state whether or not an id was entered.
					MainApplication.softInputShown=false;
					return true;
				}
				return false;
			}
		});
		clear = (ImageButton) findViewById(R.id.clear);
		clear.setOnClickListener(this);
		noData = (TextView) findViewById(R.id.no_data);
		noData.setOnClickListener(this);
		search = (TextView) findViewById(R.id.search);
		search.setOnClickListener(this);
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_left.setOnClickListener(this);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		tv_myrank = (TextView) findViewById(R.id.tv_myrank);
		tv_rank = (TextView) findViewById(R.id.tv_rank);
		iv_gender = (ImageView) findViewById(R.id.iv_gender);
		tv_age = (TextView) findViewById(R.id.tv_age);
		nicknameTextView = (TextView) findViewById(R.id.setting_nickname);
		signatureTextView = (TextView) findViewById(R.id.setting_signature);
		flowerTextView = (TextView) findViewById(R.id.setting_flower);
		integralTextView = (TextView) findViewById(R.id.setting_integral);
		friendsNumTextView = (TextView) findViewById(R.id.setting_friends_num);
		atterNumTextView = (TextView) findViewById(R.id.setting_atter_num);
		
		dynamicCommNumTextView = (TextView) findViewById(R.id.setting_dynamicComm_num);
		
		dynamicAvatarImageView = (ImageView) findViewById(R.id.dynamic_avatar);
		
		vipImageView=(ImageView)findViewById(R.id.vipImageView);
		avatarImageView=(ImageView)findViewById(R.id.avatarImageView);
		authImageView = (ImageView) findViewById(R.id.videoAuthedImageView);
		
		fansNumTextView = (TextView) findViewById(R.id.setting_fans_num);
		fansTipsTextview = (TextView) findViewById(R.id.setting_fansnotice);
		flowerTaskTipsImageView = (ImageView) findViewById(R.id.flower_task_tips);
		
		dynamicFrameLayout = (FrameLayout) findViewById(R.id.dynamic_publish_frame);
		visitorCountTextView = (TextView) findViewById(R.id.visitor_tag);
		visitorArrowImageView = (ImageView) findViewById(R.id.visitor_arrow);
		
		setOnclickListener();
	}
	/**
	 * Wires the search field: a touch opens search mode and typing toggles the clear button.
	 */
	private void setOnclickListener(){
		searchEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Switches to search mode: shows the cancel text and left-aligns the input row.
				// Returning false lets the field still handle the touch itself.
				case MotionEvent.ACTION_UP:
	                    searchEditText.setFocusable(true);
		                MainApplication.softInputShown=true;	
		                search.setVisibility(View.VISIBLE);
		                editLocation.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
	
				default:
					break;
				}
				return false;
			}
		});
		
		searchEditText.addTextChangedListener(new TextWatcher() {
	      
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {

				// The clear button shows only while there is text; the cancel text is shown on
				// typing but hidden only by the search case in onClick.
				if (s.length() > 0) {
					clear.setBackgroundResource(R.drawable.search_close);
					clear.setVisibility(View.VISIBLE);
					search.setVisibility(View.VISIBLE);

				} else {
					clear.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				MainApplication.softInputShown=true;
				
			}
			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		
	}
	
	protected void initData() {
		registerBroadcastReceiver();
		registerRankBoradcastReceiver();
	}
	
	/**
	 * Each new-rank broadcast redraws the whole profile, not just the rank views.
	 */
	private BroadcastReceiver mRankBroadcastReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(NotificationActions.newRankDataAction)){
				refreshData();
			}
		}};
		
		public void registerRankBoradcastReceiver(){
			IntentFilter filter = new IntentFilter();
			filter.addAction(NotificationActions.newRankDataAction);
			registerReceiver(mRankBroadcastReceiver, filter);
		}
	//监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is passed to the application's back handling and consumed;
		// repeats from a held key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			MainApplication application = (MainApplication) getApplication();
			application.handleBackKey();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		//点击左边搜索
		case R.id.tv_left:
			rl_title.setVisibility(View.GONE);
			 ll_search.setVisibility(View.VISIBLE);
			break;
			
		//点击右边个人设置
		case R.id.tv_right:
			onRightClick();
			break;
			
		//	搜索框清除
		case R.id.clear:
			searchEditText.setText("");
			noData.setVisibility(View.GONE);
			MainApplication.softInputShown=false;
			break;
			
		// Acts as cancel: empties the field, hides the no-data text and restores the title bar.
		case R.id.search:
			searchEditText.setText("");
			noData.setVisibility(View.GONE);
			rl_title.setVisibility(View.VISIBLE);
			ll_search.setVisibility(View.GONE);
			
		default:
			break;
		}
	}
	
	/**
	 * Turns the trimmed field text into an id: "1234" gives 1234, while blank, "abc" or
	 * "99999999999" (too large for an int) give 0, which the caller treats as no input.
	 */
	private int getSearchText() {
		String str = "";
		if(searchEditText.getText() == null || "".equals(searchEditText.getText().toString().trim())){
			str = "0";
		}else{
			str = searchEditText.getText().toString().trim();
		}
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	/**
	 * The progress dialog shown here is dismissed by GetVideoDetailHandler after every result
	 * message, success or failure.
	 */
	private void requestSearchFriendGroup(final String uid,final int id) {
		ProgressDialogHelper.show("加载中...", this);
		new GetFriendGroupThread(uid,id).start();
	}
	
	/**
	 * Runs findMediator.searchById for one id and posts what 0 with the result, possibly null, or
	 * what 1 with the exception message.
	 */
	public class GetFriendGroupThread extends Thread{
		private String uid;
		private int id;
		
		public GetFriendGroupThread(String uid,int id) {
			this.uid=uid;
			this.id=id;
		}

		public void run() {
			Message msg = new Message();
			try {
				msg.obj =findMediator.searchById(uid, id);
				msg.what=0;
				GetVideoDetailHandler.sendMessage(msg);
			} catch (MCException e) {
				e.printStackTrace();	
				GetVideoDetailHandler.sendMessage(GetVideoDetailHandler.obtainMessage(1, e.getMessage()));		
			}
		}
	}
	
	
	/**
	 * Runs on the UI thread: hides the keyboard, then a Person opens that user's profile by o_uid,
	 * a NearbyGroup opens the group profile by GROUP_UID, and a null result shows the no-data
	 * view. Any other non-null result only restores the title bar.
	 */
	Handler GetVideoDetailHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			closeDecorView();
			switch (msg.what) {
			case 0:
				Object object = msg.obj;
				if(object != null){
					noData.setVisibility(View.GONE);
					rl_title.setVisibility(View.VISIBLE);
					ll_search.setVisibility(View.GONE);
					if(object instanceof Person){
						Person person = (Person)object;
						Intent intent = new Intent(SettingsActivity.this, PersonageProfileActivity.class);
						intent.putExtra("o_uid", person.getUid());
						startActivity(intent);
					}else if(object instanceof NearbyGroup){
						NearbyGroup groups = (NearbyGroup)object;
						Intent gintent = new Intent(SettingsActivity.this, GroupProfileActivity.class);
						gintent.putExtra("GROUP_UID", groups.getGroup_id());
						startActivity(gintent);
					}
				}else{
					noData.setVisibility(View.VISIBLE);
				}
				break;

			case 1:
				ToastUtil.showToast((String)msg.obj, getApplicationContext());
				break;
			default:
				break;
			}
			ProgressDialogHelper.dismiss();
		}
	};
	
	/**
	 * peekDecorView returns null while the window has no decor yet, so the keyboard is hidden only
	 * when there is a window token to use; "input_method" is the input method service name.
	 */
	private void closeDecorView() {
		View localView = getWindow().peekDecorView();
		if (null != localView) {
			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService("input_method");
			inputMethodManager.hideSoftInputFromWindow(localView.getWindowToken(), 0);
		}
	}
	
	
}
