package com.belrevex.moca.view.notice;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.belrevex.moca.R;
import com.belrevex.moca.view.base.AbstractActivity;

/**
 * First-chat guide laid over ChattingActivity: it points at the flower reply, and tapping the
 * button hands back to the chat through onClicListenerFinsh, then closes. The listener is set on
 * any instance before the guide starts, so it is kept for the class.
 */
public class OtherSentActivity extends AbstractActivity {

	public interface onClicListenerFinsh {
		void finish(boolean btn);
	}

	private static onClicListenerFinsh listenerFinsh;

	public void setListenerFinsh(onClicListenerFinsh listener) {
		listenerFinsh = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_sent);
	}

	public void onClickSent(View v) {
		onClicListenerFinsh listener = listenerFinsh;
		listenerFinsh = null;
		if (listener != null) {
			listener.finish(true);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Like LeadActivity, only the guide's own button leaves.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}
}
