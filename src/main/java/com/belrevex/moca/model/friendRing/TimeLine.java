/*
 * Holds one set of timeline data: a list of TLDynamic entries, a group's activity list, the user
 * and group it belongs to, a ShowType naming the kind of view, and the isLoad and isNext values.
 * Every member is an independent field with plain accessors. Which lists are filled therefore
 * depends on whoever builds the object. No list is created here, so each starts null.
 */
package com.belrevex.moca.model.friendRing;

import com.belrevex.moca.model.group.GroupActivityInfo;
import com.belrevex.moca.model.group.GroupInfo;

import java.util.List;

public class TimeLine  {
    /**
     * There are four display kinds, and nothing here checks that the list matching the chosen kind
     * has been filled.
     */
    public enum ShowType {
        SELF, OTHERS, RINGS, GROUP
    }
    
    private boolean isLoad;

    public boolean isLoad() {
		return isLoad;
	}

	public void setLoad(boolean isLoad) {
		this.isLoad = isLoad;
	}

	private List<TLDynamic> dynamicList;

    /***
     * 群个人动态信息
     */
    private TLUserInfo userInfo;
    /***
     * 群动态
     */
    private List<GroupActivityInfo> groupDynamicList;
    
    private ShowType showType;
    
    private GroupInfo groupInfo;
    
    public GroupInfo getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(GroupInfo groupInfo) {
		this.groupInfo = groupInfo;
	}

	/**
	 * Kept as a raw int, with no enum or range check.
	 */
	private int isNext;
	
	public int getIsNext() {
		return isNext;
	}

	public void setIsNext(int isNext) {
		this.isNext = isNext;
	}

	public List<GroupActivityInfo> getGroupDynamicList() {
		return groupDynamicList;
	}

	public void setGroupDynamicList(List<GroupActivityInfo> groupDynamicList) {
		this.groupDynamicList = groupDynamicList;
	}

	public TLUserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(TLUserInfo userInfo) {
		this.userInfo = userInfo;
	}

    public List<TLDynamic> getDynamicList() {
        return dynamicList;
    }

    public void setDynamicList(List<TLDynamic> dynamicList) {
        this.dynamicList = dynamicList;
    }

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
