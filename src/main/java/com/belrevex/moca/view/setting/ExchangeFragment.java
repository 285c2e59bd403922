/*
 * Shows the user's point total and the entry points for exchanging points for phone credit or
 * cash. It also defines a thread and an adapter for the exchange-record list. onCreateView reads
 * the current user from the UserMediator supplied by getInstance. Based on the video-auth state,
 * it shows or hides a note and a button that opens VideoSplashActivity, and it wires the two
 * exchange rows to their activities. ConvertRecordListThread fetches records off the main thread
 * and posts them to mHandler. mHandler passes non-empty lists through updateRecord to the adapter,
 * which replaces its rows. onItemClick maps a tapped row to an adapter item and opens that user's
 * profile.
 */
package com.belrevex.moca.view.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.FlowerTaskService;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.model.user.UserExchange;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 兑换
 */
public class ExchangeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private UserMediator userMediator;
	private User user = null;

	private PullToRefreshListView listview;
	private ExchangeRecordAdapter adapter;
	private TextView integralView;

	private TextView noteText; // 需要开通视频的提示
	private Button requestButton;
	private Activity context;

	@Override
	public void onAttach(Activity activity) {
		// The activity is kept so that mHandler's error toast and onItemClick have a Context.
		this.context = activity;
		super.onAttach(activity);
	}

	/**
	 * Handler:跟界面相关
	 */
	Handler mHandler = new Handler() {
		// A what of 0 means success, with the record list in obj. Any other value is the
		// MCException code, handed to showErrorToast. A null or empty list leaves the adapter
		// unchanged, so earlier rows stay visible.
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				ProgressDialogHelper.dismiss();
				List<UserExchange> result = (List<UserExchange>) msg.obj;
				if (result != null && result.size() != 0) {
					updateRecord(result);
				}
			} else{
				ToastUtil.showErrorToast(msg.what, context);
			}
		};
	};

	/**
	 * Only userMediator is stored. It must be set before onCreateView, which reads the current
	 * user right away.
	 */
	public static ExchangeFragment getInstance(
			FlowerTaskService transactionMediator, UserMediator userMediator) {
		ExchangeFragment fragment = new ExchangeFragment();
		fragment.userMediator = userMediator;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.exchange_layout, null);
		LinearLayout exchangeTelLayout = (LinearLayout) view
				.findViewById(R.id.exchange_tel);
		LinearLayout exchangeMoneyLayout = (LinearLayout) view
				.findViewById(R.id.exchange_money);
		integralView = (TextView) view.findViewById(R.id.text_integral);
		integralView.setText(userMediator.getCurrentUser().getIntegral() + "");

		noteText = (TextView) view.findViewById(R.id.note_textview);
		requestButton = (Button) view.findViewById(R.id.requst_video_button);

		User currentUser = userMediator.getCurrentUser();
		// The request-video note and button are shown only when getVideoAuth is
		// VIDEO_AUTH_STATE_NO_UPLOAD or 3. Any other value hides both.
		if (currentUser.getVideoAuth() == Person.VIDEO_AUTH_STATE_NO_UPLOAD || currentUser.getVideoAuth() == 3) {
			noteText.setVisibility(View.VISIBLE);
			requestButton.setVisibility(View.VISIBLE);
		} else {
			noteText.setVisibility(View.GONE);
			requestButton.setVisibility(View.GONE);
		}

		requestButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the video flow that the note and button above advertise.
				Intent intent = new Intent(getActivity(), VideoSplashActivity.class);
				getActivity().startActivity(intent);
			}
		});

		exchangeTelLayout.setOnClickListener(this);
		exchangeMoneyLayout.setOnClickListener(this);
		
		
		
		initView(view);
		return view;
	}
	
	private void initView(View v){
		// Caches the current user in the user field when the view is created.
		user = userMediator.getCurrentUser();
		
	}

	@Override
	public void onClick(View v) {
		// One Intent serves both rows; a click on any other id builds it but starts nothing.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.exchange_tel:
			intent.setClass(getActivity(), ExchangePhoneBillActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.exchange_money:
			intent.setClass(getActivity(), ExchangeMoneyActivity.class);
			getActivity().startActivity(intent);
			break;
		}
	}

	/**
	 * 获取兑换记录
	 */
	private void requestData() {
		new ConvertRecordListThread().start();
	}

	/**
	 * 更新界面
	 *
	 * @param l
	 *            最新数据
	 */
	private void updateRecord(List<UserExchange> l) {
		// addList replaces the adapter's rows rather than appending, so each fetch shows only the
		// latest records.
		adapter.addList(l);
	}

	/**
	 * 获取兑换记录线程
	 *
	 */
	public class ConvertRecordListThread extends Thread {
		/**
		 * The Message is built with new, not obtained from a pool. what stays 0 on success, and
		 * obj holds whatever getExchangeRecords returned; the handler casts it to
		 * List<UserExchange>.
		 */
		public void run() {
			Message m = new Message();
			try {
				Object obj = userMediator.getExchangeRecords();
				m.obj = obj;
				m.what = 0;
			} catch (MCException e) {
				// If an exception ever carried code 0, the handler would read it as success with a
				// null obj and ignore it.
				m.what = e.getCode();
				e.printStackTrace();
			}
			mHandler.sendMessage(m);
		}
	}

	/**
	 * 兑换记录列表适配器
	 *
	 */
	class ExchangeRecordAdapter extends BaseAdapter {
		private Context context = null;
		/**
		 * A single holder field is reassigned on every getView call; it always points at the
		 * holder of the row currently being bound.
		 */
		private ViewHolder viewHolder = null;
		private List<UserExchange> eList = new ArrayList<UserExchange>();
		private ListView listView;
		private LayoutInflater mInflater;
		class ViewHolder {
			public ImageView avaterImg;
			public TextView nickName;
			public TextView time;
			public TextView exchangeMoney;
		}

		private ImageManager asyncImageLoader;

		public ExchangeRecordAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			asyncImageLoader = ImageManager.getInstance();
		}

		public void addList(List<UserExchange> l) {
			// Clearing before adding gives replace semantics. A null list leaves the adapter empty
			// and still notifies the list to redraw.
			eList.clear();
			if (l != null) {
				eList.addAll(l);
			}
			notifyDataSetChanged();
		}

		public void clear() {
			if (eList != null) {
				eList.clear();
			}
			notifyDataSetChanged();
		}

		public int getCount() {
			return eList != null ? eList.size() : 0;
		}

		public Object getItem(int position) {
			return eList.get(position);
		}

		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			UserExchange e = eList.get(position);
			// New rows are inflated once and their holder is stored in the tag. Recycled rows
			// reuse the holder, so findViewById runs only on first creation.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.exchange_record_item,
						null);
				viewHolder.avaterImg = (ImageView) convertView
						.findViewById(R.id.avater_img);
				viewHolder.nickName = (TextView) convertView
						.findViewById(R.id.nickname);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.time);
				viewHolder.exchangeMoney = (TextView) convertView
						.findViewById(R.id.exchange_money);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String imgUrl = ImageUrlUtil.getAvatarUrl(e.getUid(),
					e.getAvatar());
			viewHolder.avaterImg.setTag(imgUrl);
			asyncImageLoader.displayImageAt(imgUrl, viewHolder.avaterImg, R.drawable.avatar_default);
			viewHolder.nickName.setText(ExpressionUtil.getExpressionString(context,
					e.getNickName(), false));
			// The record time is converted to a Date, and its formatted date and time are
			// concatenated with no separator.
			Date date = DateUtil.toDate(e.getTime());
			viewHolder.time.setText(DateUtil.formatDate(date.getTime())
					+ DateUtil.formatTime(date.getTime()));
			// Type 1 is labelled cash and every other type phone credit. The (int) cast drops any
			// fraction of the amount, so for example a count of 50 of type 1 reads "兑换了 50元现金".
			String countType = e.getType() == 1 ? "现金" : "话费";
			viewHolder.exchangeMoney.setText(String.format("兑换了 %d元%s", (int)e.getCountNum(), countType));
			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// List indices are shifted by one, so index 0 is ignored and index 1 maps to adapter item
		// 0.
		int position = index - 1;
		if (position >= 0) {
			UserExchange e = (UserExchange) adapter.getItem(position);
			if (e != null) {
				Intent it = new Intent(context, PersonageProfileActivity.class);
				// The profile screen receives the record's uid under the "o_uid" extra.
				it.putExtra("o_uid", e.getUid());
				startActivity(it);
			}
		}
	}

}
