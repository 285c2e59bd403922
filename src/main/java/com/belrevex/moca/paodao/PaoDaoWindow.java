/*
 * Shows flower-gift events as a scrolling banner in an overlay window, and keeps replaying the
 * newest stored event. Incoming JSON goes to handleRpcMessage, which classifies the event, saves
 * it and broadcasts it. showReceiver then rebuilds the banner with inflateSlideView and animates
 * it in playSlide; the end listeners hand over to showHistory, which loops the latest database
 * record. Views, animators, window manager and context are static and shared by the one instance
 * from getInstance. Taps on names open profiles, or a group screen through a background lookup and
 * a second broadcast.
 */
package com.belrevex.moca.paodao;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.mediator.FriendRingFacade;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.chat.ChatUserBean;
import com.belrevex.moca.model.friendRing.OGroupInfo;
import com.belrevex.moca.model.paodao.RPCModle;
import com.belrevex.moca.model.paodao.SlideModel;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.chat.ChattingActivity;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.group.GroupProfileActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;

import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class PaoDaoWindow implements View.OnClickListener {

	/**
	 * Built once in initWindowParams and passed to addView; later width and alpha changes go
	 * through the params read back from rootLayout.
	 */
	private WindowManager.LayoutParams windowParams;
	private static WindowManager windowManager;
	/**
	 * Root FrameLayout of the overlay: holds the inflated slide view plus the two 50 px side
	 * views, which are raised to the front after each inflation.
	 */
	private static ViewGroup rootLayout;
	private FrameLayout.LayoutParams listLayoutParams;
	private int screenWidth;
	/**
	 * Current banner row; null between removal and the next inflateSlideView, and most methods
	 * check it before touching views.
	 */
	public static LinearLayout contentLayout;
	private static ImageView leftBorderView, expandButton;
	private static Context appContext;
	private static TextView senderNameView, receiverNameView, winFlowerCountView,
			winBadgeView;
	private TextView senderLocationView, receiverLocationView, timeView,flowerCountView;
	private static TextView groupNameView;
	private TextView sgView;
	private View slideView;
	private boolean expanded = false;
	/**
	 * Each rebuild path cancels every one of these before creating a new animator, so normally
	 * only one drives the row at a time.
	 */
	private static ObjectAnimator normalAnimator, quickAnimator,
			pendingAnimator;
	/**
	 * 历史数据动画
	 */
	private static ObjectAnimator historyAnimator;
	private ListView historyListView;
	private static PaoDaoWindow instance;
	/**
	 * Durations in milliseconds: 12 s for the slow full-width slide and the history loop, 6 s for
	 * the quick slide.
	 */
	public static final int SLOW_DURATION = 12000;
	public static final int FAST_DURATION = 6000;
	private static RpcDbHelper dbHelper = null;
	/**
	 * True only between the quick animator's start and end callbacks.
	 */
	public static boolean isAnimating = false;
	/**
	 * Every parsed event is appended here in handleRpcMessage; the queue is static, so it can fill
	 * before any window exists.
	 */
	public static volatile BlockingQueue<SlideModel> modelQueue = new LinkedBlockingDeque<SlideModel>();
	/**
	 * currentModel is the event on screen and the one the click handlers read ids from; lastModel
	 * is the last one handled by showReceiver.
	 */
	SlideModel lastModel, currentModel;
	
	private UserMediator userMediator;
	private FriendRingFacade friendRingMediator;
	
	/**
	 * Replaces the shared static context used for broadcasts, inflation and starting activities,
	 * for every user of the class.
	 */
	public void setContext(Context context) {
		appContext = context;
	}

	/**
	 * Linear evaluator for TranslationX: start 1080, end -600 and fraction 0.5 give 1080 + 0.5 *
	 * (-1680) = 240.
	 */
	class FloatEvaluator implements TypeEvaluator<Float> {
		@Override
		public Float evaluate(float fraction, Float startValue, Float endValue) {
			return startValue + fraction * (endValue - startValue);
		}
	}

	/**
	 * Touches no views, so it can run on any thread and before the window exists: it parses,
	 * classifies, stores and broadcasts, and showReceiver does the view work on the main thread.
	 */
	public static void handleRpcMessage(String str) {
		Gson gson = new Gson();
		RPCModle rpcModle = gson.fromJson(str, RPCModle.class);
		if (rpcModle != null) {
			SlideModel slideModel = SlideModel.initWithRpc(rpcModle);
			if (slideModel != null) {
				Intent intent = new Intent();
				intent.setAction(NotificationActions.refreshBroadcastAction);
				// Picks showType from amount and win count. Amount 5 with win 20 gives 3; amount 5
				// with win 150 gives 0; amount 5 with win 3 keeps the value from initWithRpc.
				// Amount 11 gives 0 if win is at least 99, else 3. Amounts 12 to 98 keep their
				// value, and 99 or more gives 0.
				if (slideModel.getAmount() < 11) {
					if (slideModel.getWin_flower_count() >= 11
							&& slideModel.getWin_flower_count() < 99) {
						slideModel.setShowType(3);
					} else if (slideModel.getWin_flower_count() >= 99) {
						slideModel.setShowType(0);
					}
				}else if(slideModel.getAmount() == 11){
					if ( slideModel.getWin_flower_count() >= 99)
						slideModel.setShowType(0);
					else
						slideModel.setShowType(3);

				}else if(slideModel.getAmount()>=99){
					slideModel.setShowType(0);
				}
				// The broadcast show_type is the animation choice for playSlide: 1 (quick slide
				// from the current position) for showType 0, otherwise 0 (slow full-width slide).
				if(slideModel.getShowType() == 0){
					intent.putExtra("show_type", 1);
				}else{
					intent.putExtra("show_type", 0);
				}
				// dbHelper is static and may still be null here if no window has been built yet.
				if (dbHelper == null)
					dbHelper = RpcDbHelper
							.getInstance(MainApplication.appContext);
				modelQueue.add(slideModel);
				dbHelper.save(slideModel);
				intent.putExtra("slidemode", slideModel);
				// With no context the event stays only in the queue and the database.
				if (appContext != null) {
					appContext.sendBroadcast(intent);
				}

			}
		}
	}

	/**
	 * Below 1.0 it disables clicks on the three name views and switches root and side views to the
	 * dimmed colour; 1.0 or more restores clicks and the normal colour. The alpha then goes into
	 * the live window params. Assumes the slide views exist whenever rootLayout does, which holds
	 * after the constructor.
	 */
	public static void setWindowAlpha(float paramFloat) {
		if (rootLayout != null) {
			if (paramFloat < 1.0F) {
				senderNameView.setClickable(false);
				receiverNameView.setClickable(false);
				groupNameView.setClickable(false);
				rootLayout.setBackgroundColor(Color.parseColor("#02121c"));
				expandButton.setBackgroundColor(Color.parseColor("#02121c"));
				leftBorderView.setBackgroundColor(Color.parseColor("#02121c"));
			} else {
				senderNameView.setClickable(true);
				receiverNameView.setClickable(true);
				groupNameView.setClickable(true);
				rootLayout.setBackgroundColor(Color.parseColor("#125589"));
				expandButton.setBackgroundColor(Color.parseColor("#125589"));
				leftBorderView.setBackgroundColor(Color.parseColor("#125589"));
			}
			WindowManager.LayoutParams localLayoutParams = (WindowManager.LayoutParams) rootLayout
					.getLayoutParams();
			localLayoutParams.alpha = paramFloat;
			windowManager.updateViewLayout(rootLayout, localLayoutParams);
		}
	}

	/**
	 * Path for fresh events from showReceiver: stops what is playing, drops the old row, inflates
	 * a new one and plays it with the given type. Does nothing while no row exists.
	 */
	private synchronized void restartSlide(int show_type) {
		if (contentLayout != null) {
			if (pendingAnimator != null)
				pendingAnimator.cancel();
			if (historyAnimator != null) {
				historyAnimator.cancel();
			}
			if (normalAnimator != null)
				normalAnimator.cancel();
			if (quickAnimator != null)
				quickAnimator.cancel();
			contentLayout.clearAnimation();
			contentLayout.removeAllViews();
			rootLayout.removeView(contentLayout);
			contentLayout = null;
			// inflateSlideView clears all animator fields and re-binds every view field, so
			// playSlide must come after it.
			inflateSlideView();
			playSlide(show_type);
		}
	}

	/**
	 * Replaces the banner with the newest stored event and loops it forever. Called from the
	 * constructor's history broadcast and from the normal and quick end listeners, so the banner
	 * falls back to the latest record after a live event.
	 */
	private synchronized void showHistory() {
		if (contentLayout != null) {
			// loadLatestModel also rewrites showType to 2 or 3, which decides the location text
			// and the animator below.
			SlideModel historyModel = loadLatestModel();
			if (historyModel != null) {
				// From here on, clicks act on the stored event.
				currentModel = historyModel;
				if (normalAnimator != null) {
					normalAnimator.cancel();
					normalAnimator = null;
				}
				if (quickAnimator != null) {
					quickAnimator.cancel();
					quickAnimator = null;
				}
				if (pendingAnimator != null) {
					pendingAnimator.cancel();
					pendingAnimator = null;
				}
				if (historyAnimator != null) {
					historyAnimator.cancel();
					historyAnimator = null;
				}
				contentLayout.clearAnimation();
				contentLayout.removeAllViews();
				rootLayout.removeView(contentLayout);
				contentLayout = null;
				inflateSlideView();
				// This fixed text is in place while the row is measured below; the real timestamp
				// is written only after measuring.
				timeView.setText("十分钟二十之前");
				if (StringUtil.isNotEmpty(historyModel.getFromNickname()))
					senderNameView.setText(ExpressionUtil.getExpressionString(
							appContext, historyModel.getFromNickname().trim(),
							false));
				if (StringUtil.isNotEmpty(historyModel.getToNickname()))
					receiverNameView.setText(ExpressionUtil
							.getExpressionString(appContext, historyModel
									.getToNickname().trim(), false));
				// Stays empty without a group name, which clears any earlier group label.
				String groupNametext = "";
				if (historyModel.getGroupName() != null && StringUtil.isNotEmpty(historyModel.getGroupName()))
					groupNametext = String.format("「来自%s」", historyModel
							.getGroupName().trim());
				// Lucky-flower events show the badge and win count only when the count is
				// positive; ordinary events hide both.
				if (historyModel.getLuck_flower() == 1) {
					winBadgeView.setVisibility(View.VISIBLE);
					flowerCountView.setText(historyModel.getAmount()
							+ "朵幸运鲜花");
					if (historyModel.getWin_flower_count() > 0) {
						winBadgeView.setVisibility(View.VISIBLE);
						winFlowerCountView.setText(historyModel
								.getWin_flower_count() + "朵鲜花");
					} else {
						winFlowerCountView.setText("");
						winBadgeView.setVisibility(View.GONE);
					}
				} else {
					winFlowerCountView.setText("");
					winBadgeView.setVisibility(View.GONE);
					flowerCountView.setText(historyModel
							.getAmount() + "朵鲜花");
				}
				sgView.setVisibility(View.VISIBLE);
				groupNameView.setText(groupNametext);
				senderLocationView.setVisibility(View.VISIBLE);
				receiverLocationView.setVisibility(View.VISIBLE);
				// Cities appear in brackets only for amounts above 11; otherwise for these types
				// the location views stay visible with no text set here.
				if (historyModel.getShowType() == 0
						|| historyModel.getShowType() == 2) {
					if(historyModel.getAmount()>11){
						senderLocationView.setText("("+historyModel.getFromCity()+")");
						receiverLocationView.setText("("+historyModel.getToCity()+")");
					}
					
				} else {
					senderLocationView.setText("");
					receiverLocationView.setText("");
					senderLocationView.setVisibility(View.GONE);
					receiverLocationView.setVisibility(View.GONE);
				}
				// UNSPECIFIED specs measure the row at its natural width, which can exceed the
				// screen for long names; that width drives the window width and the slide
				// distance.
				int widthSpecs = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				int heightSpecs = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				contentLayout.measure(widthSpecs, heightSpecs);
				int contentWidth = contentLayout.getMeasuredWidth();
				int contentHeight = contentLayout.getMeasuredHeight();
				timeView.setText(DateUtil.formatDate(new Date(historyModel
						.getTs())));
				FrameLayout.LayoutParams leftBorderParams = (FrameLayout.LayoutParams) leftBorderView
						.getLayoutParams();
				leftBorderParams.height = contentHeight;
				leftBorderView.setLayoutParams(leftBorderParams);
				FrameLayout.LayoutParams expandParams = (FrameLayout.LayoutParams) expandButton
						.getLayoutParams();
				expandParams.height = contentHeight;
				expandButton.setLayoutParams(expandParams);
				// Widens the window to the full row when it does not fit. Screen 1080 and row 1500
				// give window width 1500 and a right margin of 420 on the expand view, keeping it
				// at the screen's right edge, x 1030 to 1080.
				if (contentWidth >= screenWidth) {
					WindowManager.LayoutParams localLayoutParams = (WindowManager.LayoutParams) rootLayout
							.getLayoutParams();
					localLayoutParams.width = contentWidth;
					windowManager.updateViewLayout(rootLayout,
							localLayoutParams);
					FrameLayout.LayoutParams parramsLayoutParams = (FrameLayout.LayoutParams) expandButton
							.getLayoutParams();
					parramsLayoutParams.rightMargin = Math.abs(contentWidth
							- screenWidth);
					expandButton.setLayoutParams(parramsLayoutParams);
					contentLayout.setX(50);
				} else {
					FrameLayout.LayoutParams parramsLayoutParams = (FrameLayout.LayoutParams) expandButton
							.getLayoutParams();
					parramsLayoutParams.rightMargin = 0;
					expandButton.setLayoutParams(parramsLayoutParams);
					WindowManager.LayoutParams localLayoutParams = (WindowManager.LayoutParams) rootLayout
							.getLayoutParams();
					localLayoutParams.width = screenWidth;
					windowManager.updateViewLayout(rootLayout,
							localLayoutParams);
					if (historyModel.getShowType() == 0) {
						int right_margin = (int) ((screenWidth - 100 - contentWidth) / 2.0);
						int end = 50 + right_margin;
						contentLayout.setX(end);
					}
				}

				if (historyModel.getShowType() == 0) {
					quickAnimator = ObjectAnimator.ofFloat(contentLayout,
							"TranslationX",
							new float[] { contentLayout.getX(), -contentWidth })
							.setDuration(FAST_DURATION);
					LogUtil.debug("paodao_dev", "create animator "
							+ quickAnimator.toString() + "ll_content : "
							+ contentLayout.toString());
					quickAnimator.setEvaluator(new FloatEvaluator());
					quickAnimator.setInterpolator(new LinearInterpolator());
					quickAnimator.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animator) {
						}

						@Override
						public void onAnimationEnd(Animator animator) {
						}

						@Override
						public void onAnimationCancel(Animator animator) {
						}

						@Override
						public void onAnimationRepeat(Animator animator) {
							timeView.setText(DateUtil.formatDate(new Date(
									historyModel.getTs())));
							LogUtil.info("paodao_dev", animator.toString()
									+ " Time >>>>"
									+ DateUtil.formatDate(new Date(
											historyModel.getTs())));
						}
					});
					quickAnimator.setRepeatCount(ValueAnimator.INFINITE);
					quickAnimator.setRepeatMode(ValueAnimator.RESTART);
					quickAnimator.start();
				} else {
					// Slides from the right screen edge until fully off the left over 12 s,
					// restarting forever; only a later rebuild's cancel stops it.
					historyAnimator = ObjectAnimator.ofFloat(
							contentLayout,
							"TranslationX",
							new float[] { screenWidth,
									-contentWidth }).setDuration(SLOW_DURATION);
					LogUtil.debug("paodao_dev", "create localHistoryOA "
							+ historyAnimator.toString());
					historyAnimator.setRepeatCount(ValueAnimator.INFINITE);
					historyAnimator.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animator) {
						}

						@Override
						public void onAnimationEnd(Animator animator) {
						}

						@Override
						public void onAnimationCancel(Animator animator) {
						}

						// Each loop rewrites the time text from the same stored timestamp.
						@Override
						public void onAnimationRepeat(Animator animator) {
							timeView.setText(DateUtil.formatDate(new Date(
									historyModel.getTs())));
							LogUtil.info("paodao_dev", animator.toString()
									+ " Time >>>>"
									+ DateUtil.formatDate(new Date(
											historyModel.getTs())));
						}
					});
					historyAnimator.setInterpolator(new LinearInterpolator());
					historyAnimator.setEvaluator(new FloatEvaluator());
					historyAnimator.setRepeatMode(ValueAnimator.RESTART);
					historyAnimator.start();
				}

			}
		}
	}

	/**
	 * Registered without a handler, so it runs on the main thread; this is where broadcast events
	 * reach the views.
	 */
	private BroadcastReceiver showReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.debug("paodao_dev", "intent : " + intent.toString());
			if (action.equals(NotificationActions.refreshBroadcastAction)) {
				// A missing extra gives -1, which playSlide treats as neither 0 nor 1: texts are
				// set and positioned but no animator starts.
				int showType = intent.getIntExtra("show_type", -1);
				currentModel = (SlideModel) intent.getParcelableExtra("slidemode");
				// Compares object identity, not content.
				if (lastModel == null || lastModel != currentModel) {
					lastModel = currentModel;
					boolean showHistory = intent.getBooleanExtra(
							"show_history", false);
					LogUtil.debug("paodao_dev", "intent :  handle "
							+ intent.toString() + "model : "
							+ currentModel.toString());
					// The constructor sets show_history to replay the stored event; events from
					// handleRpcMessage leave it unset and go to restartSlide.
					if (showHistory) {
						showHistory();
					} else {
						restartSlide(showType);
					}
				}
			}
		}
	};
	
	/**
	 * Runs the blocking group lookup off the main thread, submitted to the application pool by
	 * fetchGroupInfo, and returns the result by broadcast so screens are opened in groupReceiver.
	 */
	public class GroupInfoThread extends Thread{
	    private String groupId;
	    private String userId;
	    
	    public GroupInfoThread(String groupId,String useId){
	        this.groupId = groupId;
	        this.userId = useId;
	    }
	    
	    @Override
	    public void run() {
	        try {
	            OGroupInfo oGInfoData = friendRingMediator.getOGroupInfo(groupId, userId);
	            // A null result or an MCException ends the lookup with no broadcast, so the tap
	            // has no visible effect.
	            if(oGInfoData != null){
	                    Intent intent = new Intent();
	                    intent.setAction(NotificationActions.newGroupDataAction);
	                    intent.putExtra("data", oGInfoData);
	                    appContext.sendBroadcast(intent);
	            }
	        } catch (MCException e) {
	            e.printStackTrace();
	        }
	    }
	    
	}
	
	/**
	 * Handles the lookup result: check equal to 1 opens the group chat; any other value opens the
	 * group profile.
	 */
	private BroadcastReceiver groupReceiver = new BroadcastReceiver() {
	    
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if(action.equals(NotificationActions.newGroupDataAction)){
	            OGroupInfo oGInfoData = (OGroupInfo) intent.getParcelableExtra("data");
	            if(oGInfoData.getCheck() == 1){
	                openGroupChat(oGInfoData);
	            }else{
	                Intent gIntent = new Intent(context,GroupProfileActivity.class);
	                gIntent.putExtra("GROUP_UID", oGInfoData.getGroup_id());
	                // NEW_TASK is needed because the start comes from a non-activity context.
	                gIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                appContext.startActivity(gIntent);
	            }
	        }
	    }
	};

	/**
	 * Order matters: initWindowParams sets the manager and params that createOverlayViews uses to
	 * add the root, inflateSlideView needs that root, and receivers must be registered before the
	 * history broadcast below.
	 */
	private PaoDaoWindow(Context context) {
		LogUtil.debug("paodao_dev", "intent : PaoDaoWindow init " + this.toString());
		appContext = context;
		initWindowParams(context);
		createOverlayViews();
		dbHelper = RpcDbHelper.getInstance(MainApplication.appContext);
		inflateSlideView();
		registerReceivers();
		try {
			// A stored event is replayed through showReceiver with show_history set, ending in
			// showHistory; any exception here is only printed.
			SlideModel latestModel = loadLatestModel();
			if (latestModel != null) {
				while (contentLayout == null) {

				}
				Intent intent = new Intent();
				intent.setAction(NotificationActions.refreshBroadcastAction);
				if (latestModel.getShowType() == 0)
					latestModel.setShowType(2);
				intent.putExtra("slidemode", latestModel);
				intent.putExtra("show_type", 0);
				intent.putExtra("show_history", true);
				LogUtil.info("rpc", "显示历史数据>>>>>>>>>>>>");
				appContext.sendBroadcast(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the single instance on first call; later calls ignore the context argument.
	 */
	public static synchronized PaoDaoWindow getInstance(Context context) {
		if (instance == null) {
			instance = new PaoDaoWindow(context);
		}
		return instance;
	}

	/**
	 * Stops animators and forgets the singleton, but leaves the overlay view and receivers in
	 * place; dismiss removes those. end(), unlike cancel(), jumps each animator to its final value
	 * and fires end listeners, so the normal and quick listeners call showHistory here.
	 */
	public static void release() {
		if (normalAnimator != null) {
			normalAnimator.end();
			normalAnimator = null;
		}
		if (quickAnimator != null) {
			quickAnimator.end();
			quickAnimator = null;
		}
		if (pendingAnimator != null) {
			pendingAnimator.end();
			pendingAnimator = null;
		}
		if (historyAnimator != null) {
			historyAnimator.end();
			historyAnimator = null;
		}

		// The next getInstance builds a new window.
		instance = null;
	}

	/**
	 * Both receivers are registered on the shared appContext, so unregisterReceivers must be given
	 * that same context.
	 */
	public void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(NotificationActions.refreshBroadcastAction);
		appContext.registerReceiver(showReceiver, intentFilter);
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction(NotificationActions.newGroupDataAction);
		appContext.registerReceiver(groupReceiver, intentFilter2);
	}

	// 创建悬浮窗根布局及左右两侧的边框视图
	private void createOverlayViews() {
	    // Mediators are looked up by name and cast: userMediator serves login checks and the user
	    // id, friendRingMediator the group lookup.
	    userMediator = (UserMediator)MediatorManager.getInstance().getMediator("UserMediator");
        friendRingMediator = (FriendRingFacade)MediatorManager.getInstance().getMediator("FriendRingMediator");
		
		rootLayout = new FrameLayout(appContext);
		rootLayout.setBackgroundColor(appContext.getResources().getColor(
				R.color.color_commen_titile_blue_125589));
		leftBorderView = new ImageView(appContext);
		leftBorderView.setBackgroundColor(appContext.getResources().getColor(
				R.color.color_commen_titile_blue_125589));
		expandButton = new ImageView(appContext);
		expandButton.setBackgroundColor(appContext.getResources().getColor(
				R.color.color_commen_titile_blue_125589));
		// Both side views start at 50 by 40 px; their heights are later set to the measured row
		// height.
		FrameLayout.LayoutParams leftMarginParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		leftMarginParams.width = 50;
		leftMarginParams.height = 40;
		leftMarginParams.gravity = Gravity.LEFT;
		rootLayout.addView(leftBorderView, leftMarginParams);
		FrameLayout.LayoutParams rightMarginParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		rightMarginParams.width = 50;
		rightMarginParams.height = 40;
		rightMarginParams.gravity = Gravity.RIGHT;
		rootLayout.addView(expandButton, rightMarginParams);
		// Needs windowParams already built, which is why initWindowParams runs first.
		windowManager.addView(rootLayout, windowParams);
	}

	/**
	 * 刷新历史list
	 */
	public void refreshHistoryList() {
		if (contentLayout != null && historyListView != null) {
			listLayoutParams = (FrameLayout.LayoutParams) historyListView
					.getLayoutParams();
			// Set only while still 0, so the first refresh places the list 10 px below the banner
			// row and later ones keep it.
			if (listLayoutParams.topMargin == 0) {
				listLayoutParams.topMargin = contentLayout.getBottom() + 10;
				historyListView.setLayoutParams(listLayoutParams);
			}
			// A new adapter is built on each call from the latest five records.
			SlideListAdapter adapter = new SlideListAdapter(appContext,
					loadHistoryList());
			historyListView.setAdapter(adapter);
		}
	}

	/**
	 * Takes the record that sorts first by version and normalises its showType. showType 0 with
	 * amount exactly 99 becomes 2; everything else, including showType 0 with amount 150, becomes
	 * 3. Returns null for an empty table and needs dbHelper already set.
	 */
	public static SlideModel loadLatestModel() {
		SlideModel latestModel = (SlideModel) dbHelper.findFirstOrderBy(SlideModel.class,
				"version");
		if (latestModel != null) {
			if (latestModel.getShowType() == 0
					&& latestModel.getAmount() == 99) {
				latestModel.setShowType(2);
			} else {
				latestModel.setShowType(3);
			}
		} else {
			latestModel = null;
		}
		return latestModel;
	}

	/**
	 * Creates dbHelper lazily because the static field may still be null; returns at most five
	 * records ordered by id.
	 */
	public List<SlideModel> loadHistoryList() {
		if (null == dbHelper) {
			dbHelper = RpcDbHelper.getInstance(MainApplication.appContext);
		}
		return (List) dbHelper
				.findFirstOrderByLimit(SlideModel.class, "id", 5);
	}

	// 取消动画并重新加载滑动视图
	public synchronized void inflateSlideView() {
		// Cancelling first stops old animators from moving a row about to be replaced; nulling the
		// fields makes later null checks skip them.
		if (normalAnimator != null) {
			normalAnimator.cancel();
			normalAnimator = null;
		}
		if (quickAnimator != null) {
			quickAnimator.cancel();
			quickAnimator = null;
		}
		if (pendingAnimator != null) {
			pendingAnimator.cancel();
			pendingAnimator = null;
		}
		if (historyAnimator != null) {
			historyAnimator.cancel();
			historyAnimator = null;
		}
		// Inflated without a parent; it is attached to rootLayout only after every view field is
		// bound.
		slideView = LayoutInflater.from(appContext).inflate(
				R.layout.paodao_view, null);
		
		contentLayout = (LinearLayout) slideView.findViewById(R.id.ll_content);
		senderNameView = (TextView) slideView.findViewById(R.id.tv_sender);
		winFlowerCountView = (TextView) slideView.findViewById(R.id.win_flower);
		winBadgeView = (TextView) slideView.findViewById(R.id.win_view);
		// Sender, receiver and group views share this class as click listener; onClick tells them
		// apart.
		senderNameView.setOnClickListener(this);
		receiverNameView = (TextView) slideView.findViewById(R.id.tv_receiver);
		receiverNameView.setOnClickListener(this);
		senderLocationView = (TextView) slideView
				.findViewById(R.id.tv_senderLocation);
		receiverLocationView = (TextView) slideView
				.findViewById(R.id.tv_receiverLocation);
		timeView = (TextView) slideView
				.findViewById(R.id.tv_time);
		flowerCountView = (TextView) slideView
				.findViewById(R.id.tv_flower);
		groupNameView = (TextView) slideView.findViewById(R.id.tv_group);
		groupNameView.setOnClickListener(this);
		sgView = (TextView) slideView.findViewById(R.id.tv_sg);

		// The side views are raised above the new row so it slides underneath them.
		rootLayout.addView(slideView);
		rootLayout.bringChildToFront(leftBorderView);
		rootLayout.bringChildToFront(expandButton);
	}

	private void initWindowParams(Context context) {
		// This string is the value of Context.WINDOW_SERVICE.
		windowManager = (WindowManager) context.getSystemService("window");
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		this.screenWidth = metrics.widthPixels;
		windowParams = new WindowManager.LayoutParams();
		windowParams.flags |= 8;
		windowParams.x = 0;
		// The window starts at x 0, full width, offset from the top by a dimension resource.
		windowParams.y = appContext.getResources().getDimensionPixelOffset(
				R.dimen.dimens_xh_42dp);
		windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.gravity = Gravity.TOP;
		// The type depends on the device manufacturer string; both are system window types, so the
		// banner shows above application windows.
		if (Build.MANUFACTURER.equals("Xiaomi"))
			windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		else
			windowParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		windowParams.format = PixelFormat.RGBA_8888;
	}

	/**
	 * Afterwards contentLayout is null, so restartSlide, showHistory, adjustWindowWidth and
	 * refreshHistoryList do nothing until inflateSlideView runs again.
	 */
	public void removeSlideViews() {
		if (contentLayout != null) {
			for (int i = 0; i < contentLayout.getChildCount(); i++) {
				View child = contentLayout.getChildAt(i);
				rootLayout.removeView(child);
			}
			rootLayout.removeView(contentLayout);
			contentLayout = null;

		}
	}

	/**
	 * Each field is nulled after unregistering, so a second call does not unregister again.
	 */
	private void unregisterReceivers(Context context) {
		if (showReceiver != null) {
			context.unregisterReceiver(showReceiver);
			showReceiver = null;
		}
		if (groupReceiver != null) {
		    context.unregisterReceiver(groupReceiver);
		    groupReceiver = null;
		}
	}
	/**
	 * Same natural-width measurement as playSlide, but it widens only when the row is strictly
	 * wider than the screen and never narrows the window back.
	 */
	public void adjustWindowWidth() {
		if (contentLayout != null) {
			int widthSpecs = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int heightSpecs = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			contentLayout.measure(widthSpecs, heightSpecs);
			int measuredHeight = contentLayout.getMeasuredHeight();
			int measuredWidth = contentLayout.getMeasuredWidth();
			LogUtil.debug("paodao_dev", "measureTopLevelView : width >>"
					+ measuredWidth + " , screenWidth >> " + screenWidth);
			if (measuredWidth > screenWidth) {
				WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) rootLayout
						.getLayoutParams();
				layoutParams.width = measuredWidth;
				windowManager.updateViewLayout(rootLayout, layoutParams);
				FrameLayout.LayoutParams expandButtonParams = (FrameLayout.LayoutParams) expandButton
						.getLayoutParams();
				// Keeps the expand view at the visible right edge: screen 1080 and row 1200 give a
				// margin of 120.
				expandButtonParams.rightMargin = Math.abs(measuredWidth
						- screenWidth);
				expandButton.setLayoutParams(expandButtonParams);
			}
		}
	}
	/**
	 * 动画播放上面
	 * @param show_type
	 */
	private synchronized void playSlide(int show_type) {
		// Any non-zero type pivots the row on the screen centre and, for amounts above 11, shows
		// cities in brackets; type 0 sets no location text here.
		if (show_type != 0) {
			contentLayout.setPivotX((int)(screenWidth / 2.0));
			if(currentModel.getAmount()>11){
				senderLocationView.setText("("+currentModel.getFromCity()+")");
				receiverLocationView.setText("("+currentModel.getToCity()+")");
			}
		}
		senderLocationView.setVisibility(View.VISIBLE);
		receiverLocationView.setVisibility(View.VISIBLE);
		// Placeholder present during measurement; the formatted timestamp replaces it after
		// measuring.
		timeView.setText("十分钟二十之前");
		if (StringUtil.isNotEmpty(currentModel.getFromNickname()))
			senderNameView.setText(ExpressionUtil.getExpressionString(
					appContext, currentModel.getFromNickname().trim(), false));
		if (StringUtil.isNotEmpty(currentModel.getToNickname()))
			receiverNameView.setText(ExpressionUtil.getExpressionString(
					appContext, currentModel.getToNickname().trim(), false));
		String groupNametext = "";
		if (currentModel.getGroupName() != null && StringUtil.isNotEmpty(currentModel.getGroupName())) {
			groupNametext = String.format("「来自%s」", currentModel.getGroupName().trim());
		}
		if (currentModel.getLuck_flower() == 1) {
			flowerCountView.setText(currentModel.getAmount() + "朵幸运鲜花");
			if (currentModel.getWin_flower_count() > 0) {
				winBadgeView.setVisibility(View.VISIBLE);
				winFlowerCountView.setText(currentModel.getWin_flower_count() + "朵鲜花");
			} else {
				winFlowerCountView.setText("");
				winBadgeView.setVisibility(View.GONE);
			}
		} else {
			winFlowerCountView.setText("");
			winBadgeView.setVisibility(View.GONE);
			flowerCountView.setText(currentModel.getAmount() + "朵鲜花");
		}
		groupNameView.setText(groupNametext);
		sgView.setVisibility(View.VISIBLE);
		int widthSpecs = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightSpecs = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		contentLayout.measure(widthSpecs, heightSpecs);
		int contentHeight = contentLayout.getMeasuredHeight();
		int contentWidth = contentLayout.getMeasuredWidth();
		timeView.setText(DateUtil.formatDate(new Date(currentModel.getTs())));
		// Rows at least as wide as the screen widen the window and start at x 50, just past the
		// left side view.
		if (contentWidth >= screenWidth) {
			WindowManager.LayoutParams localLayoutParams = (WindowManager.LayoutParams) rootLayout
					.getLayoutParams();
			localLayoutParams.width = contentWidth;
			windowManager.updateViewLayout(rootLayout, localLayoutParams);
			FrameLayout.LayoutParams parramsLayoutParams = (FrameLayout.LayoutParams) expandButton
					.getLayoutParams();
			parramsLayoutParams.rightMargin = Math.abs(contentWidth
					- screenWidth);
			expandButton.setLayoutParams(parramsLayoutParams);
			if(contentWidth>=(screenWidth-100))
				contentLayout.setX(50);
		} else {
			FrameLayout.LayoutParams parramsLayoutParams = (FrameLayout.LayoutParams) expandButton
					.getLayoutParams();
			parramsLayoutParams.rightMargin = 0;
			expandButton.setLayoutParams(parramsLayoutParams);
			WindowManager.LayoutParams localLayoutParams = (WindowManager.LayoutParams) rootLayout
					.getLayoutParams();
			localLayoutParams.width = screenWidth;
			windowManager.updateViewLayout(rootLayout, localLayoutParams);
			// For non-zero types, narrower rows are centred between the two 50 px side views.
			// Screen 1080 and row 600 give (1080 - 100 - 600) / 2 = 190, so x = 240; a row of 1030
			// or more starts at 50.
			if (show_type != 0) {
				if(contentWidth>=(screenWidth - 50))
					contentLayout.setX(50);
				else{
					int right_margin = (int) ((screenWidth - 100 - contentWidth) / 2.0);
					int end = 50 + right_margin;
					contentLayout.setX(end);
				}
			}
		}
		// Both side views take the measured row height so they cover the whole row.
		FrameLayout.LayoutParams leftBorderParams = (FrameLayout.LayoutParams) leftBorderView
				.getLayoutParams();
		leftBorderParams.height = contentHeight;
		leftBorderView.setLayoutParams(leftBorderParams);
		FrameLayout.LayoutParams expandParams = (FrameLayout.LayoutParams) expandButton
				.getLayoutParams();
		expandParams.height = contentHeight;
		expandButton.setLayoutParams(expandParams);
		// Type 0 slides from the right edge until fully off the left over 12 s. Type 1 slides from
		// the position set above over 6 s after a 1 s delay. Other values create no animator.
		if (show_type == 0) {
			normalAnimator = ObjectAnimator.ofFloat(contentLayout, "TranslationX",
					new float[] { screenWidth, -contentWidth }).setDuration(
					SLOW_DURATION);
			normalAnimator.setInterpolator(new LinearInterpolator());
			normalAnimator.setEvaluator(new FloatEvaluator());
			normalAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animator) {
				}

				// Android also calls this after cancel() of a started animator, so cancelling
				// normalAnimator leads here as well as a natural finish.
				@Override
				public void onAnimationEnd(Animator animator) {
					showHistory();
				}

				@Override
				public void onAnimationCancel(Animator animator) {
				}

				@Override
				public void onAnimationRepeat(Animator animator) {
				}
			});
			normalAnimator.start();
		} else if (show_type == 1) {
			quickAnimator = ObjectAnimator.ofFloat(contentLayout,
					"TranslationX",
					new float[] { contentLayout.getX(), -contentWidth })
					.setDuration(FAST_DURATION);
			quickAnimator.setStartDelay(1000L);
			quickAnimator.setEvaluator(new FloatEvaluator());
			quickAnimator.setInterpolator(new LinearInterpolator());
			quickAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animator) {
					LogUtil.debug("paodao_dev", "开始全国动画");
					isAnimating = true;
				}

				// A finished quick event is marked showType 2 before the banner switches to the
				// stored history loop.
				@Override
				public void onAnimationEnd(Animator animator) {
					isAnimating = false;
					if (currentModel.getShowType() == 0)
						currentModel.setShowType(2);
					showHistory();
					
				}

				@Override
				public void onAnimationCancel(Animator animator) {
				}

				@Override
				public void onAnimationRepeat(Animator animator) {
				}
			});
			quickAnimator.start();
		}
	}
	
	/**
	 * Unregisters both receivers, cancels every animator, removes the banner row and takes the
	 * root view out of the window manager. contentLayout must be non-null on entry, since
	 * clearAnimation is called on it unchecked.
	 */
	public void dismiss() {
		unregisterReceivers(appContext);
		if (normalAnimator != null) {
			normalAnimator.cancel();
			normalAnimator = null;
		}

		if (quickAnimator != null) {
			quickAnimator.cancel();
			quickAnimator = null;
		}

		if (pendingAnimator != null) {
			pendingAnimator.cancel();
			pendingAnimator = null;
		}
		if (historyAnimator != null) {
			historyAnimator.cancel();
			historyAnimator = null;
		}
		contentLayout.clearAnimation();
		removeSlideViews();
		// slideView is set by every inflateSlideView, so once the constructor has run this removes
		// the overlay at once.
		if (slideView != null) {
			windowManager.removeViewImmediate(rootLayout);
		}
	}

	@Override
	public void onClick(View view) {
		// Rotates the expand view 180 degrees over 500 ms to match the list opening or closing;
		// expanded records the new state.
		if (view == expandButton) {
			if (historyListView.getVisibility() == View.VISIBLE) {
				expanded = false;
				ObjectAnimator.ofFloat(view, "rotation",
						new float[] { 180, 0 }).setDuration(500).start();
				historyListView.setVisibility(View.GONE);
			} else {
				expanded = true;
				ObjectAnimator.ofFloat(view, "rotation",
						new float[] { 0, 180 }).setDuration(500).start();
				historyListView.setVisibility(View.VISIBLE);
			}
		} else if(view == groupNameView){
			// Each action runs only when requireLogin returns false; group id 0 means the event
			// has no group, so nothing is fetched.
			if(!userMediator.requireLogin()){
                if(currentModel.getGroupId()!=0){
                	fetchGroupInfo();
                }
            }
		} else if (view.getId() == R.id.tv_sender) {
			if (!userMediator.requireLogin()) {
                Intent intent = new Intent(appContext, PersonageProfileActivity.class);
                intent.putExtra("o_uid", currentModel.getFromUid());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                appContext.startActivity(intent);
            }
		}else if(view.getId() == R.id.tv_receiver){
			if (!userMediator.requireLogin()) {
                Intent intent = new Intent(appContext, PersonageProfileActivity.class);
                intent.putExtra("o_uid", currentModel.getToUid());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                appContext.startActivity(intent);
            }
		}
	}
	
	/**
	 * Uses currentModel's group id and the current user id; the result arrives later through
	 * groupReceiver.
	 */
	private void fetchGroupInfo(){
        MainApplication.getThreadPool().submit(new GroupInfoThread(String.valueOf(currentModel.getGroupId()), userMediator.getCurrentUserId()));
    }
    
    /**
     * A null group info does nothing. The chat title comes from currentModel's group name, while
     * id, avatar and role come from the fetched info.
     */
    public void openGroupChat(OGroupInfo gInfo){
        Intent intent = new Intent(appContext,ChattingActivity.class);
        if(gInfo!=null){
            ChatUserBean chatUser = new ChatUserBean(gInfo.getHxID(), gInfo.getGroup_id(),
            		currentModel.getGroupName(), gInfo.getGroup_avatar(), 0,VIPLevel.NOTVIP,true,gInfo.getRole());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("KEY_CHATUSER",chatUser);
            appContext.startActivity(intent);
        }
    }

}
