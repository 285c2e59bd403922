/*
 * Pairs one page of group activities with the total number of activities on the server. The list
 * holds only this page's items, while totalCount counts all of them.
 */
package com.belrevex.moca.model.group;

import java.io.Serializable;
import java.util.List;

/**
 * One page of group activities plus the total count on the server.
 */
public class GroupActivityInfoList implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<GroupActivityInfo> groupActivityList;
    /**
     * This can exceed the list's size when more pages exist. It is 0 when never set.
     */
    private int totalCount;

    public List<GroupActivityInfo> getGroupActivityList() {
        return groupActivityList;
    }

    public void setGroupActivityList(List<GroupActivityInfo> groupActivityList) {
        this.groupActivityList = groupActivityList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
