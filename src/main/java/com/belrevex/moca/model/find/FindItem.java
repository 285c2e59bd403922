/*
 * Holds one found content item as eight public string fields, each of which can also be reached
 * through a plain getter and setter pair.
 */
package com.belrevex.moca.model.find;

public class FindItem {
	/**
	 * The fields are public, so callers can assign them directly and skip the setters; both routes
	 * reach the same storage.
	 */
	public String title;
	public String link;
	public String image;
	public String summary;
	public String author;
	public String source;
	/**
	 * time is kept as a string, so no parsing or ordering of items happens here.
	 */
	public String time;
	public String remark;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	
}
