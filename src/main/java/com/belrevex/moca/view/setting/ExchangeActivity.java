/*
 * Screen with a radio group that swaps between two exchange fragments in a shared frame and,
 * below, a list of exchange records loaded off the main thread. onCreate must fetch the mediators
 * before the first fragment is shown, since both fragments are built from them, and must find the
 * radio group in initView before bindListener attaches to it. A loading dialog opened in initView
 * is closed by the handler when the record thread reports back, either with records or with an
 * error code. Tapping a record opens that user's profile.
 */
package com.belrevex.moca.view.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.FlowerTaskService;
import com.belrevex.moca.mediator.FriendRingFacade;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.model.user.UserExchange;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.DensityUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.base.RunwaySpecialTitleFragmentActivity;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExchangeActivity extends RunwaySpecialTitleFragmentActivity implements
		AdapterView.OnItemClickListener {
	public static final String ISINTERAL = "is_integral";
	public static final String GANGGING_ACTION="com.belrevex.moca.GANGGING";
	

	private Context context = this;
	private PullToRefreshListView listview;
	private ExchangeRecordAdapter adapter;
	private RadioGroup radioGroup;

	private boolean isFirstIn;
	private LocationMediator mapLocMediator;
	private FlowerTaskService transactionMediator;
	private UserMediator userMediator;
	private FriendRingFacade friendRingMediator;
	private User user = null;

	/**
	 * Icon size for expressions in nicknames, 13 by default and replaced in onCreate by 13 dp
	 * converted to pixels.
	 */
	private int widthHeight = 13;

	/**
	 * what 0 means success with the records in obj; any other value is an error code for the
	 * toast, and the dialog is closed in both branches.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				ProgressDialogHelper.dismiss();
				List<UserExchange> recordList = (List<UserExchange>) msg.obj;
				// A null or empty result keeps whatever records are already shown.
				if (recordList == null || recordList.size() == 0) {
					return;
				}
				updateRecord(recordList);
			} else {
				ProgressDialogHelper.dismiss();
				ToastUtil.showErrorToast(msg.what, context);
			}
		}

	};

	private void updateRecord(List<UserExchange> recordList) {
		// addList also clears, so the records are fully replaced.
		adapter.clear();
		adapter.addList(recordList);
	}

	private void requestData() {
		new ConvertRecordListThread().start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.exchange_activity);
		
		widthHeight = DensityUtil.dip2px(context, 13.0F);
		
		this.initMediator();
		// 初始化View
		initView();
		// 绑定监听
		bindListener();
		
		// The flower fragment is shown first whichever radio button starts checked.
		showExchangeFlower();
		// 请求数据
		requestData();
	}

	/**
	 * 初始化Mediator
	 */
	private void initMediator() {
		transactionMediator = (FlowerTaskService) mediatorManager
				.getMediator("TransactionMediator");
		userMediator = (UserMediator) mediatorManager
				.getMediator("UserMediator");
		friendRingMediator = (FriendRingFacade) mediatorManager
				.getMediator("FriendRingMediator");

		mapLocMediator = (LocationMediator) mediatorManager
				.getMediator("MapLocMediator");

	}

	private void bindListener() {
		// Each switch builds a new fragment instance and replaces the one in the frame.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radiobutton_flower:
					showExchangeFlower();
					break;
				case R.id.radiobutton_money:
					showExchangeMoney();
					break;
				}

			}
		});

	}
	private void showExchangeFlower(){
		ExchangeFlowerFragment exchange = ExchangeFlowerFragment.getInstance(transactionMediator, userMediator);
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, exchange).commit();
	}
	
	private void showExchangeMoney(){
		ExchangeFragment exchange = ExchangeFragment.getInstance(transactionMediator, userMediator);
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, exchange).commit();
	}
	
	private void initView() {
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);

		adapter = new ExchangeRecordAdapter(context);
		listview = (PullToRefreshListView) findViewById(R.id.elistview);

		// Image loading keeps running during a slow scroll and pauses only during a fling.
		boolean pauseOnScroll = false;
		boolean pauseOnFling = true;
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(),
				pauseOnScroll, pauseOnFling);
		listview.setOnScrollListener(listener);
		listview.setLoadingDrawable(getResources().getDrawable(
				R.drawable.refresh_arrow));
		// Pull-to-refresh is turned off, so records load only once, from onCreate.
		listview.setMode(PullToRefreshBase.Mode.DISABLED);
		listview.setOnItemClickListener(this);
		listview.setAdapter(adapter);
		// Dismissed in mHandler when the record load finishes.
		ProgressDialogHelper.show(this.getString(R.string.loading), this);
	}

	public void onClickBack(View view) {
		onBackPressed();
	}

	public class ConvertRecordListThread extends Thread {
		public void run() {
			// Error codes share the what field with the success value 0.
			Message msg = new Message();

			try {
				List<UserExchange> recordList = userMediator
						.getExchangeRecords();
				msg.obj = recordList;
				msg.what = 0;

			} catch (MCException e) {
				msg.what = e.getCode();
				e.printStackTrace();
			}
			mHandler.sendMessage(msg);
		};
	}

	/**
	 * Keeps its own list of records; addList and clear both make the list redraw.
	 */
	class ExchangeRecordAdapter extends BaseAdapter {
		private Context context = null;
		private ViewHolder viewHolder = null;
		private LayoutInflater mInflater;
		private ImageManager asyncImageLoader;

		private List<UserExchange> eList = new ArrayList<UserExchange>();
		private ListView listView;

		public ExchangeRecordAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			asyncImageLoader = ImageManager.getInstance();
		}

		/**
		 * A null list leaves the adapter empty instead of failing.
		 */
		public void addList(List<UserExchange> records) {
			eList.clear();
			if (records != null) {
				eList.addAll(records);
			}
			notifyDataSetChanged();
		}

		public void clear() {
			if (eList != null) {
				eList.clear();
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return eList != null ? eList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return eList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {// 获得Item布局
			UserExchange record = eList.get(position);
			if (convertView == null) {

				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.exchange_record_item,
						null);
				viewHolder.avaterImg = (ImageView) convertView
						.findViewById(R.id.avater_img);
				viewHolder.nickName = (TextView) convertView
						.findViewById(R.id.nickname);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.exchangeMoney = (TextView) convertView
						.findViewById(R.id.exchange_money);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The avatar URL is built from the user id and avatar value and stored as the view's
			// tag before the asynchronous load, with the default avatar as placeholder.
			String a_uri = ImageUrlUtil.getAvatarUrl(record.getUid(),
					record.getAvatar());
			viewHolder.avaterImg.setTag(a_uri);
			asyncImageLoader.displayImageAt(a_uri, viewHolder.avaterImg,
					R.drawable.avatar_default);
			viewHolder.nickName.setText(ExpressionUtil
					.getExpressionStringWH(MainApplication.appContext, record.getNickName(),
							false, widthHeight, widthHeight));
			// The record time string is parsed, then its date and time parts are joined without a
			// separator.
			Date millSecond =DateUtil.parseDate(record.getTime());
			viewHolder.time.setText(DateUtil.formatDate(millSecond.getTime())
					+ DateUtil.formatTime(millSecond.getTime()));

			// The amount is truncated to whole yuan and type 1 reads as cash, any other type as
			// phone credit; for example 50.0 with type 1 gives 兑换了 50元现金, and 12.9 shows as 12.
			viewHolder.exchangeMoney.setText(String.format("兑换了 %d元%s",
					(int) record.getCountNum(), record.getType() == 1?"现金":"话费"));

			return convertView;
		}

		class ViewHolder {
			public ImageView avaterImg;
			public TextView nickName;
			public TextView time;
			public TextView exchangeMoney;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position is taken as one ahead of the adapter index, so position 0 is ignored
		// and position 3 opens the record at index 2.
		int p = position - 1;
		if (p >= 0) {
			UserExchange record = (UserExchange) adapter
					.getItem(p);
			if (record != null) {
				Intent intent = new Intent(context,
						PersonageProfileActivity.class);
				// The profile screen receives the record's user id under o_uid.
				intent.putExtra("o_uid", record.getUid());
				startActivity(intent);

			}
		}

	}

}
