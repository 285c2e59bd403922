/*
 * Declares the queries for nearby groups and people and a setCache hook for CacheKeys. Each query
 * takes a uid and reports failure through MCException. Results come back either as the
 * NearbyGroupList or NearbyUserList wrappers or as plain lists.
 */
package com.belrevex.moca.model.nearby;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ValueHolder;
import com.belrevex.moca.model.cache.CacheKeys;

import java.util.List;

public interface NearbyDataSource {


  public NearbyGroupList getNearbyGroups(String uid) throws MCException;


  /**
   * The coordinates are doubles here. getNearbyPerson takes them as strings, and
   * getNearbyPeopleInArea takes a float bounding box of max and min latitude and longitude.
   */
  public NearbyGroupList getNearbyGroupsAt(String uid, double lat, double lng, int offset, int limit, String lastDistance) throws MCException;

  public NearbyPeaple getNearbyPerson(String uid, String myUid, String lat, String lng) throws MCException;

  public NearbyUserList getNearbyUsers(String uid, double lat, double lng, int sex, int offset, int limit, String lastDistance, int areaType) throws MCException;

  public List<NearbyPeaple> getNearbyPeopleInArea(float maxLatitude, float maxLongitude, float minLatitude, float minLongitude, String uid, int status, int sex) throws MCException;

  public List<NearbyGroup> getGroupsByCategory(ValueHolder isLoad, String uid, String groupId) throws MCException;

  public List<NearbyPeaple> getNearbyPeopleAt(String uid, double lat, double lng, int sex, int offset, int limit) throws MCException;

  public List<NearbyPeaple> getNearbyPeopleByPage(String uid, int sex) throws MCException;

  /**
   * setCache is the only member that is not a query and declares no checked exception.
   */
  public void setCache(CacheKeys cacheKeys);

  public NearbyUserList getNearbyUserPage(String uid, int sex) throws MCException;
}
