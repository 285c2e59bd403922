/*
 * Displays local image paths passed in the intent as swipeable pages with an "n / total" counter.
 * When opened from the dynamic-issue screen, it lets the user delete images and returns the
 * remaining list. onCreate reads the extras, then initView finds the views, and initViewPager
 * builds a new PagerAdapter over the current images array. Deleting rebuilds the array and calls
 * initViewPager again. showIndex is the shared cursor: page selection updates it, and the counter,
 * delete and forward all read it.
 */
package com.belrevex.moca.view.viewimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.base.AbstractActivity;
import com.belrevex.moca.view.base.NoRunwayAbstractFragmentActivity;
import com.belrevex.moca.view.chat.MessageActivity;
import com.belrevex.moca.view.common.MyTipsDialog;

import java.util.List;

public class ViewImagesLocalActivity extends NoRunwayAbstractFragmentActivity
		implements PhotoViewAttacher.OnViewTapListener {
	public static final String IMAGES = "images";
	public static final String SHOW_INDEX = "showIndex";
	public static final String FROM = "from";
	/**
	 * Only FROM_DYNAMIC_ISSUE changes behaviour here, by showing the delete button and returning
	 * the edited list.
	 */
	public static final int FROM_DYNAMIC_ISSUE = 17;

	public static final int MORE_REQUEST = 241;


	public static final int FROM_ALBUM = 18;

	private ViewPager mPager;

	private PagerAdapter mAdapter;

	private TextView pageTextView;

	//待显示的所有图片
	private String[] images = null;

	private int showIndex;
	private Button deleteButton;

	/**
	 * The caller's from value, which is also forwarded unchanged to the More screen.
	 */
	private int from;


	private Context context = this;

	/**
	 * Static so the chat screen started in onActivityResult can reach the selected path; it keeps
	 * the last forwarded path until overwritten.
	 */
	public static String TranspondFilePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_image_local_activity);


		images = getIntent().getStringArrayExtra(IMAGES);
		showIndex = getIntent().getIntExtra(SHOW_INDEX, 0);
		// The extras must be read before initView, which uses from to decide the delete button's
		// visibility.
		from = getIntent().getIntExtra(FROM, 0);

		initView();

		initViewPager(showIndex);
	}


	//初始化ViewPager
	private void initViewPager(int index) {
		mAdapter = new PagerAdapter(getSupportFragmentManager(), images, this);
		mPager.setAdapter(mAdapter);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int arg0) {

			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageSelected(int index) {
				Log.i("Icache", "onPageSelected = " + index);
				showIndex = index;
				updatePageInfo();
			}
		});

		// The counter is set and shown here as well as in onPageSelected, so it matches index even
		// without a page-change callback.
		showIndex = index;
		mPager.setCurrentItem(index);
		updatePageInfo();
		// With no images left, for example after deleting the last one, the screen closes through
		// onBackPressed, which also returns the now-empty list.
		if (images.length == 0)
			onBackPressed();
	}

	//删除图片事件触发
	public void onClickDeleteImage(View v) {
		showDelTipDialog();
	}


	/**
	 * 点击更多按钮
	 */
	public void onMoreButtonClick(View v) {
		Intent intent = new Intent(this, ViewImageMoreActivity.class);
		intent.putExtra("from", from);
		intent.putExtra("UI_SHOW_TYPE", AbstractActivity.UIShowType.UI_ViewImageMoreActivity_LOCAL_SHOW.name());
		startActivityForResult(intent, MORE_REQUEST);
		overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_standby);        //从下往上移动
	}

	/**
	 * 转发图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MORE_REQUEST && resultCode == ViewImageMoreActivity.SEND_FRIEND_IMAGE) {
			Intent intent = new Intent(this, MessageActivity.class);
			// Uses the page that was visible when More was opened; only the SEND_FRIEND_IMAGE
			// result leads here.
			ViewImagesLocalActivity.TranspondFilePath = images[showIndex];
			intent.putExtra("UI_SHOW_MSG_TYPE", MessageActivity.UI_TYPE_TRANSPOND_IMAGE_LOCAL);
			startActivity(intent);
		}
	}

	//显示删除弹出框
	public void showDelTipDialog() {
		final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);
		dialog.show("提示", "要删除这张照片吗？", "确定", "取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Works on StringUtil.filterNonEmpty's list and removes only the first entry equal
				// to the current path, so with duplicate paths only one copy goes.
				List<String> temp = StringUtil.filterNonEmpty(images);
				temp.remove(images[showIndex]);
				images = temp.toArray(new String[temp.size()]);
				// Keeps the view near the deleted image: with 3 images at showIndex 2, deletion
				// leaves 2 and reopens at index 1 showing "2 / 2"; at index 0 the new first image
				// is shown.
				if (showIndex > 0) {
					initViewPager(showIndex - 1);
				} else {
					initViewPager(0);
				}
				dialog.dismiss();
			}
		});
	}


	/**
	 * 返回上一层
	 */
	@Override
	public void onBackPressed() {
		// Only the dynamic-issue caller gets a result; other callers just see the activity finish.
		if (from == FROM_DYNAMIC_ISSUE) {
			//从动态界面进来，需要返回图片列表以更新动态发布界面
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("dataList", StringUtil.filterNonEmpty(images));
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}

	@Override
	protected void onDestroy() {

		images = null;
		mAdapter = null;
		super.onDestroy();
	}

	//初始化页面视图
	private void initView() {

		deleteButton = (Button) findViewById(R.id.deleteButton);
		// Deleting is offered only in the dynamic-issue flow, whose caller receives the edited
		// list.
		if (from == FROM_DYNAMIC_ISSUE)
			deleteButton.setVisibility(View.VISIBLE);
		else
			deleteButton.setVisibility(View.GONE);

		mPager = (ViewPager) findViewById(R.id.pager);
		pageTextView = (TextView) findViewById(R.id.pageTextView);

		initViewPager(showIndex);
	}

	//更新页面信息
	private void updatePageInfo() {
		// One-based for display: showIndex 0 of 4 images reads "1 / 4".
		pageTextView.setText(String.format("%d / %d", showIndex + 1, images.length));
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		// A tap on the photo closes the viewer the same way as the back key.
		onBackPressed();
	}


}
