package com.belrevex.moca.view.common;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView whose clickable spans take taps while a tap anywhere else goes on to the row or
 * parent below, as if the text had no movement method.
 */
public class TextViewWithClickSpan extends TextView {

	/** Set by the movement method when the touch under way is on a clickable span. */
	boolean mLinkHit;

	public TextViewWithClickSpan(Context context) {
		super(context);
	}

	public TextViewWithClickSpan(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewWithClickSpan(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mLinkHit = false;
		super.onTouchEvent(event);
		return mLinkHit;
	}

	/**
	 * Clicks the clickable span under a tap (on the finger's lift) and reports whether a span was
	 * touched; other touches are left alone.
	 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {

		private static LocalLinkMovementMethod sLocalInstance;
		private static LocalLinkMovementMethod sInstance2;

		public static LocalLinkMovementMethod getLocalInstance() {
			if (sLocalInstance == null) {
				sLocalInstance = new LocalLinkMovementMethod();
			}
			return sLocalInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
				return false;
			}
			Layout layout = widget.getLayout();
			if (layout == null) {
				return false;
			}
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			int line = layout.getLineForVertical(y);
			if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
				Selection.removeSelection(buffer);
				return false;
			}
			int offset = layout.getOffsetForHorizontal(line, x);
			ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
			if (links.length == 0) {
				Selection.removeSelection(buffer);
				return false;
			}
			if (action == MotionEvent.ACTION_UP) {
				links[0].onClick(widget);
			} else {
				Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
			}
			if (widget instanceof TextViewWithClickSpan) {
				((TextViewWithClickSpan) widget).mLinkHit = true;
			}
			return true;
		}
	}
}
