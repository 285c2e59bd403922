/*
 * Holds the data for a ranking header: three user entries, each a uid, a nickname and a flower
 * count under the prefixes rf_, rs_ and rt_, plus avatars named first, second and third, and two
 * int fields. Every member is a plain getter or setter, so the object does no checking or
 * deriving, and whoever fills it decides which avatar goes with which prefix. Implementing
 * Serializable means every field must be serializable too, which holds since all are String or
 * int.
 */
package com.belrevex.moca.model.rank;

import java.io.Serializable;

public class RankHeadInfo implements Serializable {

    /**
     * Four public int constants with distinct values; nothing in this class reads them, so
     * changing one changes only what callers compare against.
     */
    public static final int RANK_HEAD_LOCAL = 18;

    public static final int RANK_HEAD_WEALTH = 21;

    public static final int RANK_HEAD_CHARM = 324;

    public static final int RANK_HEAD_WORLD = 306;

    /**
     * String fields stay null and int fields stay 0 until a setter runs, so readers must handle
     * null for any entry that was never filled.
     */
    private String rs_uid;
    private String rf_uid;
    private String rt_uid;
    /**
     * No range check on either int; any value a caller sets is kept as is.
     */
    private int rank_front_three;
    private int rank_tips;
    private String rank_second_avatar;
    private String rs_nickname;
    /**
     * Flower counts are kept as String, so any sum or comparison needs parsing first, and a
     * non-numeric value fails there, not here.
     */
    private String rs_flower_num;
    private String rank_first_avatar;
    private String rf_nickname;
    private String rf_flower_num;
    private String rank_third_avatar;
    private String rt_nickname;
    private String rt_flower_num;

    public String getRs_uid() {
        return rs_uid;
    }

    public void setRs_uid(String rs_uid) {
        this.rs_uid = rs_uid;
    }

    public String getRf_uid() {
        return rf_uid;
    }

    public void setRf_uid(String rf_uid) {
        this.rf_uid = rf_uid;
    }

    public String getRt_uid() {
        return rt_uid;
    }

    public void setRt_uid(String rt_uid) {
        this.rt_uid = rt_uid;
    }

    public int getRank_front_three() {
        return rank_front_three;
    }

    public void setRank_front_three(int rank_front_three) {
        this.rank_front_three = rank_front_three;
    }

    public int getRank_tips() {
        return rank_tips;
    }

    public void setRank_tips(int rank_tips) {
        this.rank_tips = rank_tips;
    }

    public String getRank_second_avatar() {
        return rank_second_avatar;
    }

    public void setRank_second_avatar(String rank_second_avatar) {
        this.rank_second_avatar = rank_second_avatar;
    }

    public String getRs_nickname() {
        return rs_nickname;
    }

    public void setRs_nickname(String rs_nickname) {
        this.rs_nickname = rs_nickname;
    }

    public String getRs_flower_num() {
        return rs_flower_num;
    }

    public void setRs_flower_num(String rs_flower_num) {
        this.rs_flower_num = rs_flower_num;
    }

    public String getRank_first_avatar() {
        return rank_first_avatar;
    }

    public void setRank_first_avatar(String rank_first_avatar) {
        this.rank_first_avatar = rank_first_avatar;
    }

    public String getRf_nickname() {
        return rf_nickname;
    }

    public void setRf_nickname(String rf_nickname) {
        this.rf_nickname = rf_nickname;
    }

    public String getRf_flower_num() {
        return rf_flower_num;
    }

    public void setRf_flower_num(String rf_flower_num) {
        this.rf_flower_num = rf_flower_num;
    }

    public String getRank_third_avatar() {
        return rank_third_avatar;
    }

    public void setRank_third_avatar(String rank_third_avatar) {
        this.rank_third_avatar = rank_third_avatar;
    }

    public String getRt_nickname() {
        return rt_nickname;
    }

    public void setRt_nickname(String rt_nickname) {
        this.rt_nickname = rt_nickname;
    }

    public String getRt_flower_num() {
        return rt_flower_num;
    }

    public void setRt_flower_num(String rt_flower_num) {
        this.rt_flower_num = rt_flower_num;
    }

}
