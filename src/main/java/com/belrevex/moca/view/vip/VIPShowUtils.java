/*
 * Maps a VIPLevel to the visibility and icon of an ImageView, in three variants that differ only
 * for levels other than VIP. Each variant shows vip_icon for VIP and changes nothing when either
 * argument is null. For other levels, showVipMark hides the view, showVipMarkBySelf hides it and
 * preloads vip_no_icon, and showVipMarkBySelf_mine keeps it visible with vip_no_icon.
 */
package com.belrevex.moca.view.vip;

import android.view.View;
import android.widget.ImageView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.VIPLevel;

public class VIPShowUtils {

    /**
     * 根据VIP等级显示对应的VIP标识
     * @param vipLevel
     */
    public static void showVipMark(VIPLevel vipLevel ,ImageView vipImageView){
        if(vipLevel == null || vipImageView == null) return;

        switch (vipLevel) {
            case NOTVIP:
                // NOTVIP hides the view but keeps whatever image it already has, unlike
                // VIP_UNAVAILABL, which also swaps in vip_no_icon.
                vipImageView.setVisibility(View.GONE);
                break;
            case VIP_UNAVAILABL:
                vipImageView.setVisibility(View.GONE);
                vipImageView.setImageResource(R.drawable.vip_no_icon);
                break;
            case VIP:
                vipImageView.setVisibility(View.VISIBLE);
                vipImageView.setImageResource(R.drawable.vip_icon);
                break;
            // Any other VIPLevel constant is handled like NOTVIP.
            default:
                vipImageView.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * 根据VIP等级显示对应的VIP标识(非VIP时隐藏标识)
     * @param vipLevel
     */
    public static void showVipMarkBySelf(VIPLevel vipLevel ,ImageView vipImageView){
        if(vipLevel == null || vipImageView == null) return;

        switch (vipLevel) {
            case NOTVIP:
                vipImageView.setVisibility(View.GONE);
                // The image is set even though the view is hidden, so a later visibility change
                // shows vip_no_icon rather than a leftover vip_icon.
                vipImageView.setImageResource(R.drawable.vip_no_icon);
                break;
            case VIP_UNAVAILABL:
                vipImageView.setVisibility(View.GONE);
                vipImageView.setImageResource(R.drawable.vip_no_icon);
                break;
            case VIP:
                vipImageView.setVisibility(View.VISIBLE);
                vipImageView.setImageResource(R.drawable.vip_icon);
                break;
            default:
                vipImageView.setVisibility(View.GONE);
                vipImageView.setImageResource(R.drawable.vip_no_icon);
                break;
        }

    }

    /**
     * 根据VIP等级显示对应的VIP标识(VIP不可用时只显示不可用标识)--我的页面显示
     * @param vipLevel
     */
    public static void showVipMarkBySelf_mine(VIPLevel vipLevel ,ImageView vipImageView){
        if(vipLevel == null || vipImageView == null) return;

        switch (vipLevel) {
            case NOTVIP:
                // In this variant non-VIP levels stay visible, so a mark is always shown.
                vipImageView.setVisibility(View.VISIBLE);
                vipImageView.setImageResource(R.drawable.vip_no_icon);
                break;
            case VIP_UNAVAILABL:
                vipImageView.setVisibility(View.VISIBLE);
                vipImageView.setImageResource(R.drawable.vip_no_icon);
                break;
            case VIP:
                vipImageView.setVisibility(View.VISIBLE);
                vipImageView.setImageResource(R.drawable.vip_icon);
                break;
            // Any other level is treated as not VIP.
            default:
                vipImageView.setVisibility(View.VISIBLE);
                vipImageView.setImageResource(R.drawable.vip_no_icon);
                break;
        }

    }

}
