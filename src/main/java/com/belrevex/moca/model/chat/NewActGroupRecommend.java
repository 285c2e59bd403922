package com.belrevex.moca.model.chat;

/**
 * A pushed group-activity recommendation ("act_recommend" of the pushed JSON, read by Gson).
 */
public class NewActGroupRecommend {
    private String act_name;

    public String getAct_name() {
        return act_name;
    }

    public void setAct_name(String act_name) {
        this.act_name = act_name;
    }
}
