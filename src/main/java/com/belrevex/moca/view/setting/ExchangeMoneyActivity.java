/*
 * Lets the user cash out points to a bound bank card. onResume calls initData, which shows a
 * progress dialog and loads the card on a worker thread through FlowerTaskService. MSG_GET_SUCCESS
 * then makes bindData show either the card details or the unbound prompt. The amount comes from a
 * number picker in steps of 100, or from typing into moneyView. A TextWatcher greys out the submit
 * button while the field reads "0". submit calls withdraw on a worker thread, stores the returned
 * total through UserMediator and posts MSG_SUCCESS, after which refreshData resets the form.
 * Failures arrive as MSG_ERROR with the MCException code in arg1.
 */
package com.belrevex.moca.view.setting;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.FlowerTaskService;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.bankcard.BankCard;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.base.RunwayAbstractActivity;
import com.belrevex.moca.view.common.MyTipsDialog;

/**
 * 积分换现金
 */
public class ExchangeMoneyActivity extends RunwayAbstractActivity implements
		View.OnClickListener {

	/**
	 * The activity itself serves as the Context for toasts, dialogs and the progress dialog,
	 * including those started from the handler.
	 */
	private Context context = this;

	private final static int MSG_SUCCESS = 1;// 成功
	private final static int MSG_ERROR = -1;// 错误
	private final static int MSG_GET_SUCCESS = 2;// 获取成功

	private FlowerTaskService transactionMediator;
	private UserMediator userMediator;

	private LinearLayout bindEditLayout;
	private RelativeLayout bindLayout;
	private LinearLayout unbindLayout;

	private TextView bankNameView;
	private TextView cardNumberView;
	private ImageView bankIconView;
	private TextView integralView;
	private TextView maxMoneyView;
	private TextView editView;
	private Button submitView;
	private LinearLayout pickMoneyView;

	private EditText moneyView;

	private Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message first closes the progress dialog opened by initData or submit.
			ProgressDialogHelper.dismiss();
			switch (msg.what) {
			case MSG_SUCCESS:
				refreshData();
				break;
			case MSG_GET_SUCCESS:
				bindData();
				break;
			case MSG_ERROR:
				// Code -17 opens a tips dialog instead of a toast. Code 4 is handled silently, and
				// any other code goes to showErrorToast.
				if (msg.arg1 == -17) {
					MyTipsDialog.showVideoExchangeTipsDialog(context);
				} else if (msg.arg1 != 4) {
					ToastUtil.showErrorToast(msg.arg1, context);
				}
				break;
			}
		}
	};

	/**
	 * 获取标题样式
	 * 
	 * @return int
	 */
	@Override
	public int getTitleStyle() {
		titleManager.setTitleBar(2, "积分换现金", 0);
		return 1;
	}

	@Override
	protected void setListener() {
		bindListener();
	}

	@Override
	protected void onClickEvent(View view) {

	}

	@Override
	protected void initMediator() {
		// Mediators are looked up by string key. The FlowerTaskService comes from the
		// "TransactionMediator" entry, so the cast fails if that entry holds another type.
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		transactionMediator = (FlowerTaskService) mediatorManager
				.getMediator("TransactionMediator");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume means the card shown is refreshed after returning from
		// BindBankCardActivity.
		initData();
	}
	
	/**
	 * This method dereferences the fields that initView fills, so initView must run first.
	 */
	private void bindListener()
	{
		editView.setOnClickListener(this);
		unbindLayout.setOnClickListener(this);
		bindLayout.setOnClickListener(this);
		bindEditLayout.setOnClickListener(this);
		submitView.setOnClickListener(this);
		pickMoneyView.setOnClickListener(this);
		moneyView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only the exact text "0" disables submit. Empty text or "00" leaves it enabled,
				// and submit then rejects those values itself.
				if(s.toString().equals("0")){
					submitView.setBackgroundResource(R.drawable.button_grey_enable);
					submitView.setClickable(false);
				}else{
					submitView.setBackgroundResource(R.drawable.sel_button_blue);
					submitView.setClickable(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	protected void initView() {
		// The lookups go through the activity's findViewById, so they find views only once mView
		// is part of the activity's content.
		mView = (ViewGroup) View.inflate(this, R.layout.exchange_money_layout, null);
		bindEditLayout = (LinearLayout) findViewById(R.id.layout_edit);
		bankIconView = (ImageView) findViewById(R.id.img_icon_bank);
		bankNameView = (TextView) findViewById(R.id.text_bank);
		cardNumberView = (TextView) findViewById(R.id.text_card_number);
		integralView = (TextView) findViewById(R.id.text_integral);
		maxMoneyView = (TextView) findViewById(R.id.text_max_money);
		editView = (TextView) findViewById(R.id.text_edit);
		bindLayout = (RelativeLayout) findViewById(R.id.layout_bind);
		unbindLayout = (LinearLayout) findViewById(R.id.layout_unbind);
		submitView = (Button) findViewById(R.id.button_submit);
		moneyView = (EditText) findViewById(R.id.text_money);
		pickMoneyView = (LinearLayout) findViewById(R.id.layout_exchange_money);
	}

	private void refreshData() {
		integralView.setText(userMediator.getCurrentUser().getIntegral() + "");
		// Writing "0" also triggers the TextWatcher, which greys out and disables submit.
		moneyView.setText("0");
	}

	private void bindData() {
		BankCard data = transactionMediator.getBankCard();
		// A card whose holder ID number is empty is treated as unbound, exactly as if no card
		// existed.
		if (data != null && StringUtil.isEmpty(data.getHolderIdNumber())) {
			data = null;
		}
		if (data == null) {
			unbindLayout.setVisibility(View.VISIBLE);
			bindLayout.setVisibility(View.GONE);
		} else {
			unbindLayout.setVisibility(View.GONE);
			bindLayout.setVisibility(View.VISIBLE);
			bankNameView.setText(data.getName());
			bankIconView.setImageResource(data.getIcon());
			// Only the last four characters of the card number are shown; for example,
			// "6222001234" displays as "尾号：1234".
			cardNumberView.setText("尾号："
					+ data.getCardNumber().substring(data.getCardNumber().length() - 4));
			// The minimum-exchange label depends on the highExchangeMin flag; it affects only this
			// text.
			if(MainApplication.highExchangeMin){
				maxMoneyView.setText("1000积分起兑");
			}else{
				maxMoneyView.setText("100积分起兑");
			}
		}
	}

	@Override
	protected void initData() {
		// The cached point total is shown immediately, before the card request finishes.
		integralView.setText(userMediator.getCurrentUser().getIntegral() + "");
		ProgressDialogHelper.show(getString(R.string.common_wait), context);
		new Thread() {
			public void run() {
				try {
					// The cached card is loaded first, and the server is asked only when none
					// is cached. An existing card binding is therefore kept.
					transactionMediator.loadCachedBankCard(userMediator
							.getCurrentUserId());
					if (transactionMediator.getBankCard() == null) {
						transactionMediator.loadBankCard(userMediator
								.getCurrentUser().getUid());
					}
					mHanlder.sendEmptyMessage(MSG_GET_SUCCESS);
				} catch (MCException e) {
					e.printStackTrace();
					// The error code travels in arg1, with arg2 unused (0), for the handler's
					// MSG_ERROR branch.
					mHanlder.sendMessage(mHanlder.obtainMessage(MSG_ERROR,
							e.getCode(), 0));
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the edit label, the edit row or the unbound row all open the bind-card screen.
		case R.id.layout_edit:
		case R.id.text_edit:
		case R.id.layout_unbind:
			Intent i = new Intent(context, BindBankCardActivity.class);
			startActivity(i);
			break;
		case R.id.button_submit:
			submit();
			break;
		case R.id.layout_exchange_money:
			// The picker opens only when the maximum withdrawable amount is at least 100; anything
			// lower shows a toast.
			if(userMediator.getCurrentUser().getMaxMoneyExchange()<100){
				ToastUtil.showToast("您的积分未达到最小提现金额", context);
			}else{
				showDialog();
			}
			break;
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showDialog(){
		if (Build.VERSION.SDK_INT >= 11) {

			final NumberPicker mNumberPicker = new NumberPicker(context);
			// The (int) cast applies before the division, so the integer division yields whole
			// hundreds; for example, a maximum of 350 gives a range of 1 to 3. NumberPicker
			// requires the displayed-values array to hold at least max−min+1 entries.
			mNumberPicker.setMaxValue((int)userMediator.getCurrentUser().getMaxMoneyExchange()/100);
			mNumberPicker.setMinValue(1);
			mNumberPicker.setDisplayedValues(userMediator.getCurrentUser().getMoneyDisplay());
			mNumberPicker.setValue(1);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(mNumberPicker);
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The picked step is scaled back to an amount; for example, confirming
							// step 2 writes "200".
							moneyView.setText(mNumberPicker.getValue() * 100
									+ "");
						}
					});
			builder.create().show();
		}
	}

	private void submit() {
		int parsedCount;
		try {
			// Empty or non-numeric text parses as 0 and is handled by the zero branch below.
			parsedCount = Integer.parseInt(moneyView.getText().toString());
		} catch (NumberFormatException e) {
			parsedCount = 0;
		}
		final int moneyCount = parsedCount;
		if (moneyCount == 0) {
			ToastUtil.showToast("请选择要兑换的金额", context);
		} else {
			// Typed amounts from 1 to 99 are rejected here. For example, 250 passes on to
			// withdraw, while 50 shows the minimum-amount toast.
			if(moneyCount<100){
				ToastUtil.showToast("积分总额未达到最小提现金额", context);
			}else {
				ProgressDialogHelper.show(getString(R.string.common_wait),
						context);
				new Thread() {
					public void run() {
						long result;
						try {
							// The network call runs off the main thread. The value it returns is
							// taken as the user's new point total.
							result = transactionMediator.withdraw(
									userMediator.getCurrentUser().getUid(),
									moneyCount);
							// The value returned by withdraw becomes the user's new point
							// total. refreshData then shows it and resets the field to "0".
							userMediator.updateIntegral(result);
							mHanlder.sendEmptyMessage(MSG_SUCCESS);
						} catch (MCException e) {
							e.printStackTrace();
							mHanlder.sendMessage(mHanlder.obtainMessage(
									MSG_ERROR, e.getCode(), 0));
						}
					}
				}.start();
			}
		}
	}

	@Override
	public void onLeftClick() {
		finish();
	}

}
