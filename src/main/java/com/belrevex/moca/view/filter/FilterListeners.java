package com.belrevex.moca.view.filter;

/**
 * Listeners of the filter popups.
 */
public class FilterListeners {

	/** The filter was confirmed; it carries the choices (its own isChanged tells if they differ). */
	public interface OnFilterChangeListener<T> {
		void onFilterChanged(T filter);
	}
}
