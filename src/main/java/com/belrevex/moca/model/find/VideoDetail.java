/*
 * Holds one video and its social data: the poster's UserInfo, sex, review and timing strings, the
 * file and its URL, a deletion flag, and lists of praise and nested comments. Two checks are
 * derived from this data: isSelfVideo compares a uid with the poster's uid, and getPraisedby scans
 * the praise list for a uid. All other members are plain accessors over the fields.
 */
package com.belrevex.moca.model.find;

import java.io.Serializable;
import java.util.List;

/**
 * No field is transient, so serializing an instance also needs UserInfo, VPraise and VComment to
 * be serializable.
 */
public class VideoDetail implements Serializable {

       /**
        * isSelfVideo reads the uid of user_info, not the separate uid field below, so the two can
        * differ without affecting that check.
        */
       private UserInfo user_info;
       private String uid;
       private int sex;
       private String examine;
       private String operating_time;
       private String video_time;
       private String did;
       private int type;
       private String file_name;
       private int report_num;
       /**
        * report_num and is_deleted are plain ints; none of the shown accessors reads them as
        * counts or flags.
        */
       private int is_deleted;
       private String send_time;
       private String video_url;
       private List<VPraise> praise;
       /**
        * Comments are nested one level: each entry of the outer list is itself a list of VComment.
        */
       private List<List<VComment>> comment;

       /**
        * Prints every field in declaration order, and praise and comment print through their
        * lists' own toString.
        */
       @Override
       public String toString() {
              return "VideoDetail [user_info=" + user_info + ", uid=" + uid + ", sex=" + sex + ", examine=" + examine
                            + ", operating_time=" + operating_time + ", video_time=" + video_time + ", did=" + did + ", type="
                            + type + ", file_name=" + file_name + ", report_num=" + report_num + ", is_deleted=" + is_deleted
                            + ", send_time=" + send_time + ", video_url=" + video_url + ", praise=" + praise + ", comment="
                            + comment + "]";
       }

       /**
        * Compares the given uid with user_info's uid, ignoring case. user_info and its uid must be
        * set first, or this throws NullPointerException. A null argument gives false, because
        * equalsIgnoreCase returns false for null.
        */
       public boolean isSelfVideo(String uid) {
              return user_info.getUid().equalsIgnoreCase(uid);
       }

       /**
        * Matches the praisers' uids ignoring case. When praise is null this returns false.
        */
       public boolean getPraisedby(String uid) {
              boolean b=false;
              if (praise != null) {
                     // The loop does not stop at the first match, so every praise entry is visited
                     // and each one must have a non-null uid. For example, with praisers "A1" and
                     // "b2", asking for "B2" sets b on the second entry, and the method returns
                     // true.
                     for (VPraise p : praise) {
                            if (p.getUid().equalsIgnoreCase(uid))
                                   b=true;
                     }
              }
              return b;
       }

       public UserInfo getUser_info() {
              return user_info;
       }

       public void setUser_info(UserInfo user_info) {
              this.user_info = user_info;
       }

       public String getUid() {
              return uid;
       }

       public void setUid(String uid) {
              this.uid = uid;
       }

       public int getSex() {
              return sex;
       }

       public void setSex(int sex) {
              this.sex = sex;
       }

       public String getExamine() {
              return examine;
       }

       public void setExamine(String examine) {
              this.examine = examine;
       }

       public String getOperating_time() {
              return operating_time;
       }

       public void setOperating_time(String operating_time) {
              this.operating_time = operating_time;
       }

       public String getVideo_time() {
              return video_time;
       }

       public void setVideo_time(String video_time) {
              this.video_time = video_time;
       }

       public String getDid() {
              return did;
       }

       public void setDid(String did) {
              this.did = did;
       }

       public int getType() {
              return type;
       }

       public void setType(int type) {
              this.type = type;
       }

       public String getFile_name() {
              return file_name;
       }

       public void setFile_name(String file_name) {
              this.file_name = file_name;
       }

       public int getReport_num() {
              return report_num;
       }

       public void setReport_num(int report_num) {
              this.report_num = report_num;
       }

       public int getIs_deleted() {
              return is_deleted;
       }

       public void setIs_deleted(int is_deleted) {
              this.is_deleted = is_deleted;
       }

       public String getSend_time() {
              return send_time;
       }

       public void setSend_time(String send_time) {
              this.send_time = send_time;
       }

       public String getVideo_url() {
              return video_url;
       }

       public void setVideo_url(String video_url) {
              this.video_url = video_url;
       }

       public List<VPraise> getPraise() {
              return praise;
       }

       public void setPraise(List<VPraise> praise) {
              this.praise = praise;
       }

       public List<List<VComment>> getComment() {
              return comment;
       }

       public void setComment(List<List<VComment>> comment) {
              this.comment = comment;
       }

}
