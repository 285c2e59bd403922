/*
 * Has the same shape as NearbyGroupList but holds NearbyUser elements, with an int isLoad flag,
 * and is Java-serializable.
 */
package com.belrevex.moca.model.nearby;

import java.io.Serializable;
import java.util.ArrayList;

public class NearbyUserList implements Serializable {
  /**
   * This serialVersionUID equals the one in PraiseUserList, which is harmless because each class
   * is versioned on its own.
   */
  private static final long serialVersionUID = 1484007697546396469L;
  private ArrayList<NearbyUser> list;
  private int isLoad;
  /**
   * 获取list
   * @return list
   */
  public ArrayList<NearbyUser> getList() {
    return list;
  }
  /**
   * 设置list
   * @param list
   */
  public void setList(ArrayList<NearbyUser> list) {
    this.list = list;
  }
  /**
   * 获取isLoad
   * @return isLoad
   */
  public int getIsLoad() {
    return isLoad;
  }
  /**
   * 设置isLoad
   * @param isLoad
   */
  public void setIsLoad(int isLoad) {
    this.isLoad = isLoad;
  }
}
