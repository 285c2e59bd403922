/*
 * Carries one share task's id, text, link, reward count, done status, image address and the icon
 * bytes fetched for it, in plain fields with paired getters and setters, plus two extra getters
 * that read the link and flower fields under other names.
 */
package com.belrevex.moca.model;

import java.io.Serializable;

/**
 * A share task of the free-flower page: sharing the link earns flowers.
 */
public class ShareFlowerTask implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String content;
    private String linkUrl;
    private int flowerNum;
    /** 0 not yet done, 1 done */
    private int status;
    private String imageUrl;
    /** icon bytes, fetched off the main thread */
    private byte[] shareIcon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * Gives the same value as getLinkUrl, because both read linkUrl, so the task has only one
     * link.
     */
    public String getUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getFlowerNum() {
        return flowerNum;
    }

    /**
     * Reads flowerNum just as getFlowerNum does, so the two cannot differ.
     */
    public int getFlowerCount() {
        return flowerNum;
    }

    public void setFlowerNum(int flowerNum) {
        this.flowerNum = flowerNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Returns the stored array itself, which is null until setShareIcon is called; changing its
     * contents changes this task's icon.
     */
    public byte[] getShareIcon() {
        return shareIcon;
    }

    public void setShareIcon(byte[] shareIcon) {
        this.shareIcon = shareIcon;
    }
}
