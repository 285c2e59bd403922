/*
 * Holds shared preference constants: int codes for gender choices (0 to 4) and presence status (1
 * to 4), and the string keys under which settings and tip flags are stored.
 */
package com.belrevex.moca.model.prefs;

public class PrefKeys {
  public static final int genderAll = 0;
  public static final int genderMale = 1;
  public static final int genderFemale = 2;
  public static final int genderUnknown = 3;
  public static final int genderSecret = 4;

  /**
   * Status codes start at 1, so a stored 0 matches none of them.
   */
  public static final int statusOnline = 1;
  public static final int statusAway = 2;
  public static final int statusBusy = 3;
  public static final int statusOffline = 4;

  /**
   * These keys are public and non-final, so any code can reassign them at runtime.
   */
  public static String newMessageNotice = "NEW_MESSAGE_NOTICE";
  public static String nearbyFilterGender = "NEARBY_FILTER_GENDER";
  /** The nearby list's gender filter: the same stored choice as nearbyFilterGender. */
  public static final String NEARBY_GENDER = "NEARBY_FILTER_GENDER";
  /**
   * The nearby list's video-authenticated filter (3 authenticated users only, 4 everybody): the
   * same stored choice as ganggingFilterAuthUser, which the filter view writes.
   */
  public static final String NEARBY_GENDER_VIDEO = "GANGGING_FILTER_AUTH_USER";
  public static String identificationFilterGender = "IDENTIFICATION_FILTER_GENDER";
  public static String mapFilterGender = "MAP_FILTER_GENDER";
  public static String nearbyFilterStatus = "NEARBY_FILTER_STATUS";
  public static String findLastDid = "FIND_LAST_DID";
  public static String ganggingFilterGender = "GANGGING_FILTER_GENDER";
  public static String ganggingFilterArea = "GANGGING_FILTER_AREA";
  public static String ganggingFilterAuthUser = "GANGGING_FILTER_AUTH_USER";
  public static String sendFlowerTips = "SEND_FLOWER_TIPS";
  /**
   * The stored key text is spelled differently from the field name. Changing the text would orphan
   * values saved under the old key.
   */
  public static String sendCommentsTips="SEND_CMMENTS_TIPS";
  public static String knowComeacressTips="KNOW_COMEACRESS_TIPS";
  public static String openfireHostIp="OPENFIRE_HOST_IP";
}
