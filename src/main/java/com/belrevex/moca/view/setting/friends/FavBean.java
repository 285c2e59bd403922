package com.belrevex.moca.view.setting.friends;

import java.io.Serializable;

/**
 * Follow state towards a user: fav 1 when followed, each_fav 1 when following each other.
 */
public class FavBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int fav;
    private int each_fav;

    public int getFav() {
        return fav;
    }

    public void setFav(int fav) {
        this.fav = fav;
    }

    public int getEach_fav() {
        return each_fav;
    }

    public void setEach_fav(int each_fav) {
        this.each_fav = each_fav;
    }
}
