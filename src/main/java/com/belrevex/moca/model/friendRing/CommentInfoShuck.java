package com.belrevex.moca.model.friendRing;

import java.util.List;

/**
 * Wrapper that lets Gson read a bare comment array as {"data":[...]}.
 */
public class CommentInfoShuck {
    private List<CommentInfo> data;

    public List<CommentInfo> getData() {
        return data;
    }

    public void setData(List<CommentInfo> data) {
        this.data = data;
    }
}
