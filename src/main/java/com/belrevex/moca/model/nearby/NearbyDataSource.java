package com.belrevex.moca.model.nearby;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ValueHolder;
import com.belrevex.moca.model.cache.CacheKeys;

import java.util.List;

public interface NearbyDataSource {


  public NearbyGroupList getNearbyGroups(String uid) throws MCException;


  public NearbyGroupList getNearbyGroupsAt(String uid, double longitude, double latitude, int isRefresh, int page, String name) throws MCException;

  public NearbyPeaple getNearbyPerson(String uid, String latitude, String longitude, String tid) throws MCException;

  public NearbyUserList getNearbyUsers(String plain_uid, double mlatitude, double mlongitude, int isRefresh, int start, int page, String wxid, int seach_type) throws MCException;

  public List<NearbyPeaple> getNearbyPeopleInArea(float bottomY, float topY, float leftX, float rightX, String uid, int sex, int isRefresh) throws MCException;

  public List<NearbyGroup> getGroupsByCategory(ValueHolder page, String code, String uid) throws MCException;

  public List<NearbyPeaple> getNearbyPeopleAt(String uid, double longitude, double latitude, int sex, int start, int page) throws MCException;

  public List<NearbyPeaple> getNearbyPeopleByPage(String uid, int page) throws MCException;

  public void setCache(CacheKeys key);

  public NearbyUserList getNearbyUserPage(String uid, int page) throws MCException;
}
