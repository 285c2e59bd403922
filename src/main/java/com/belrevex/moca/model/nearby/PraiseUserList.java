/*
 * A Serializable holder that pairs a list of TLPraiseUser entries with a separate count and a
 * boolean isLoad flag.
 */
package com.belrevex.moca.model.nearby;

import com.belrevex.moca.model.friendRing.TLPraiseUser;

import java.io.Serializable;
import java.util.ArrayList;

public class PraiseUserList implements Serializable {
  private static final long serialVersionUID = 1484007697546396469L;
  private ArrayList<TLPraiseUser> praise;
  /**
   * count is stored separately and is never derived from the list's size, so the two can differ.
   */
  private int count;
  private boolean isLoad;
  /**
   * 获取list
   *
   * @return list
   */
  public ArrayList<TLPraiseUser> getList() {
    // Although the accessor is named getList, it reads and writes the praise field.
    return praise;
  }

  /**
   * 设置list
   *
   * @param praise list
   */
  public void setList(ArrayList<TLPraiseUser> praise) {
    this.praise = praise;
  }

  /**
   * 获取isLoad
   *
   * @return isLoad
   */
  public boolean getIsLoad() {
    return isLoad;
  }

  /**
   * 设置isLoad
   *
   * @param isLoad
   */
  public void setIsLoad(boolean isLoad) {
    this.isLoad = isLoad;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }
}
