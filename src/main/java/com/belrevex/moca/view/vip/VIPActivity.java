/*
 * Shows the signed-in user's VIP status (avatar, nickname, VIP mark and expiry date) above a fixed
 * grid of five benefit tiles and a recharge link. onCreate looks up the UserMediator and builds
 * the grid. Each onResume binds the user with an empty expiry, which leaves the expiry line as it
 * was, then initVIP starts a background thread that calls refreshVipExpireTime. The thread posts
 * the result to mHandler, which runs bindData again with the date or shows the error as a toast.
 * mUserMediator is shared by all these steps and must be set before the first bind.
 */
package com.belrevex.moca.view.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.base.NoRunwayAbstractActivity;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.common.FullHeightGridView;
import com.belrevex.moca.view.setting.BuyFlowersActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VIPActivity extends NoRunwayAbstractActivity {
    @SuppressWarnings("unused")
    private final static String TAG = "VIPActivity";

    private ImageView avatarImageView;
    private TextView nicknameTextView;
    private ImageView vipImageView;
    private TextView vipTimeTextView;
    private FullHeightGridView girdView;

    private UserMediator mUserMediator;

    private Context context = this;

    /**
     * Parallel to drawables: entry i of each array forms tile i. The loop runs over infos.length,
     * so drawables needs at least as many entries.
     */
    private String[] infos = {"每充值10元\n赠送1个月VIP",
                                        "可查看\n视频认证",
                                        "获取VIP\n有专属标识",
                                        "不需等待回复\n直接聊天",
                                        "可以在群内\n发图片和视频"
    };
    private int[] drawables = {
            R.drawable.vip_recharge_icon,
            R.drawable.vip_checkvideo_icon,
            R.drawable.vip_mark_icon,
            R.drawable.no_replay_bg,
            R.drawable.ic_group_chatting,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_activity);

        initValues();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindData("");
        initVIP();
    }

    private void initValues() {
        // Looked up by name from the MediatorManager singleton; the cast requires that name to map
        // to a UserMediator.
        mUserMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
        if (mUserMediator.getCurrentUser() == null) {
        }
    }

    //初始化控件
    private void initViews() {
        avatarImageView = (ImageView) findViewById(R.id.avatorImageView);
        nicknameTextView = (TextView) findViewById(R.id.nicknameTextView);
        vipImageView = (ImageView) findViewById(R.id.vipImageView);
        vipTimeTextView = (TextView) findViewById(R.id.viptimeTextView);
        girdView = (FullHeightGridView) findViewById(R.id.grid_view);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Starts the scroll position at the top.
        scrollView.smoothScrollTo(0, 0);

        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < infos.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", drawables[i]);// 添加图像资源的ID
            map.put("ItemText", infos[i]);// 按序号做ItemText
            list.add(map);
        }

        // The from and to arrays pair ItemImage with R.id.image and ItemText with R.id.text by
        // position.
        SimpleAdapter saItem = new SimpleAdapter(
                this,
                list,//数据源
                R.layout.panel_gridview_vip_info,//布局
                new String[]{"ItemImage", "ItemText"},

                new int[]{R.id.image, R.id.text});

        girdView.setAdapter(saItem);
        // The tiles are for display only and do not react to touches.
        girdView.setEnabled(false);
    }

    //绑定数据
    private void bindData(String expireTime) {
        // Nothing is bound when no user is signed in.
        User currentUser = mUserMediator.getCurrentUser();
        if(currentUser != null){

            String avatarUrl = ImageUrlUtil.getHeadAvatarUrl(currentUser.getUid(), currentUser.getAvatar());
            ImageManager.getInstance().displayImageAt(avatarUrl, avatarImageView, R.drawable.avatar_default);
            nicknameTextView.setText(ExpressionUtil.getExpressionString(context, currentUser.getNickName(),false));

            VIPShowUtils.showVipMarkBySelf(currentUser.getVipLevel(), vipImageView);

            // For a VIP the expiry line changes only when a non-empty time arrives; the empty
            // string passed from onResume leaves its earlier visibility and text.
            if(currentUser.getVipLevel() == VIPLevel.VIP){
                if(expireTime == null || (expireTime != null && expireTime.equals(""))){
                }else{
                    vipTimeTextView.setVisibility(View.VISIBLE);
                    // Only the text before the first space is shown; a value with no space is
                    // shown whole.
                    vipTimeTextView.setText("您的VIP到期时间为："+expireTime.split(" ")[0]);
                }
            }else{
                vipTimeTextView.setVisibility(View.GONE);
            }
        }

    }


    private void initVIP(){
        // Runs the refresh off the main thread; each resume starts a new thread, and results come
        // back only through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String expireTime = mUserMediator.refreshVipExpireTime();
                    // Message what 0 carries the expiry string; what 1 carries the exception
                    // message.
                    mHandler.sendMessage(mHandler.obtainMessage(0, expireTime));
                } catch (MCException e) {
                    mHandler.sendMessage(mHandler.obtainMessage(1, e.getMessage()));
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //充值点击事件触发
    public void onClickRecharge(View v) {
        startActivity(new Intent(this, BuyFlowersActivity.class));
    }

    //返回
    public void onClickBack(View v) {
        onBackPressed();
    }

    /**
     * Created on the main thread and bound to its looper, so bindData and the toast run where
     * views may be touched.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    bindData((String) msg.obj);
                    break;
                case 1:{
                    // The toast needs a String message; other objects are ignored.
                    if(msg.obj instanceof String)
                        ToastUtil.showToast(msg.obj.toString() ,context);
                }
                default:
                    break;
            }

        }
    };
}
