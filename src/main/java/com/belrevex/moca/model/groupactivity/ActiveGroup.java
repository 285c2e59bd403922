/*
 * Holds a group id, the creator's uid and a boolean role flag, and is Serializable. Pinning
 * serialVersionUID at 1 keeps Java serialization from rejecting stored forms when fields change.
 */
package com.belrevex.moca.model.groupactivity;

import java.io.Serializable;

public class ActiveGroup implements Serializable{
	private static final long serialVersionUID = 1L;

	private String group_id;
	
	private boolean role;
	
	private String create_uid;

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public boolean isRole() {
		return role;
	}

	public void setRole(boolean role) {
		this.role = role;
	}

	public String getCreate_uid() {
		return create_uid;
	}

	public void setCreate_uid(String create_uid) {
		this.create_uid = create_uid;
	}
}
