/*
 * Records where a device video lives and where its thumbnail is, along with its display name, MIME
 * type and title. Every field is a String that stays null until set and is read through plain
 * accessors.
 */
package com.belrevex.moca.model.dynamic;

import java.io.Serializable;

/**
 * A video file found on the device, offered for publishing.
 */
public class VideoInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String path;
    private String thumbPath;
    private String displayName;
    private String mimeType;
    private String title;

    /**
     * path and thumbPath are separate fields, so a video can carry a path with no thumbnail path
     * set.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
