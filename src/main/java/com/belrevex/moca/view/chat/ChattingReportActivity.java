/*
 * Presents a block-or-report choice sheet and hands the chosen action back to the caller as the
 * activity result code, then finishes. The FROM extra decides which block appears: chat opens the
 * blacklist layout, and any other value, including the default image source, opens the report
 * reasons directly. A FOLLOW extra equal to ISFOLLOW reveals the follow button and switches the
 * filter button's background so the rounded corners fit the visible stack. Cancel and the back key
 * return result 0.
 */
package com.belrevex.moca.view.chat;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belrevex.moca.R;
import com.belrevex.moca.view.base.AbstractActivity;

/**
 * 聊天举报界面
 *
 */
public class ChattingReportActivity extends AbstractActivity {

	//来源
	public static final String FROM = "FROM";
	public static final String FROM_FAV = "FOLLOW";
	public static final int FROM_IMAGE = 0;
	public static final int FROM_CHAT = 1;

	//是否关注该用户
	public static final int ISFOLLOW = 1;

	// 返回值
	public static final int RESULT_BASE = 239;
	/**
	 * The report reasons are consecutive codes from RESULT_BASE: harass 239, pornographic 240,
	 * fake 241, embezzele 242 and spam 243. Black (244) and cancel-follow (245) follow them.
	 */
	public static final int HARASS_RESULT = RESULT_BASE;
	public static final int PORNOGRAPHIC_RESULT = RESULT_BASE + 1;
	public static final int FAKE_RESULT = RESULT_BASE + 2;
	public static final int EMBEZZELE_RESULT = RESULT_BASE + 3;
	public static final int SPAM_RESULT = RESULT_BASE + 4;

	public static final int BLACK_RESULT = 244;
	public static final int CANCELFOLLOW = 245;


	private Button followBtn;
	private Button filterBtn;
	//拉黑和举报布局
	private LinearLayout blackLayout;
	private LinearLayout reportLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting_report_activity);

		// If an extra is missing, the screen falls back to the image source and to not-followed.
		int from = getIntent().getIntExtra(FROM, FROM_IMAGE);
		int isfollow = getIntent().getIntExtra(FROM_FAV, 0);

		filterBtn = (Button) findViewById(R.id.filter_button);
		followBtn = (Button) findViewById(R.id.follow_button);

		// With the follow button shown, the filter button sits mid-group and uses the
		// center-rounded shape. Otherwise it is last and uses the bottom-rounded one.
		if (isfollow == ISFOLLOW) {
			followBtn.setVisibility(View.VISIBLE);
			filterBtn.setBackgroundResource(R.drawable.corner_round_rect_center);
		} else {
			followBtn.setVisibility(View.GONE);
			filterBtn.setBackgroundResource(R.drawable.corner_round_rect_bottom);
		}

		blackLayout = (LinearLayout) findViewById(R.id.blackLayout);
		reportLayout = (LinearLayout) findViewById(R.id.reportLayout);
		
		if(from == FROM_CHAT){
			//聊天显示拉黑布局	
			blackLayout.setVisibility(View.VISIBLE);
			reportLayout.setVisibility(View.GONE);
			
		} else {
			//画报直接显示举报布局
			blackLayout.setVisibility(View.GONE);
			reportLayout.setVisibility(View.VISIBLE);		
		}
		
	}
	
	public void onBlackClick(View view){
		this.onClick(BLACK_RESULT);
	}	
	
	public void onReportClick(View view){
		// The general report action returns the same code as the harassment reason.
		this.onClick(HARASS_RESULT);
	}
	
	public void onFollowClick(View view){
		this.onClick(CANCELFOLLOW);
	}

	public void onHarassClick(View view) {
		this.onClick(HARASS_RESULT);
	}

	public void onPornographicClick(View view) {
		this.onClick(PORNOGRAPHIC_RESULT);
	}

	public void onFakeClick(View view) {
		this.onClick(FAKE_RESULT);
	}

	public void onEmbezzeleClick(View view) {
		this.onClick(EMBEZZELE_RESULT);
	}

	public void onSpamClick(View view) {
		this.onClick(SPAM_RESULT);
	}


	public void onCancelClick(View view) {
		// 0 equals Activity.RESULT_CANCELED, so the caller sees a cancel.
		this.onClick(0);
	}

	/**
	 * This is the common exit: the result code is set first, then the activity closes.
	 */
	private void onClick(int result) {
		setResult(result);
		finish();
	}

	public void onCancel(View view) {
		// This closes without setResult, so the caller receives the default canceled result.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back event (repeat count 0) is intercepted and reported as result 0;
		// repeats from a held key go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.onClick(0);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
