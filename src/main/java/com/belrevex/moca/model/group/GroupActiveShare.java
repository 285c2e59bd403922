package com.belrevex.moca.model.group;

import android.graphics.Bitmap;
import java.io.Serializable;

/**
 * What a shared group activity (or post) shows: title, link and icon. The server sends title, url
 * and icon; the bitmap is only set locally and is neither serialized nor read from JSON.
 */
public class GroupActiveShare implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String url;
    private String icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    private transient Bitmap mIconBitmap;

    public Bitmap getmIconBitmap() {
        return mIconBitmap;
    }

    public void setmIconBitmap(Bitmap mIconBitmap) {
        this.mIconBitmap = mIconBitmap;
    }
}
