package com.belrevex.moca.view.setting.friends;

import com.belrevex.moca.model.group.GroupInfo;
import java.io.Serializable;
import java.util.List;

/**
 * One page of followed groups and the total count.
 */
public class FavouriteGroupBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Total of followed groups, kept as text and separate from the size of this page.
     */
    private String count;
    private List<GroupInfo> dataList;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<GroupInfo> getDataList() {
        return dataList;
    }

    public void setDataList(List<GroupInfo> dataList) {
        this.dataList = dataList;
    }
}
