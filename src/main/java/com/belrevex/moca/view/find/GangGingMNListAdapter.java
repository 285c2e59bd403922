/*
 * Binds a list of GangingBean records to the rows of a ListView. Each recycled row is filled with
 * a send time, a nickname with gender, a location line, a group count, an avatar and an auth
 * badge. Entry animations depend on two shared flags. isNotifyDataChange is raised by lockNotify
 * and cleared by a delayed Handler task. isNotifyDataChangeSecond is raised when rows are bound
 * faster than ComeAcrossActivity.KEEP_GANGGING_LIST_ANIMATION_SPEED, and a row slides in by scroll
 * direction only while both flags are false. handlerNotifyData refreshes the list and reselects
 * past new rows at the same pixel offset, while addReceiverData counts incoming rows in add.
 */
package com.belrevex.moca.view.find;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.model.paodao.GangingBean;
import com.belrevex.moca.util.DensityUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.LogUtils;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chatedit.ExpressionUtil;

import java.util.HashMap;
import java.util.List;

public class GangGingMNListAdapter extends BaseAdapter {
	 private LayoutInflater inflater=null;
	 private List<GangingBean> items=null;
	 String myColor="";
	 int color_pos=0;
	 private Context context;
	 /**
	  * Size of the inline expression icons in the nickname; the constructor replaces this default
	  * with 13dp converted to pixels.
	  */
	 private int widthHeight=13;
	 private ListView listView;
	 private int genderType;
	 public CloseHide mCloseHide;
	 boolean isAddGDataFirst;
	 /**
	  * System.nanoTime of the previous getView call, used to measure how fast rows are being
	  * bound.
	  */
	 private long lastTime;
	 /**
	  * Animator sets are cached per row View, so a recycled View replays the set built the first
	  * time it was animated instead of allocating new animators.
	  */
	 private HashMap<View, AnimatorSet> mUpAnimation=new HashMap<View,AnimatorSet>();
	 private HashMap<View, AnimatorSet> mDownAnimation=new HashMap<View,AnimatorSet>();
	 private HashMap<View, AnimatorSet> mAddFirstAnimation=new HashMap<View,AnimatorSet>();
	 /**
	  * Both flags start true, so no scroll animation runs until both are cleared:
	  * isNotifyDataChange by the task posted in lockNotify, and isNotifyDataChangeSecond only
	  * through its setter.
	  */
	 boolean isNotifyDataChange=true;
	 boolean isNotifyDataChangeSecond=true;
	 /**
	  * The no-argument Handler binds to the Looper of the thread that constructs the adapter, so
	  * the delayed tasks below run on that thread.
	  */
	 Handler mHandler=new Handler(){};
	 public GangGingMNListAdapter(Context context, List<GangingBean> items, ListView listView, int genderType, CloseHide mCloseHide){
		 isNotifyDataChange=true;
		 this.context=context;
	     this.inflater=LayoutInflater.from(context);
		 this.items = items;
		 this.listView=listView;
		 this.genderType=genderType;
		 this.mCloseHide=mCloseHide;
		 myColor="";
		 color_pos=0;
		 widthHeight=DensityUtil.dip2px(context, 13.0f);
		 asyncImageLoader = ImageManager.getInstance();
		 tf =Typeface.createFromAsset(context.getAssets(),"fonts/rtws.otf");
	 }
	 public int getCount() {
		return items.size();
	 }
	 public Object getItem(int position) {
		return items.get(position);
	 }
	 public long getItemId(int position) {
		return position;
	 }
   
	 private ImageManager asyncImageLoader;
	 private Typeface tf;

