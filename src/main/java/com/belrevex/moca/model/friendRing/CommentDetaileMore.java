package com.belrevex.moca.model.friendRing;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A further page of comment threads of a dynamic, read by Gson. Each inner list is one thread.
 */
public class CommentDetaileMore {
    private List<List<TLComment>> list;

    public List<List<TLComment>> getList() {
        return list;
    }

    public void setList(List<List<TLComment>> list) {
        this.list = list;
    }

    @SerializedName(value = "is_Load", alternate = {"is_load"})
    private int is_Load;

    /** Set from is_Load after parsing: more pages can be fetched. */
    private transient boolean local;

    public int getIs_Load() {
        return is_Load;
    }

    public void setIs_Load(int is_Load) {
        this.is_Load = is_Load;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }
}
