/*
 * Lets the user trade points for flowers. The fragment shows the current point total and a flower
 * count. The user can change the count in a number picker dialog, and the exchange is submitted on
 * a worker thread. getInstance must supply both mediators before the view is built, because
 * onCreateView and onActivityCreated read the current user through UserMediator. The worker calls
 * FlowerTaskService.exchangeIntegral and stores the returned points and rmb through UserMediator.
 * It then posts MSG_SUCCESS or MSG_ERROR to mHanlder, which closes the progress dialog and either
 * refreshes the labels or shows the error text.
 */
package com.belrevex.moca.view.setting;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.FlowerTaskService;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.bankcard.PaymentRecord;

/**
 * 积分换花
 */
public class ExchangeFlowerFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Message codes that the submit worker thread sends to mHanlder; any other code only closes
	 * the progress dialog.
	 */
	private final static int MSG_SUCCESS = 1;// 成功
	private final static int MSG_ERROR = -1;// 错误

	private FlowerTaskService transactionMediator;
	private UserMediator userMediator;

	private LinearLayout pickFlowerView;
	private Button submitView;
	private TextView integralView;
	private TextView flowerView;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment.
	 * Messages posted from the submitExchange thread are handled there, where the views may be
	 * touched.
	 */
	private Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, closing the dialog that submitExchange opened whether the
			// exchange worked or not.
			ProgressDialogHelper.dismiss();
			switch (msg.what) {
			case MSG_SUCCESS:
				refreshData();
				ToastUtil.showToast("积分换花成功", getActivity());
				break;
			case MSG_ERROR:
				// obj carries the MCException message that the worker thread attached with
				// obtainMessage.
				ToastUtil.showToast(msg.obj.toString(),
						getActivity());
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Fields are assigned directly instead of through arguments. They must be set before
	 * onCreateView runs, because refreshData dereferences userMediator there.
	 */
	public static ExchangeFlowerFragment getInstance(
			FlowerTaskService transactionMediator, UserMediator userMediator) {
		ExchangeFlowerFragment fragment = new ExchangeFlowerFragment();
		fragment.transactionMediator = transactionMediator;
		fragment.userMediator = userMediator;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.exchange_flower_layout, null);
		integralView = (TextView) view.findViewById(R.id.text_integral);
		flowerView = (TextView) view.findViewById(R.id.text_flower);
		pickFlowerView = (LinearLayout) view
				.findViewById(R.id.layout_exchange_flower);
		submitView = (Button) view.findViewById(R.id.button_submit);
		// The flower label starts at the user's maximum exchangeable count, so pressing submit
		// without opening the picker requests that maximum.
		refreshData();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		integralView.setText(userMediator.getCurrentUser().getIntegral() + "");
		pickFlowerView.setOnClickListener(this);
		submitView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.layout_exchange_flower:
			// The picker opens only with at least 3 points; for example, a total of 2 gives the
			// "not enough points" toast and no dialog.
			if (userMediator.getCurrentUser().getIntegral() < 3) {
				ToastUtil.showToast("您的积分不够",
						getActivity());
			} else {
				pickFlowerCount();
			}
			break;
		case R.id.button_submit:
			submitExchange();
			break;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void pickFlowerCount() {

		// Below API 11 nothing is shown, and the label keeps the value set by refreshData.
		if (Build.VERSION.SDK_INT >= 11) {
			final NumberPicker mNumberPicker = new NumberPicker(getActivity());
			// The range runs from 1 to the maximum exchangeable count, and the initial value is
			// that maximum, matching the label's starting value.
			mNumberPicker.setMaxValue((int) userMediator.getCurrentUser()
					.getMaxFlowerExchange());
			mNumberPicker.setMinValue(1);
			mNumberPicker.setValue((int) userMediator.getCurrentUser()
					.getMaxFlowerExchange());
			mNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					// Only logs the change; the chosen value is read when the dialog is confirmed.
					System.out.println("---------------"+newVal+"---"+oldVal);
				}
			});
	
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setView(mNumberPicker);
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clearing focus commits any number typed into the picker's text field
							// before getValue reads it.
							mNumberPicker.clearFocus();
							flowerView.setText(mNumberPicker.getValue() + "");
						}
					});
			builder.create().show();
		}
	}

	private void refreshData() {
		integralView.setText(userMediator.getCurrentUser().getIntegral() + "");
		flowerView.setText(userMediator.getCurrentUser()
				.getMaxFlowerExchange() + "");
	}

	private void submitExchange() {
		// The label is only ever set from numbers, by refreshData or the picker, so parsing it
		// yields the count to exchange.
		final int flowerCount = Integer.parseInt(flowerView.getText()
				.toString());
		// A count of 0, for example when the maximum exchange is 0, shows a prompt and sends no
		// request.
		if (flowerCount == 0) {
			ToastUtil.showToast("请选择要兑换的鲜花数量",
					getActivity());
		} else {
			ProgressDialogHelper.show(getString(R.string.common_wait),
					getActivity());
			new Thread() {
				public void run() {
					PaymentRecord result;
					try {
						// Runs the network call off the main thread. A null result leaves the
						// local point and rmb totals unchanged, but success is still posted.
						result = transactionMediator.exchangeIntegral(userMediator
								.getCurrentUser().getUid(), flowerCount);
						if (result != null) {
							userMediator.updateIntegralAndRmb(
									result.getIntegral(), result.getRmb());
						}
						mHanlder.sendEmptyMessage(MSG_SUCCESS);
					} catch (MCException e) {
						e.printStackTrace();
						mHanlder.sendMessage(mHanlder.obtainMessage(MSG_ERROR,
								e.getMessage()));
					}
				}
			}.start();
		}
	}

}
