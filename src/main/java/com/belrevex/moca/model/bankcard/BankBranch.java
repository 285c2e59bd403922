package com.belrevex.moca.model.bankcard;

/**
 * There is no equals or hashCode, so branches with the same code are still distinct objects in
 * collections.
 */
public class BankBranch {
    
	private String code;
	
	private String title;
	
	private String city;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
