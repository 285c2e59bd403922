/*
 * Builds a full-screen bottom popup of actions for a group-chat member and reports the chosen
 * action to a listener. The constructor inflates the layout once and registers this object as the
 * click handler of every action button. showPopupWindow creates the PopupWindow on first use,
 * stores the caller's extra arguments, and shows or hides buttons by the viewer's role. onClick
 * turns the pressed button into a ButtonType constant, forwards it with the stored arguments, and
 * then dismisses the popup. A listener must be set with setClickListener beforehand, or presses do
 * nothing and the window stays open.
 */
package com.belrevex.moca.view.chat;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.IntDef;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;

/**
 * 群聊中长按
 */
public class GroupChatPopupWindow<T> implements View.OnClickListener {
    private Button button_Check_Info;
    private Button button_To_Chat;

    private Button button_Report = null;
    private Button button_Cancel = null;

    private Button button_Kick_Out = null;
    private Button button_kicked_And_Report = null;
    private Button button_target_send_flower = null;

    /**
     * This is typed as T but cast to Context in the constructor, so a T that is not a Context
     * fails there with ClassCastException.
     */
    private T context;
    private View parentView;
    private LinearLayout mLinearLayout;
    private PopupWindow mPopupWindow;
    private LinearLayout linearLayout_rootLayout;

    /**
     * These are the roles of the viewing user; showPopupWindow uses them to decide which actions
     * are offered.
     */
    public static final int JOB_MEMBER = 100;
    public static final int JOB_CONTROL = 200;
    public static final int JOB_OWNER = 300;


    /**
     * These are the arguments from the latest showPopupWindow call. They are passed unchanged to
     * every click callback until the next show replaces them.
     */
    private Object[] obj;
    /**
     * 选项
     */
    public static final int BUTTON_CHECK_INFO = 0;
    public static final int BUTTON_TO_CHAT = 1;
    public static final int BUTTON_REPORT = 2;
    public static final int BUTTON_KICK_OUT = 3;
    public static final int BUTTON_KICKED_AND_REPORT = 4;
    public static final int BUTTON_CANCEL = 5;
    public static final int BUTTON_TARGET_SEND_FLOWER = 6;

    /**
     * These are lint-level restrictions, so the buttonType and jobType parameters are checked
     * against these constants.
     */
    @IntDef(value = {
            BUTTON_CHECK_INFO,
            BUTTON_TO_CHAT,
            BUTTON_REPORT,
            BUTTON_KICK_OUT,
            BUTTON_KICKED_AND_REPORT,
            BUTTON_CANCEL,
            BUTTON_TARGET_SEND_FLOWER,
    })
    public @interface ButtonType {
    }

    @IntDef(value = {
            JOB_OWNER,
            JOB_MEMBER,
            JOB_CONTROL,
    })
    public @interface JobType {
    }
    private GroupChatEventClickListener groupChatEventClickListener;

    @Override
    public void onClick(View v) {
        // Without a listener the click is ignored entirely, including the dismissal below.
        if (groupChatEventClickListener != null) {
            // The clicked view is compared against the buttons found in the constructor to pick
            // the constant.
            if (button_Check_Info.equals(v)) {
                groupChatEventClickListener.onGroupClick(v, BUTTON_CHECK_INFO, obj);
            } else if (button_To_Chat.equals(v)) {
                groupChatEventClickListener.onGroupClick(v, BUTTON_TO_CHAT, obj);
            } else if (button_Report.equals(v)) {
                groupChatEventClickListener.onGroupClick(v, BUTTON_REPORT, obj);
            } else if (button_Kick_Out.equals(v)) {
                groupChatEventClickListener.onGroupClick(v, BUTTON_KICK_OUT, obj);
            } else if (button_kicked_And_Report.equals(v)) {
                groupChatEventClickListener.onGroupClick(v, BUTTON_KICKED_AND_REPORT, obj);
            } else if (button_Cancel.equals(v)) {
                groupChatEventClickListener.onGroupClick(v, BUTTON_CANCEL, obj);
            } else if (linearLayout_rootLayout.equals(v)) {
            } else if (button_target_send_flower.equals(v)) {
                groupChatEventClickListener.onGroupClick(v, BUTTON_TARGET_SEND_FLOWER, obj);
            }
            // Once a listener is set, every click that reaches this method closes the popup,
            // whichever branch it took.
            removePopupWindow();
        }
    }

    public interface GroupChatEventClickListener {
        /**
         * obj is the array stored by the latest showPopupWindow call.
         */
        void onGroupClick(View view,  @ButtonType int buttonType, Object... obj);
    }

