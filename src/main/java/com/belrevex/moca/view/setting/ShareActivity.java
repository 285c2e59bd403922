/*
 * Shows a grid of share targets, sends the tapped one to ShareHelper or to the Tencent Weibo login
 * flow, and then closes. initView reads the launching intent: when the "active_share" extra holds
 * exactly "active_share", the serialized profile supplies the share content, activity info and
 * activity id, and a four-item menu is built; otherwise a two-item WeChat menu is built.
 * onItemClick switches on grid position alone, so initData and onItemClick must keep the same
 * order. The Tencent Weibo path runs auth, whose callbacks either reuse a stored ACCESS_TOKEN or
 * open Authorize for a result that onActivityResult checks before opening ReAddActivity.
 */
package com.belrevex.moca.view.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.model.group.GroupActiveShare;
import com.belrevex.moca.model.group.GroupActivityInfo;
import com.belrevex.moca.model.group.GroupActivityProfileInfo;
import com.belrevex.moca.util.BitmapUtil;
import com.belrevex.moca.util.ShareHelper;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.base.NoRunwayAbstractActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.ReAddActivity;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享界面
 *
 */
public class ShareActivity extends NoRunwayAbstractActivity implements
		OnItemClickListener {
	/**
	 * Alias of the activity, used inside the anonymous auth listener, where this would refer to
	 * the listener instead of a Context.
	 */
	private Context context = this;
	private GridView gridView;
	private GroupActiveShare groupActivityShare; // 运营活动分享内容
	private GroupActivityInfo groupActivityInfo; // 群组日程
	private GroupActivityProfileInfo groupActivityProfileInfo; // 运营活动查询详细内容内容
	/**
	 * groupActiveShareStr holds the raw "active_share" extra; actId is set only when that extra is
	 * non-empty.
	 */
	private String groupActiveShareStr, actId;
	/**
	 * Created in onCreate after initView has run; it is first read in onItemClick, which needs a
	 * user tap, so that order is safe.
	 */
	private ShareHelper share;
	/**
	 * Request code for the Authorize screen; onActivityResult acts only on this value.
	 */
	private static final int REQUEST_TENCENT = 1;

	private static final String SHARE_CONTENT_TITLE = "每个事物都有存在的意义 摩擦为浪漫而生！";
	private static final String SHARE_CONTENT_SUMMARY = "每个事物都有存在的意义 摩擦为浪漫而生！";
	private static final String SHARE_CONTENT_URL = "http://app.example/download/index.html";
	private static final int SHARE_CONTENT_IMAGE = R.drawable.ic_launcher;

	/**
	 * Picture link passed as "pic_url", with SHARE_CONTENT_TITLE as "content", to every
	 * ReAddActivity launch in the Tencent Weibo flow.
	 */
	private static final String SHARE_CONTENT_URL_PIC = "http://203.0.113.10/images/6b974ec735c3129f.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);
		initView();
		share = new ShareHelper(context);
	}

	public void onBackButtonClick(View v) {
		onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is ignored: success is judged only by whether a non-empty ACCESS_TOKEN
		// is now stored, and nothing happens when it is not.
		if (requestCode == REQUEST_TENCENT) {
			if (!TextUtils.isEmpty(Util.getSharePersistent(context,
					"ACCESS_TOKEN"))) {
				Intent intent1 = new Intent(context, ReAddActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("content", SHARE_CONTENT_TITLE);
				bundle.putString("pic_url", SHARE_CONTENT_URL_PIC);
				intent1.putExtras(bundle);
				startActivity(intent1);
			}

		}
	}

	/**
	 * 腾讯微博登入分享
	 * 
	 * @param appId
	 *            appId
	 * @param appSecret
	 *            appSecret
	 */
	private void auth(long appId, String appSecret) {
		// The listener must be registered before AuthHelper.auth at the end of this method,
		// because the login reports back only through these callbacks.
		AuthHelper.register(this, appId, appSecret, new OnAuthListener() {
			final String TAG = "OnAuthListener";

			// 如果手机没有安装腾讯微博客户端，返回该回调
			@Override
			public void onWeiBoNotInstalled() {
				LogUtil.debug(TAG, "onWeiBoNotInstalled");
				// Without a usable client, a token saved by an earlier login is reused at once;
				// only when none is stored is the listener unregistered and the Authorize screen
				// opened for a result.
				if (!TextUtils.isEmpty(Util.getSharePersistent(context,
						"ACCESS_TOKEN"))) {
					Intent i = new Intent(context, ReAddActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("content", SHARE_CONTENT_TITLE);
					bundle.putString("pic_url", SHARE_CONTENT_URL_PIC);
					i.putExtras(bundle);

					startActivity(i);
				} else {
					AuthHelper.unregister(context);
					Intent i = new Intent(context, Authorize.class);
					startActivityForResult(i, REQUEST_TENCENT);
				}

			}

			// 腾讯微博客户端版本不匹配时，返回该回调
			@Override
			public void onWeiboVersionMisMatch() {
				LogUtil.debug(TAG, "onWeiboVersionMisMatch");
				if (!TextUtils.isEmpty(Util.getSharePersistent(context,
						"ACCESS_TOKEN"))) {
					Intent i = new Intent(context, ReAddActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("content", SHARE_CONTENT_TITLE);
					bundle.putString("pic_url", SHARE_CONTENT_URL_PIC);
					i.putExtras(bundle);

					startActivity(i);
				} else {
					AuthHelper.unregister(context);
					Intent i = new Intent(context, Authorize.class);
					startActivityForResult(i, REQUEST_TENCENT);
				}

			}

			@Override
			public void onAuthFail(int result, String err) {
				// Failure only logs the code and unregisters the listener; no other login is tried
				// and no message is shown.
				LogUtil.debug(TAG, "result : " + result);
				AuthHelper.unregister(context);
			}

			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				LogUtil.debug(TAG, "passed");
				// Saves the token fields under the keys that later calls read back with
				// Util.getSharePersistent; AUTHORIZETIME is in seconds, so a clock of 12345678 ms
				// is stored as "12345".
				Util.saveSharePersistent(context, "ACCESS_TOKEN",
						token.accessToken);
				Util.saveSharePersistent(context, "EXPIRES_IN",
						String.valueOf(token.expiresIn));
				Util.saveSharePersistent(context, "OPEN_ID", token.openID);
				Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
				Util.saveSharePersistent(context, "CLIENT_ID", Util.getConfig()
						.getProperty("APP_KEY"));
				Util.saveSharePersistent(context, "AUTHORIZETIME", String
						.valueOf(System.currentTimeMillis() / 1000l));

				Intent i = new Intent(context, ReAddActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("content", SHARE_CONTENT_TITLE);
				bundle.putString("pic_url", SHARE_CONTENT_URL_PIC);
				i.putExtras(bundle);

				startActivity(i);
				// Unregistered after the share screen is started, so the listener is dropped once
				// login has succeeded.
				AuthHelper.unregister(context);

			}
		});
		// Starts the login; its outcome arrives only through the listener registered above.
		AuthHelper.auth(this, "");
	}

	private void initView() {
		// Any non-empty value loads the profile here, but isGroupActiveShare requires the exact
		// value "active_share", so another non-empty value loads the profile and still shows the
		// two-item menu.
		groupActiveShareStr = getIntent().getStringExtra("active_share");
		if (!StringUtil.isEmpty(groupActiveShareStr)) {
			// The "active_share_content" extra must be present whenever "active_share" is
			// non-empty, since its getters are called without a null check.
			groupActivityProfileInfo = (GroupActivityProfileInfo) getIntent()
					.getSerializableExtra("active_share_content");
			groupActivityShare = groupActivityProfileInfo.getGroupActiveShare();
			groupActivityInfo = groupActivityProfileInfo.getGroupActInfo();
			actId = groupActivityProfileInfo.getGroupActInfo().getActID();
		}
		gridView = (GridView) findViewById(R.id.grid_view);
		// The order of this list fixes what each grid position means in onItemClick.
		List<Map<String, Object>> list = initData();
		ShareGrideAdapter adapter = new ShareGrideAdapter(context, list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Group mode follows the four-item order from initData: Moca friends, Moca ring, WeChat
		// friend, WeChat timeline; the WeChat calls get true here, unlike in the plain branch.
		if (isGroupActiveShare()) {
			// The profile may carry no share content; then only a toast is shown.
			if (groupActivityShare != null) {
				share.setActiveShare(groupActivityShare);
				switch (position) {
				case 0: // 摩擦好友
					share.openGroupActivityFriends(actId);
					break;
				case 1: // 摩擦圈
					share.openShareToRing(groupActivityProfileInfo);
					break;
				case 2: // 微信好友
					share.shareToWxFriend(true);
					break;
				case 3: // 微信朋友圈
					share.shareToWxTimeline(true);
					break;
				default:
					break;
				}
			} else {
				ToastUtil.showToast("分享内容为空，请重试", context);
			}

		} else {
			// Positions follow the plain list from initData, which starts with the WeChat friend
			// and WeChat timeline items.
			switch (position) {
			case 0: // 微信好友
				share.shareToWxFriend(false);
				break;
			case 1: // 微信朋友圈
				share.shareToWxTimeline(false);
				break;
			case 2:
				share.shareToQQ();
				break;
			case 3:
				share.shareToQzone();
				break;
			case 4: // 腾讯微博
				shareToTencentWeibo();
				break;
			default:
				break;
			}
		}

		// The screen closes after every tap, including the empty-content toast and any unmatched
		// position.
		finish();
	}

	/**
	 * Builds a Weibo SDK text object that holds only the fixed title.
	 */
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = SHARE_CONTENT_TITLE;
		return textObject;
	}

	/**
	 * Wraps the launcher icon bitmap with the download link as action URL and the fixed title.
	 */
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		Bitmap resizeBmp = BitmapUtil.loadBitmap(context, SHARE_CONTENT_IMAGE);
		imageObject.setImageObject(resizeBmp);
		imageObject.actionUrl = ShareActivity.SHARE_CONTENT_URL;
		imageObject.title = ShareActivity.SHARE_CONTENT_TITLE;
		return imageObject;
	}

	/**
	 * Fills a webpage object with a fresh GUID, the fixed title and summary, a thumbnail of the
	 * launcher icon made by BitmapUtil.bmpToThumb, and the download link.
	 */
	private WebpageObject getWebpageObj() {
		WebpageObject webpageObject = new WebpageObject();
		webpageObject.identify = Utility.generateGUID();
		webpageObject.title = ShareActivity.SHARE_CONTENT_TITLE;
		webpageObject.description = ShareActivity.SHARE_CONTENT_SUMMARY;
		Bitmap bmp = BitmapUtil.loadBitmap(context, SHARE_CONTENT_IMAGE);
		webpageObject.thumbData = BitmapUtil.bmpToThumb(bmp, true);
		webpageObject.actionUrl = ShareActivity.SHARE_CONTENT_URL;
		webpageObject.defaultText = ShareActivity.SHARE_CONTENT_SUMMARY;
		return webpageObject;
	}

	/**
	 * 腾讯微博分享
	 */
	private void shareToTencentWeibo() {
		// APP_KEY is parsed with Long.valueOf, so a missing or non-numeric value throws before any
		// login starts.
		auth(Long.valueOf(Util.getConfig().getProperty("APP_KEY")), Util
				.getConfig().getProperty("APP_KEY_SEC"));
	}

	/**
	 * init gride data
	 */
	private List<Map<String, Object>> initData() {
		// Each entry maps "icon" to a drawable id and "text" to its label, which
		// ShareGrideAdapter.getView reads back; both arrays are indexed by the same loop and must
		// have equal length.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (isGroupActiveShare()) {
			int[] iconRes = { R.drawable.share_icon_moca_friends,
					R.drawable.share_icon_moca_ring,
					R.drawable.share_icon_weixin,
					R.drawable.share_icon_weixin1, };
			String[] iconText = { "摩擦好友", "摩擦圈", "微信好友", "微信朋友圈" };
			for (int i = 0, len = iconRes.length; i < len; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("icon", iconRes[i]);
				map.put("text", iconText[i]);
				list.add(map);
			}
		} else {
			int[] iconRes = { R.drawable.share_icon_weixin,
					R.drawable.share_icon_weixin1, };
			String[] iconText = { "微信好友", "微信朋友圈" };
			for (int i = 0, len = iconRes.length; i < len; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("icon", iconRes[i]);
				map.put("text", iconText[i]);
				list.add(map);
			}
		}

		return list;
	}

	/**
	 * True only when the extra equals "active_share"; a null or empty value returns false before
	 * equals is reached.
	 */
	private boolean isGroupActiveShare() {
		if (!StringUtil.isEmpty(groupActiveShareStr)
				&& groupActiveShareStr.equals("active_share")) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * gridview Adapter
	 * 
	 */
	class ShareGrideAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private List<Map<String, Object>> list;

		/**
		 * Keeps a reference to the list built by initData; getItemId simply returns the position.
		 */
		public ShareGrideAdapter(Context context,
				List<Map<String, Object>> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates a row only when no recycled view is offered and caches its two children in
			// a ViewHolder tag, so reused rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.share_grid_item, null);
				viewHolder = new ViewHolder();
				viewHolder.iconView = (ImageView) convertView
						.findViewById(R.id.image_icon);
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.text_detail);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> map = list.get(position);
			// The "icon" value is cast to Integer and unboxed, so every entry must hold a drawable
			// id under that key.
			viewHolder.iconView.setImageResource((Integer) map.get("icon"));
			viewHolder.textView.setText(map.get("text").toString());
			return convertView;
		}

		class ViewHolder {
			ImageView iconView;
			TextView textView;
		}

	}
}
