package com.belrevex.mobile.core.event.api;

/**
 * An event whose source is set after construction.
 */
public class GenericEventObject {

	private Object source;

	public GenericEventObject() {
	}

	public Object getSource() {
		return source;
	}

	public void setSource(Object source) {
		this.source = source;
	}

	@Override
	public String toString() {
		return getClass().getName() + "[source=" + source + "]";
	}
}