    public GroupChatPopupWindow(@NonNull T context, View parentView) {
        this.context = context;
        this.parentView = parentView;

        // The layout is inflated with no parent; showPopupWindow later wraps it as the popup's
        // content view.
        LayoutInflater mLayoutInflater = (LayoutInflater) ((Context) context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLinearLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.group_chat_popupwindows_layout, null);

        button_Check_Info = (Button) mLinearLayout.findViewById(R.id.button_check_info);
        button_Check_Info.setOnClickListener(this);

        button_To_Chat = (Button) mLinearLayout.findViewById(R.id.button_to_chat);
        button_To_Chat.setOnClickListener(this);


        button_Report = (Button) mLinearLayout.findViewById(R.id.button_report);
        button_Report.setOnClickListener(this);


        button_Kick_Out = (Button) mLinearLayout.findViewById(R.id.button_kick_out);
        button_Kick_Out.setOnClickListener(this);

        button_kicked_And_Report = (Button) mLinearLayout.findViewById(R.id.button_kicked_and_report);
        button_kicked_And_Report.setOnClickListener(this);

        button_Cancel = (Button) mLinearLayout.findViewById(R.id.button_cancel);
        button_Cancel.setOnClickListener(this);

        button_target_send_flower = (Button) mLinearLayout.findViewById(R.id.button_target_send_flower);
        button_target_send_flower.setOnClickListener(this);

        linearLayout_rootLayout = (LinearLayout) mLinearLayout.findViewById(R.id.linearLayout_rootLayout);
        // The root container is not given this object as its listener, so touches on it do not
        // reach onClick.
        linearLayout_rootLayout.setOnClickListener(null);
    }

    public void setClickListener(@NonNull GroupChatEventClickListener groupChatEventClickListener) {
        this.groupChatEventClickListener = groupChatEventClickListener;
    }

    public void showPopupWindow(View view, @NonNull @JobType int jobType, Object... obj) {
        // A null anchor is only logged: nothing is shown, and obj keeps its previous value.
        if (view == null) {
            LogUtil.error(getClass(), " Exception: view not null  ");
        } else {
            if (mPopupWindow == null) {
                // The window is created on the first show and reused afterwards. It fills the
                // screen and is focusable.
                mPopupWindow = new PopupWindow(mLinearLayout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
            }
            this.obj = obj;
            // A background drawable is set so that outside touches and the back key can dismiss
            // the window.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setFocusable(true);
            mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);

            // Owner and control get the same set: report hidden, with kick and kick-and-report
            // shown. Members get report with the bottom-rounded shape and lose both kick actions.
            // Check info, send flower, chat and cancel are shown for all three roles.
            if (jobType == JOB_OWNER) {
                button_Check_Info.setVisibility(View.VISIBLE);
                button_target_send_flower.setVisibility(View.VISIBLE);
                button_To_Chat.setVisibility(View.VISIBLE);
                button_Report.setVisibility(View.GONE);
                //背景图片的切换
                button_Report.setBackgroundResource(R.drawable.corner_round_rect_center);
                button_Kick_Out.setVisibility(View.VISIBLE);
                button_kicked_And_Report.setVisibility(View.VISIBLE);
                button_Cancel.setVisibility(View.VISIBLE);
            } else if (jobType == JOB_CONTROL) {
                button_Check_Info.setVisibility(View.VISIBLE);
                button_target_send_flower.setVisibility(View.VISIBLE);
                button_To_Chat.setVisibility(View.VISIBLE);
                button_Report.setVisibility(View.GONE);
                button_Kick_Out.setVisibility(View.VISIBLE);
                button_kicked_And_Report.setVisibility(View.VISIBLE);
                button_Cancel.setVisibility(View.VISIBLE);

            } else if (jobType == JOB_MEMBER) {
                button_Check_Info.setVisibility(View.VISIBLE);
                button_target_send_flower.setVisibility(View.VISIBLE);
                button_To_Chat.setVisibility(View.VISIBLE);
                button_Report.setVisibility(View.VISIBLE);
                //背景图片的切换
                button_Report.setBackgroundResource(R.drawable.corner_round_rect_bottom);
                button_Kick_Out.setVisibility(View.GONE);
                button_kicked_And_Report.setVisibility(View.GONE);
                button_Cancel.setVisibility(View.VISIBLE);
            } else {
                // An unknown role is only logged. The buttons keep their visibility from the
                // previous show (or the layout defaults on the first one), and the popup is still
                // shown.
                LogUtil.error(getClass(), " jobType exception ");
            }

            // 显示popuwindow
            mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    public void removePopupWindow() {
        // This does nothing if the popup has never been shown.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }
}
