/*
 * Holds one comment's text and author as plain strings, null until set.
 */
package com.belrevex.moca.model.comment;

public class CommentItem {
	private String text;
	private String author;
	
	public CommentItem() {
		
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
		
}
