/*
 * Shows recommended users as a swipeable card stack, loads them on background threads and records
 * each like or dislike swipe, uploading the choices in batches; the middle button sends a flower
 * and opens a chat. A fetch runs from startRecomentThread through GetRecommentThread, which reads
 * the location and the cached JSON of already-seen users, asks RecommendMediator for a page, and
 * posts the result to mHandler. On the main thread, updateRecomments then replaces or extends
 * allRecommentModels and rebinds ViewAdapter to CardStackView. A swipe reaches onChoiceMade, which
 * records the uid in dataMap and in the temporary like or dislike buffer; saveDataToServer and
 * onPause upload those buffers on the shared executor. The flower path runs
 * onSendFlowerAndStartTalk, then SendSayHiTask, then MSG_SAY_HI_SENT, then startNewActivity.
 * Worker threads write begin, refreshType and mSendModel-related results, and the handler brings
 * every UI change back to the main thread.
 */
package com.belrevex.moca.view.find;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.RecommendCache;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.location.AmapLocationService;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.RecommendMediator;
import com.belrevex.moca.mediator.SettingMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.chat.ChatUserBean;
import com.belrevex.moca.model.chat.FlowerMsg;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.model.prefs.PrefKeys;
import com.belrevex.moca.model.recommend.RecommendItem;
import com.belrevex.moca.model.recommend.RecommentModel;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.util.BinaryUtils;
import com.belrevex.moca.util.GpsUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.TimeUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chat.ChattingActivity;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.setting.TipsUtils;
import com.belrevex.moca.view.setting.profile.PhotoProfileActivity;
import com.belrevex.moca.view.widget.swipeview.CardItemView;
import com.belrevex.moca.view.widget.swipeview.CardStackView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 推荐
 *
 * @ClassName: RecommendationFragment
 */
@TargetApi(11)
public class RecommendationFragment extends Fragment implements OnClickListener, AmapLocationService.LocationCallback {
    /**
     * Created in initSwipeView and reattached to mCardStack each time the list is replaced or
     * extended.
     */
    ViewAdapter viewAdapter;

    CardStackView mCardStack;

