/*
 * A Person subtype that adds location, distance, activity and content counts, visitor and fans
 * lists, and last-login data. The fields are plain storage: setters store values as given, and
 * getters return the same references with no copying or validation.
 */
package com.belrevex.moca.model.nearby;

import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.ProfileInfo;

import java.util.ArrayList;
import java.util.Arrays;

public class NearbyPeaple extends Person {
  private String latitude;
  private String longitude;
  /**
   * distance and distanceStr are set independently, so nothing keeps the text form in step with
   * the number.
   */
  private int distance;
  private String distanceStr;
  private int dynamicType;
  /**
   * dynamicFiles and dynamicFileType are separate arrays, and nothing in this class ties their
   * lengths together.
   */
  private String[] dynamicFiles;
  private int[] dynamicFileType;
  private ArrayList<ProfileInfo> visitors;
  private String lastLoginTime;
  private String seat;
  private String activity;
  private int activityCount;
  private int dynamicCount;
  private int groupCount;
  private ArrayList<FansBoard> fans_board;

  @Override
  public String toString() {
    // The arrays go through Arrays.toString so their elements print rather than array identities.
    // Only this class's own fields appear; the fields inherited from Person are not printed.
    return "NearbyPeaple [latitude=" + latitude + ", longitude=" + longitude + ", distance=" + distance + ", distanceStr=" + distanceStr + ", dynamicType=" + dynamicType + ", dynamicFiles=" + Arrays.toString(dynamicFiles) + ", dynamicFileType=" + Arrays.toString(dynamicFileType) + ", visitors=" + visitors + ", lastLoginTime=" + lastLoginTime + ", seat=" + seat + ", activity=" + activity + ", activityCount=" + activityCount + ", dynamicCount=" + dynamicCount + ", groupCount=" + groupCount + ", fans_board=" + fans_board + "]";
  }

  public ArrayList<FansBoard> getFans_board() {
    // The returned list is the stored instance, so changes made by a caller show up in this
    // object.
    return fans_board;
  }

  public void setFans_board(ArrayList<FansBoard> fans_board) {
    this.fans_board = fans_board;
  }

  public int getActivityCount() {
    return activityCount;
  }

  public void setActivityCount(int activityCount) {
    this.activityCount = activityCount;
  }

  public int getDynamicCount() {
    return dynamicCount;
  }

  public void setDynamicCount(int dynamicCount) {
    this.dynamicCount = dynamicCount;
  }

  public int getGroupCount() {
    return groupCount;
  }

  public void setGroupCount(int groupCount) {
    this.groupCount = groupCount;
  }

  public String getActivity() {
    return activity;
  }

  public void setActivity(String activity) {
    this.activity = activity;
  }

  public String getSeat() {
    return seat;
  }

  public void setSeat(String seat) {
    this.seat = seat;
  }

  public ArrayList<ProfileInfo> getVisitors() {
    // Returns the stored list itself, not a copy.
    return visitors;
  }

  public void setVisitors(ArrayList<ProfileInfo> visitors) {
    this.visitors = visitors;
  }

  public String[] getDynamicFiles() {

    // Returns the stored array itself, so writes into it change this object's data.
    return dynamicFiles;
  }

  public void setDynamicFiles(String[] dynamicFiles) {
    this.dynamicFiles = dynamicFiles;
  }

  public int[] getDynamicFileType() {
    return dynamicFileType;
  }

  public void setDynamicFileType(int[] dynamicFileType) {
    this.dynamicFileType = dynamicFileType;
  }

  public int getDynamicType() {
    return dynamicType;
  }

  public void setDynamicType(int dynamicType) {
    this.dynamicType = dynamicType;
  }

  public int getDistance() {
    return distance;
  }

  public void setDistance(int distance) {
    this.distance = distance;
  }

  public String getDistanceStr() {
    return distanceStr;
  }

  public void setDistanceStr(String distanceStr) {
    this.distanceStr = distanceStr;
  }

  public String getLatitude() {
    return latitude;
  }

  public void setLatitude(String latitude) {
    this.latitude = latitude;
  }

  public String getLongitude() {
    return longitude;
  }

  public void setLongitude(String longitude) {
    this.longitude = longitude;
  }

  public String getLastLoginTime() {
    return lastLoginTime;
  }

  public void setLastLoginTime(String lastLoginTime) {
    this.lastLoginTime = lastLoginTime;
  }
}
