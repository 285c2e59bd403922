package com.belrevex.moca.util;

import android.widget.TextView;

import com.belrevex.moca.R;

/**
 * The pull-to-refresh "loading" hint with 0 to 3 dots that cycle each second.
 */
public class LoadingTextUtils {

	public static void setLoadingText(int second, TextView textView) {
		if (textView == null) {
			return;
		}
		StringBuilder text = new StringBuilder(textView.getContext().getString(R.string.xlistview_header_hint_loading));
		for (int i = 0; i < Math.abs(second) % 4; i++) {
			text.append('.');
		}
		textView.setText(text);
	}
}