    private TextView flowerCountText;
    private ImageView flowerImg, iv_my_pic;
    /**
     * Backing data of ViewAdapter. A REFRESH swaps in the fetched list object itself, and a
     * LOADING_MORE appends to it.
     */
    private List<RecommentModel> allRecommentModels = new ArrayList<RecommentModel>();
    /**
     * Maps the time of each swipe to the swiped uid, ordered by time. It is handed to
     * RecommendCache.addRecommended before every fetch and in onPause, and is cleared only when
     * that call returns true, so unsaved entries wait for the next attempt.
     */
    private TreeMap<Long, String> dataMap = new TreeMap<Long, String>();
    private Activity mActivity;
    private RecommendMediator recommentMediator;
    private UserMediator userMediator;
    private MyTipsDialog dialog;
    private LocationMediator mapLocMediator;
    /**
     * Card that was on top when the flower was requested. SendSayHiTask reads it on the executor,
     * and startNewActivity reads it afterwards on the main thread.
     */
    private RecommentModel mSendModel;
    private ImageManager asyncImageLoader;
    private ChatMediator chatMediator;
    private Gson gson = new Gson();
    /**
     * Choices moved out of the temp buffers and waiting for upload. A failed upload puts its
     * copies back here.
     */
    private List<String> likeList = new ArrayList<String>();
    private List<String> dislikeList = new ArrayList<String>();
    /**
     * Swipe buffers filled by saveLikeOrDislike. Reaching more than 20 entries in either buffer
     * triggers saveDataToServer.
     */
    private List<String> tempLikeList = new ArrayList<String>();
    private List<String> tempDislikeList = new ArrayList<String>();
    /**
     * Gender filter read from settings, sent to the server as value plus one; for example, a
     * stored 0 is sent as "1". It stays -1 until onViewCreated reads the preference.
     */
    public int defualtGender = -1;
    /**
     * Paging offset, reset to 0 by REFRESH and advanced by defualtOffset on each LOADING_MORE, so
     * the requests go 0, 100, 200.
     */
    private int begin = 0;
    private int defualtOffset = 100;
    /**
     * Written by GetRecommentThread before its request. updateRecomments reads it to decide
     * between replacing and appending.
     */
    private int refreshType = REFRESH;
    public static final int REFRESH = 1;
    public static final int LOADING_MORE = 2;
    public boolean isRefesh = false;
    private int pendingIndex;
    private SettingMediator settingMediator;
    private int mScreenWidth = 0;
    private ImageView bt_img;
    private LinearLayout ll_empty;
    private FrameLayout fm_contant;
    /**
     * Non-null while a flower send is in flight, which blocks a second submission. The
     * MSG_SAY_HI_SENT handler resets it on both success and error.
     */
    private SendSayHiTask sendSayHiTask;
    private Typeface typeface;
    /**
     * Set once the one-time setup in onViewCreated has run. The inflated view is cached, so later
     * view creations skip repeating that setup.
     */
    private boolean isFirst;
    private View view;
    private Animation operatingAnim;
    private static final int MSG_SAY_HI_SENT = 11;
    private static final int MSG_SWIPE_CHOICE = 10;
    /**
     * Created on the thread that constructs the fragment, and the only route by which worker
     * results touch views. A what of 0 carries a fetched list, and the two MSG_ codes carry flower
     * and delayed-swipe results. Any other what is an MCException code from GetRecommentThread and
     * brings back the loading view.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0:
                // 更新数据
                List<RecommentModel> newReComments = (List<RecommentModel>) msg.obj;
                // A null list arrives when no location was available and the thread only
                // registered for updates. A null or empty list leaves the current view unchanged.
                if (newReComments != null && newReComments.size() != 0) {
                    updateRecomments(newReComments);
                    fm_contant.setVisibility(View.VISIBLE);
                    ll_empty.setVisibility(View.GONE);
                    // Stops the spin of bt_img started by showEmptyViewAndStartRotate.
                    if (operatingAnim != null) {
                        bt_img.clearAnimation();
                    }
                }

                break;
            case REFRESH:
                break;
            case MSG_SAY_HI_SENT:
                // arg1 is 0 on success or an MCException code. Both branches pair exitChatting
                // with the enterChatting done in SendSayHiTask and clear sendSayHiTask so the
                // flower button works again.
                ProgressDialogHelper.dismiss();
                if (msg.arg1 != 0) {
                    ToastUtil.showErrorToast(msg.arg1, mActivity);
                    sendSayHiTask = null;
                    chatMediator.exitChatting();
                } else {
                    startNewActivity((FlowerMsg) msg.obj);
                    chatMediator.exitChatting();
                    sendSayHiTask = null;
                }
                break;
            case MSG_SWIPE_CHOICE:
                // Boxed Boolean set by setLikeOrDisLike: true swipes right, false swipes left.
                boolean islike = (Boolean) msg.obj;
                if (islike)
                    right();
                else
                    left();
                break;
            default:
                showEmptyViewAndStartRotate();
                break;
            }
        };
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and kept in the field, so a later call returns the same view. It is
        // inflated with a null parent, so nothing is attached here.
        if (view == null) {
            view = inflater.inflate(R.layout.find_recommendation_fragment, null);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isFirst) {
            // Font applied to the nickname and introduction text of every card.
            typeface = Typeface.createFromAsset(mActivity.getAssets(), "fonts/rtws.otf");
            operatingAnim = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_self);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            // Mediators must exist before the settings preference is read and before initSwipeView
            // uses userMediator.
            initMediator();
            defualtGender = settingMediator.getInt(PrefKeys.nearbyFilterGender, 0);
            // Screen width is needed before initSwipeView sizes bt_img and before cards are sized
            // in getView.
            mScreenWidth = returnScreenWidth();
            initSwipeView();
            initData();
            isFirst = true;
        }
    }

    /**
     * Pixel width of the default display, used for card and loading-image sizes.
     */
    private int returnScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;// 获取屏幕分辨率宽度
    }

    /**
     * 初始化数据
     *
     */
    private void initData() {
        // Fallback for the case where onViewCreated has not set up the mediators yet.
        if (userMediator == null) {
            initMediator();
        }
        int count = (int) userMediator.getCurrentUser().getFlowerCount();
        updateFlowerCount(count);
        // Rebuilds the stack only when the list already holds cards from an earlier fetch.
        if (allRecommentModels != null && allRecommentModels.size() > 0) {
            mCardStack.removeAllViews();
            mCardStack.setAdapter(viewAdapter);
            viewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the width if it is still 0.
        if (mScreenWidth == 0)
            mScreenWidth = returnScreenWidth();
        int count = (int) userMediator.getCurrentUser().getFlowerCount();
        updateFlowerCount(count);
        // With cards present, a changed gender filter discards them and starts a REFRESH, while an
        // unchanged filter simply shows the stack again. With no cards, a REFRESH is started every
        // time.
        if (allRecommentModels != null && allRecommentModels.size() > 0) {
            if (defualtGender != settingMediator.getInt(PrefKeys.nearbyFilterGender, 0)) {
                defualtGender = settingMediator.getInt(PrefKeys.nearbyFilterGender, 0);
                showEmptyViewAndStartRotate();
                startRecomentThread(RecommendationFragment.REFRESH);
                return;
            } else {
                fm_contant.setVisibility(View.VISIBLE);
                ll_empty.setVisibility(View.GONE);
                mCardStack.onResetView();
            }
        } else {
            defualtGender = settingMediator.getInt(PrefKeys.nearbyFilterGender, 0);
            showEmptyViewAndStartRotate();
            startRecomentThread(RecommendationFragment.REFRESH);
        }
    }

    /**
     * Hides the card area, shows the empty panel and spins bt_img until the handler receives a
     * non-empty list.
     */
    private void showEmptyViewAndStartRotate() {
        fm_contant.setVisibility(View.GONE);
        ll_empty.setVisibility(View.VISIBLE);
        startRotate(bt_img);
    }

    private void startRotate(View view) {
        if (operatingAnim != null) {
            view.startAnimation(operatingAnim);
        }
    }

    private void initMediator() {
        // Mediators are looked up by these exact registry keys, spelled as written.
        settingMediator = (SettingMediator) MediatorManager.getInstance().getMediator("SettingMediator");
        recommentMediator = (RecommendMediator) MediatorManager.getInstance().getMediator(
                "RecommentMediator");
        userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
        mapLocMediator = (LocationMediator) MediatorManager.getInstance().getMediator("MapLocMediator");
        chatMediator = (ChatMediator) MediatorManager.getInstance().getMediator("ChatMediator");
    }

    /**
     * Waits one second on a new thread, then posts MSG_SWIPE_CHOICE so the swipe itself runs on
     * the main thread through left or right. An interrupt during the wait drops the swipe.
     */
    public void setLikeOrDisLike(final boolean islike) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    Message message = new Message();
                    message.what = MSG_SWIPE_CHOICE;
                    message.obj = islike;
                    mHandler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Takes the top card via peek. A missing or visitor user gets the login dialog, and zero
     * flowers gets the flower dialog. Otherwise a SendSayHiTask is submitted with a progress
     * dialog, unless one is already running. When there is no top card, mSendModel is reset.
     */
    public void onSendFlowerAndStartTalk() {
        if (allRecommentModels != null && allRecommentModels.size() > 0) {
            CardItemView itemView = (CardItemView) mCardStack.getmCards().peek();
            if (itemView != null) {
                mSendModel = itemView.getRecommentModelItem();
                User currentUser = userMediator.getCurrentUser();
                if (currentUser == null || userMediator.isVisitor()) {
                    dialog = MyTipsDialog.showLoginTipsDialog(mActivity);
                } else {
                    int flowerCount = (int) currentUser.getFlowerCount();
                    if (flowerCount < 1) {
                        dialog = MyTipsDialog.showFlowertipsDialog(mActivity);
                    } else {
                        if (sendSayHiTask == null) {
                            sendSayHiTask = new SendSayHiTask();
                            ProgressDialogHelper.show("提交中...", mActivity);
                            MainApplication.getExecutor().submit(sendSayHiTask);
                        }
                    }
                }
            } else {
                mSendModel = null;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // mActivity is used as the context for dialogs, fonts and adapters before any view exists.
        this.mActivity = activity;
        super.onAttach(activity);
    }

    /**
     * 获取推荐
     *
     */
    private void startRecomentThread(int loadingState) {
        // Flushes swiped ids into RecommendCache before fetching, so the JSON that
        // GetRecommentThread reads includes them and those users can be left out.
        if (dataMap != null && !dataMap.isEmpty()) {
            if (RecommendCache.addRecommended(userMediator.getCurrentUserId(), dataMap)) {
                dataMap.clear();
            }
        }
        // Each call starts its own new thread.
        new GetRecommentThread(loadingState).start();
    }

    /**
     * 更新list的数据
     *
     */
    private void updateRecomments(final List<RecommentModel> allRecommentModels) {
        // On REFRESH, the field is pointed at the fetched list after the old one is cleared, and
        // the adapter reads the field, so it sees the new data. On LOADING_MORE, the fetched items
        // are appended. In both cases the views are removed and the adapter is set again, so the
        // stack rebuilds its cards from position 0.
        isRefesh = false;
        if (refreshType == REFRESH) {
            this.allRecommentModels.clear();
            this.allRecommentModels = null;
            this.allRecommentModels = allRecommentModels;
            mCardStack.removeAllViews();
            mCardStack.setAdapter(viewAdapter);
            viewAdapter.notifyDataSetChanged();
        } else if (refreshType == LOADING_MORE) {
            this.allRecommentModels.addAll(allRecommentModels);
            mCardStack.removeAllViews();
            mCardStack.setAdapter(viewAdapter);
            viewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取推荐 Thread
     */
    public class GetRecommentThread extends Thread {
        /**
         * REFRESH or LOADING_MORE; any other value fetches nothing and posts a null list.
         */
        private int type;

        public GetRecommentThread(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            List<RecommentModel> newReComments = null;

            Message message = new Message();
            message.what = type;

            try {
                LocationInfo locationInfo = mapLocMediator.getLocation();
                // Without a location, the fragment registers as a listener, and
                // onLocationGetCallBack starts a REFRESH once a fix arrives. The message is still
                // sent, with a null list.
                if (locationInfo != null) {
                    String currentUid = userMediator.getCurrentUserId();
                    String lastRecommededJson = RecommendCache.getRecommendedJson(currentUid);
                    // Set on this worker thread before the request, for updateRecomments to read
                    // later.
                    refreshType = type;
                    switch (type) {
                    case REFRESH:
                        begin = 0;
                        // REFRESH passes 0 as the fifth argument and LOADING_MORE passes null.
                        // Both request defualtOffset items starting at begin and pass the cached
                        // JSON of seen users.
                        newReComments = recommentMediator.getRecommends(currentUid, String.valueOf(defualtGender + 1),
                                String.valueOf(locationInfo.getLongitude()),
                                String.valueOf(locationInfo.getLatitude()), 0, begin, defualtOffset,
                                lastRecommededJson);
                        break;
                    case LOADING_MORE:
                        // begin is advanced before the request, so the first load-more asks for
                        // items from 100.
                        begin = begin + defualtOffset;
                        newReComments = recommentMediator.getRecommends(currentUid, String.valueOf(defualtGender + 1),
                                String.valueOf(locationInfo.getLongitude()),
                                String.valueOf(locationInfo.getLatitude()), null, begin, defualtOffset,
                                lastRecommededJson);
                        break;
                    default:
                        break;
                    }
                } else {
                    mapLocMediator.registerListener(RecommendationFragment.this);
                }

                // A finished request reports what 0 even when the list is null.
                message.what = 0;
                message.obj = newReComments;
            } catch (MCException e) {
                // The exception code becomes what, which the handler's default branch turns into
                // the loading view.
                message.what = e.getCode();
                e.printStackTrace();
            }
            mHandler.sendMessage(message);
        }
    }

    /**
     * Every method reads the outer allRecommentModels field at call time, so a list swapped in by
     * updateRecomments is picked up after notifyDataSetChanged.
     */
    class ViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ViewAdapter(Context context) {
            super();
            mInflater = LayoutInflater.from(context);
            // Fills the outer asyncImageLoader with the ImageManager singleton. getView depends on
            // it being set here.
            asyncImageLoader = ImageManager.getInstance();
        }

        public int getCount() {
            // A null list counts as 0 items.
            return allRecommentModels == null ? 0 : allRecommentModels.size();
        }

        public RecommentModel getItem(int position) {
            return allRecommentModels.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CardItemView cardView;
            // Reuses convertView when given and expects it to be a CardItemView.
            if (convertView == null) {
                cardView = new CardItemView(mActivity);
            } else {
                cardView = (CardItemView) convertView;
            }

            cardView.bind(getItem(position));

            ImageView img_pic = (ImageView) cardView.findViewById(R.id.img_pic);
            // The photo spans the screen width at a 5:4 ratio: a width of 1080 px gives 1080 by
            // 864.
            FrameLayout.LayoutParams params0 = new FrameLayout.LayoutParams(mScreenWidth, (int) (4.0F
                    * mScreenWidth / 5.0F));
            img_pic.setLayoutParams(params0);
            ImageView videoView = (ImageView) cardView.findViewById(R.id.iv_video);
            ImageView vipView = (ImageView) cardView.findViewById(R.id.iv_vip);

            TextView hello = (TextView) cardView.findViewById(R.id.tv_hello);
            TextView tv_time = (TextView) cardView.findViewById(R.id.tv_time);

            TextView titleStr = (TextView) cardView.findViewById(R.id.tv_nick);
            titleStr.setText(ExpressionUtil.getExpressionString(mActivity, allRecommentModels.get(position).getNick(),
                    false));
            titleStr.setTypeface(typeface);
            hello.setTypeface(typeface);
            hello.setText(allRecommentModels.get(position).getIntroduce());
            String time = allRecommentModels.get(position).getTime();
            // time holds epoch milliseconds as text and is parsed with Long.parseLong. An empty
            // value shows nothing.
            if (!StringUtil.isEmpty(time))
                tv_time.setText(TimeUtil.formatTime(Long.parseLong(time)));
            else
                tv_time.setText("");

            String flags = allRecommentModels.get(position).getFlags();
            // With empty flags, the VIP and video icons keep whatever visibility the reused view
            // had.
            if (!StringUtil.isEmpty(flags)) {
                if (BinaryUtils.isKindOne(flags))
                    vipView.setVisibility(View.VISIBLE);
                else
                    vipView.setVisibility(View.GONE);
                if (BinaryUtils.isFlagSet(flags)) {
                    videoView.setVisibility(View.VISIBLE);
                } else
                    videoView.setVisibility(View.GONE);
            }
            img_pic.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // The tag holds the avatar URL of this position before the image is requested.
            // moca_logo is shown as the placeholder.
            img_pic.setTag(allRecommentModels.get(position).getAvatar());
            asyncImageLoader.displayIfVisible(allRecommentModels.get(position).getAvatar(), img_pic,
                    R.drawable.moca_logo);

            return cardView;
        }
    }

    /**
     * Requires view, mScreenWidth and userMediator to be set, which onViewCreated does beforehand.
     */
    private void initSwipeView() {
        viewAdapter = new ViewAdapter(mActivity);

        mCardStack = (CardStackView) view.findViewById(R.id.mCardStack);
        fm_contant = (FrameLayout) view.findViewById(R.id.fm_contant);
        ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
        bt_img = (ImageView) view.findViewById(R.id.bt_img);
        // Loading image is square at four fifths of the screen width: 1080 px gives 864 by 864.
        int width = (int) (4.0F * mScreenWidth / 5.0F);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(width, width);
        bt_img.setLayoutParams(params1);
        iv_my_pic = (ImageView) view.findViewById(R.id.iv_my_pic);
        // The user's own avatar is shown only when a current user exists.
        if (userMediator.getCurrentUser() != null)
            ImageManager.getInstance().displayImageAt(
                    ImageUrlUtil.getHeadAvatarUrl(userMediator.getCurrentUser().getUid(), userMediator
                            .getCurrentUser().getAvatar()), iv_my_pic, R.drawable.avatar_default);
        ll_empty.setOnClickListener(this);

        ImageView pre = (ImageView) view.findViewById(R.id.iv_left);
        ImageView next = (ImageView) view.findViewById(R.id.iv_right);
        flowerImg = (ImageView) view.findViewById(R.id.img_middle);
        flowerCountText = (TextView) view.findViewById(R.id.flowerCountText);
        pre.setOnClickListener(this);
        next.setOnClickListener(this);
        flowerImg.setOnClickListener(this);

        mCardStack.setCardStackListener(new CardStackView.CardStackListener() {
            @Override
            public void onUpdateProgress(boolean fromLeft, float scrollProgressPercent, View views) {
                if (views != null) {
                    ((CardItemView) views).onUpdateProgress(fromLeft, scrollProgressPercent, views);
                }
            }

            @Override
            public void onChoiceMade(boolean choice, View views) {
                ((CardItemView) views).onChoiceMade(choice, views);
                RecommentModel model = ((CardItemView) views).getRecommentModelItem();
                viewAdapter.notifyDataSetChanged();
                dataMap.put(TimeUtil.currentTime(), model.getUid());
                MainApplication.recommendChanged = true;
                if (choice) {
                    saveLikeOrDislike(model.getUid(), choice);
                } else {
                    saveLikeOrDislike(model.getUid(), choice);
                }
            }

            @Override
            public void onCancelled(View views) {
                if (views != null) {
                    ((CardItemView) views).onCancelled(views);
                }
            }

            @Override
            public void onAdapterAboutToEmpty(int itemsLeft) {
                onLoadMore();
            }

            @Override
            public void onClickView(View views) {
                if (views != null) {
                    RecommentModel model = ((CardItemView) views).getRecommentModelItem();
                    Intent intent = new Intent(mActivity, PhotoProfileActivity.class);
                    intent.putExtra("recommentModel", model);
                    // Request code 2 is what onActivityResult checks for the profile's like,
                    // dislike or flower result.
                    startActivityForResult(intent, 2);
                }
            }
        });
    }

    /**
     * The photo profile's like or dislike (result 1002, "islike" 1 or 2) swipes the card the same way;
     * its say-hi or flower (result 1003) does what the middle flower button does.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == 1002) {
            // A missing "islike" extra reads as 0 and so counts as a dislike.
            setLikeOrDisLike(data.getIntExtra("islike", 0) == 1);
        } else if (requestCode == 2 && resultCode == 1003) {
            onSendFlowerAndStartTalk();
        }
    }

    static void makeToast(Context ctx, String s) {
        Toast.makeText(ctx, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * With GPS off, only the GPS dialog appears and nothing is fetched. Otherwise the cards are
     * hidden behind the loading view while the next page loads.
     */
    public void onLoadMore() {

        if (!GpsUtil.isGpsEnabled(getActivity())) {
            ProgressDialogHelper.dismiss();
            MyTipsDialog.showGpsTipsDialog(getActivity());
        } else {
            showEmptyViewAndStartRotate();
            startRecomentThread(RecommendationFragment.LOADING_MORE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.ll_empty:
            // Tapping the empty panel retries a full REFRESH.
            startRecomentThread(REFRESH);
            break;
        case R.id.iv_left:
            left();
            break;
        case R.id.img_middle:
            onMiddleClick();
            break;
        case R.id.iv_right:
            right();
            break;
        default:
            break;
        }
    }

    private void onMiddleClick() {
        onSendFlowerAndStartTalk();
    }

    /**
     * A count of 0 switches to the empty flower image; TipsUtils renders the number.
     */
    public void updateFlowerCount(int count) {
        TipsUtils.showFlowerCountView(count, flowerCountText);
        if (count == 0)
            flowerImg.setImageResource(R.drawable.chat_flower_btn_none);
        else
            flowerImg.setImageResource(R.drawable.chat_flower_btn);
    }

    private void right() {
        // Ignored while no cards are loaded; left behaves the same way.
        if (allRecommentModels != null && allRecommentModels.size() > 0)
            mCardStack.selectRight();
    }

    private void saveLikeOrDislike(String uid, boolean islike) {

        if (islike)
            tempLikeList.add(uid);
        else
            tempDislikeList.add(uid);
        // Uploads once either buffer holds 21 or more uids.
        if (tempLikeList.size() > 20 || tempDislikeList.size() > 20) {
            saveDataToServer();
        }
    }

    /**
     * Moves buffered choices into the pending lists and uploads them on the executor. The pending
     * lists are copied for the upload and cleared. After a failure the copied choices are put
     * back and go out with the next upload.
     */
    public void saveDataToServer() {
        if (tempDislikeList != null && tempDislikeList.size() > 0) {
            dislikeList.addAll(tempDislikeList);
            tempDislikeList.clear();
        }
        if (tempLikeList != null && tempLikeList.size() > 0) {
            likeList.addAll(tempLikeList);
            tempLikeList.clear();
        }

        if (likeList.size() > 0 || dislikeList.size() > 0) {
            // Copies are taken on the calling thread, so the executor never touches the shared
            // lists. The restore after a failure is posted to mHandler, so the re-adds happen on
            // the handler's thread.
            final List<String> likes = new ArrayList<String>(likeList);
            final List<String> dislikes = new ArrayList<String>(dislikeList);
            likeList.clear();
            dislikeList.clear();
            // 如果点超过20, 上传
            MainApplication.getExecutor().submit(new Runnable() {
                public void run() {
                    try {
                        System.out.println("devlog-------开启上传线程 超过20------------likeList-----" + likes.size() + "dislikeList ="
                                + dislikes.size());
                        recommentMediator.gradePhotos(userMediator.getCurrentUserId(), likes, dislikes);
                    } catch (MCException e) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                likeList.addAll(likes);
                                dislikeList.addAll(dislikes);
                            }
                        });
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 进入页面断网或中断 like dislike 重复/丢失
     *
     */
    List<String> oldLike = new ArrayList<String>();
    List<String> oldDislike = new ArrayList<String>();

    @Override
    public void onPause() {
        super.onPause();
        // Flushes dataMap into RecommendCache, the same way startRecomentThread does.
        if (dataMap != null && !dataMap.isEmpty()) {
            if (RecommendCache.addRecommended(userMediator.getCurrentUserId(), dataMap)) {
                dataMap.clear();
            }
        }
        // A stored record holds JSON arrays of uids from an earlier failed upload. It is parsed
        // into lists with Gson and deleted, and its contents are sent again together with the
        // current buffers.
        RecommendItem item = recommentMediator.getRecommendRecord(userMediator.getCurrentUserId());
        if (item != null) {
            oldLike = gson.fromJson(item.getLikes(), new TypeToken<List<String>>() {
            }.getType());
            oldDislike = gson.fromJson(item.getDislikes(), new TypeToken<List<String>>() {
            }.getType());
            recommentMediator.deleteRecommendRecord(userMediator.getCurrentUserId());
        }

        oldLike.addAll(tempLikeList);
        oldDislike.addAll(tempDislikeList);
        tempLikeList.clear();
        tempDislikeList.clear();
        if (oldDislike.size() > 0 || oldLike.size() > 0) {
            final List<String> likes = new ArrayList<String>(oldLike);
            final List<String> dislikes = new ArrayList<String>(oldDislike);
            oldLike.clear();
            oldDislike.clear();
            MainApplication.getExecutor().submit(new Runnable() {
                public void run() {
                    try {
                        recommentMediator.gradePhotos(userMediator.getCurrentUserId(), likes, dislikes);
                    } catch (MCException e) {
                        // When the upload fails, the choices are stored again through
                        // mergeRecommend for the next onPause.
                        recommentMediator.mergeRecommend(userMediator.getCurrentUserId(), likes, dislikes);
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    private void left() {
        if (allRecommentModels != null && allRecommentModels.size() > 0)
            mCardStack.selectLeft();
    }

    @Override
    public void onLocationGetCallBack(boolean success, LocationInfo location) {
        if (success) {
            mapLocMediator.removeListener(this);
            startRecomentThread(REFRESH);
        }
    }

    /**
     * @Description:发送消息成功时调用
     */
    private void startNewActivity(FlowerMsg msg) {
        // Opens the chat with mSendModel. A non-null msg marks the chat as started by a flower; a
        // null one marks a normal chat and adds FLAG_ACTIVITY_NEW_TASK. isVideo is 1 when the
        // model has a non-empty video value.
        if (mSendModel != null) {
            RecommentModel model = mSendModel;

            if (!TextUtils.isEmpty(model.getUid()) && model != null) {
                Intent intent = new Intent(mActivity, ChattingActivity.class);
                int isVideo = !StringUtil.isEmpty(model.getVideo()) ? 1 : 0;
                ChatUserBean userBean = new ChatUserBean(model.getHxId(), model.getUid(), model.getNick(),
                        model.getAvatar(), isVideo, VIPLevel.NOTVIP, false);
                if (msg != null) {// 是否是发消息过来
                    userBean.setChatFrom(ChatUserBean.CHAT_FROM_FLOWER);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    userBean.setChatFrom(ChatUserBean.CHAT_FROM_NORMAL);
                }
                userBean.setFlowerMsg(msg);
                intent.putExtra("KEY_CHATUSER", userBean);
                startActivity(intent);
            }
        }
    }

    /**
     * 发送打招呼 task
     */
    public class SendSayHiTask implements Runnable {
        @Override
        public void run() {
            // Runs on the shared executor. It enters the chat, builds a flower message and sends
            // it, and the result goes to mHandler as MSG_SAY_HI_SENT. arg1 stays 0 on success, and
            // an MCException puts its code in arg1 with no obj.
            Message msg = new Message();
            msg.what = MSG_SAY_HI_SENT;
            msg.arg1 = 0;
            try {
                int isVideo = StringUtil.isEmpty(mSendModel.getVideo()) ? 0 : 1;
                ChatUserBean userBean = new ChatUserBean(mSendModel.getHxId(), mSendModel.getUid(), mSendModel.getNick(),
                        mSendModel.getAvatar(), isVideo, VIPLevel.NOTVIP, false);
                chatMediator.enterChatting(userBean);
                // 生成消息
                FlowerMsg flowerMsg = chatMediator.createFlowerMsg(1);
                // 发送消息
                msg.obj = chatMediator.sendFlower(flowerMsg, "0");
            } catch (MCException e) {
                msg.arg1 = e.getCode();
            }
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the location listener, which GetRecommentThread may have registered when no
        // location was available.
        if (mapLocMediator != null) {
            mapLocMediator.removeListener(this);
        }
    }
}
