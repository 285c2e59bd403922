/*
 * Holds one page of followed users with the follow total; RelationPresenter adds the dataList rows
 * and shows favCount as the count whenever it is not empty.
 */
package com.belrevex.moca.view.setting.friends;

import com.belrevex.moca.model.Person;
import java.io.Serializable;
import java.util.List;

/**
 * One page of followed users and the total count.
 */
public class FavouriteBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String favCount;
    private List<Person> dataList;

    public String getFavCount() {
        return favCount;
    }

    public void setFavCount(String favCount) {
        this.favCount = favCount;
    }

    public List<Person> getDataList() {
        return dataList;
    }

    public void setDataList(List<Person> dataList) {
        this.dataList = dataList;
    }
}
