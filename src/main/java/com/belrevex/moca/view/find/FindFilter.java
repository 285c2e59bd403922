package com.belrevex.moca.view.find;

/**
 * Choices of the encounter list filter: gender (1 male, 0 female, 2 all) and type. The initial
 * values are the ones the list was loaded with; isChanged tells whether the choices differ from
 * them.
 */
public class FindFilter {

	private int gender = 2;
	private int initialGender = 2;
	private int type;
	private int initialType;

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setInitialGender(int initialGender) {
		this.initialGender = initialGender;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setInitialType(int initialType) {
		this.initialType = initialType;
	}

	public boolean isChanged() {
		return gender != initialGender || type != initialType;
	}
}