	private int prePosition;
	 public View getView(final int position, View convertView, ViewGroup parent) {
		// Every bind of the first row asks the owner to hide its view, so mCloseHide must not be
		// null.
		if(position==0){
			mCloseHide.closeHideView();
		} 
		GangGingHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comeacross_item_view, null);
			holder = new GangGingHolder();
			holder.userNickName = (TextView) convertView.findViewById(R.id.o_user_nickname);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.o_user_chat_time);
			holder.avatarImageView = (ImageView) convertView.findViewById(R.id.o_group_avatar_iview);
			holder.authedImageView=(ImageView) convertView.findViewById(R.id.authedImageView);
			holder.oGroupNickname=(TextView) convertView.findViewById(R.id.o_group_nickname);
			holder.oGroupChatNum=(TextView) convertView.findViewById(R.id.o_group_chat_num);
			convertView.setTag(holder);
		} else {
			holder = (GangGingHolder) convertView.getTag();
		}
		
		GangingBean message = items.get(position);
		// Only a 19-character value such as yyyy-MM-dd HH:mm:ss is shown, cut to characters 11 to
		// 16 to give HH:mm. Any other length clears the label, so a recycled row keeps no old
		// time.
		if (StringUtil.isNotEmpty(message.getSend_time()) && 
				message.getSend_time().length() == 19) {
			holder.timeTextView.setText(message.getSend_time().substring(11, 16));
		} else {
			holder.timeTextView.setText("");
		}
		String location="";
		if(!StringUtil.isEmpty(message.getLocation())){
			location=message.getLocation();
		}
		String gender="";
		// Only the string "1" maps to male; null or any other value is shown as female.
		if("1".equals(message.getSex())){
			gender="男";
		}else{
			gender="女";
		}
		holder.userNickName.setText(ExpressionUtil.getExpressionStringWH(MainApplication.appContext, message.getNickname()+"，"+gender, false,widthHeight, widthHeight));
		holder.oGroupNickname.setText("我在"+location+"等你");
		holder.oGroupChatNum.setText(new StringBuilder(String.valueOf(message.getGroup_count())).append("人热聊中").toString());
		String avatarUrl =ImageUrlUtil.getHeadAvatarUrl(message.getUid(), message.getAvatar()); 
		holder.avatarImageView.setTag(avatarUrl);
		asyncImageLoader.displayImageAt(avatarUrl, holder.avatarImageView, R.drawable.avatar_default);
		if(message.getIs_auth() == 1){
			holder.authedImageView.setVisibility(View.VISIBLE);
		}else{
			holder.authedImageView.setVisibility(View.GONE);
		}
		// Speed is the gap since the previous bind in units of 10 microseconds, so a 2 ms gap
		// gives 200. A gap below the threshold means fast scrolling and raises
		// isNotifyDataChangeSecond, which blocks animation until it is cleared again.
		long n_time=System.nanoTime();
		long speed=(n_time-lastTime)/10000;
		if(speed<ComeAcrossActivity.KEEP_GANGGING_LIST_ANIMATION_SPEED){
				isNotifyDataChangeSecond=true;
			LogUtils.logSingle("KEEP_GANGGING_LIST_ANIMATION_SPEED-NoA--->"+speed);
		}else{
			LogUtils.logSingle("KEEP_GANGGING_LIST_ANIMATION_SPEED---Animation---->"+speed);
		}
		lastTime=n_time;
		// The direction comes from the previously bound position. A higher position plays the 400
		// ms drop from 99 pixels above, and a lower or equal one plays the 250 ms 25-pixel drop
		// with a slight scale-down.
		if(!isNotifyDataChange&&!isNotifyDataChangeSecond){
			if(prePosition<position){
				startAnimation(convertView);
			}else{
				startDownAnimation(convertView);
			}
		}else if(isAddGDataFirst){
			if(position==0){
				showAddFirstAnimation(convertView);
			}
			isAddGDataFirst=false;
		}
		prePosition=position;
		return convertView;
	 }
	 /**
	  * Fades the row in over 450 ms while it slides down 50 pixels and settles horizontally with
	  * an overshoot, 55 to -15 to 5 to 0.
	  */
	 public void showAddFirstAnimation(View target){
		 AnimatorSet mSet=mAddFirstAnimation.get(target);
		 if(mSet==null){
			 ObjectAnimator mAlpha=ObjectAnimator.ofFloat(target, "alpha", new float[] {0f,1f});
			 ObjectAnimator mScaleX=ObjectAnimator.ofFloat(target, "scaleX", new float[] {0.05f,1f});
			 ObjectAnimator mTX=ObjectAnimator.ofFloat(target, "translationX", new float[] {55.0f, -15f, 5f, 0});
			 ObjectAnimator mTY=ObjectAnimator.ofFloat(target, "translationY", new float[] {-50.0f, 0});
			 mSet=new AnimatorSet();
			 mSet.setDuration(450);
			 mSet.playTogether(mTX,mAlpha,mTY);
			 mAddFirstAnimation.put(target, mSet);
		 }
		 mSet.start();
	 }
	 private void startDownAnimation(View target){
		 AnimatorSet mSet=mDownAnimation.get(target);
		 if(mSet==null){
			 ObjectAnimator mTY=ObjectAnimator.ofFloat(target, "translationY", new float[] {-25.0f, 0f, 0f});
			 ObjectAnimator mScaleX=ObjectAnimator.ofFloat(target, "scaleX", new float[] {1.05f,1f});
			 ObjectAnimator mScaleY=ObjectAnimator.ofFloat(target, "scaleY", new float[] {1.05f,1f});
			 ObjectAnimator mAlpha=ObjectAnimator.ofFloat(target, "alpha", new float[] {0.8f,1f});
			 mSet=new AnimatorSet();
			 mSet.setDuration(250);
			 mSet.playTogether(mTY,mScaleX,mScaleY,mAlpha);
			 mDownAnimation.put(target, mSet);
		 }
		 mSet.start();
	 }
	 private void startAnimation(View target){
		 AnimatorSet mSet=mUpAnimation.get(target);
		 if(mSet==null){
			 ObjectAnimator mTY=ObjectAnimator.ofFloat(target, "translationY", new float[] {-99.0f, 0f, 0f});
			 ObjectAnimator mAlpha=ObjectAnimator.ofFloat(target, "alpha", new float[] {0.3f,1f});
			 mSet=new AnimatorSet();
			 mSet.setDuration(400);
			 mSet.playTogether(mTY,mAlpha);
			 mUpAnimation.put(target, mSet);
		 }
		 mSet.start();
	 }
	 public static interface CloseHide{
			public void closeHideView();
		}
	 static class GangGingHolder {
		 TextView userNickName;
		 TextView timeTextView;
		 ImageView avatarImageView;
		 ImageView authedImageView;
		 TextView  oGroupNickname;
		 TextView  oGroupChatNum;
	 }
	 private int mRandom;
	public boolean isAddGDataFirst(){
		return isAddGDataFirst;
	 }
	public void setIsAddGDataFirst(boolean isAddGDataFirst){
		this.isAddGDataFirst=isAddGDataFirst;
	 }
	public boolean isNotifyDataChange() {
		return isNotifyDataChange;
	}
	public void setIsNotifyDataChange(boolean isNotifyDataChange) {
		this.isNotifyDataChange = isNotifyDataChange;
	}
	public boolean isNotifyDataChangeSecond() {
		return isNotifyDataChangeSecond;
	}
	public void setIsNotifyDataChangeSecond(boolean isNotifyDataChangeSecond) {
		this.isNotifyDataChangeSecond = isNotifyDataChangeSecond;
	}
	/**
	 * The lock is raised before the refresh, so rows rebound by notifyDataSetChanged do not play
	 * scroll animations; isAddData is then cleared.
	 */
	public void notifyMineDataChange(int millis){
		lockNotify(millis);
    	notifyDataSetChanged();
    	isAddData=false;
    	}
	/**
	 * Each call posts its own clearing task, so when calls overlap the earliest timer ends the
	 * window even if a later call asked for a longer one.
	 */
	public void lockNotify(final int millis){
    	isNotifyDataChange=true;
    	mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isNotifyDataChange=false;
			}
		},millis);
	}
	public boolean isAddData;
	public boolean isAddData() {
		return isAddData;
	}
	public void setAddData(boolean isAddData) {
		this.isAddData = isAddData;
	}
	/**
	 * After 100 ms, records the first visible position and the top offset of child 0, or 0 when
	 * there is no child. It then refreshes with a 500 ms lock and reselects position+i+2 at that
	 * offset. For example, first visible 3, i = 2 and top -20 gives position 7 at -20.
	 */
	public void handlerNotifyData(final int i){
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				  int position = listView.getFirstVisiblePosition();  
				  
		          View view = listView.getChildAt(0);  
		          int top = (view == null ? 0 : view.getTop());  
		          notifyMineDataChange(500);
		     	 setAddData(false);
				  listView.setSelectionFromTop(position+i+2, top);
		        }  
		},100);
	}
	public int add=0;
	/**
	 * Marks that data was added and grows add by i. Both branches amount to add += i for i of 1 or
	 * more, while zero or negative i leaves add unchanged.
	 */
	public void addReceiverData(int i){
		isAddData=true;
		if(i==1){
			add=add+1;
		}else if(i>1){
			add=add+i;
		}
	}
}
