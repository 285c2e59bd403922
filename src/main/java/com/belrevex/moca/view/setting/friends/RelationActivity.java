/*
 * List screen for a user's following or followers, built as the passive view of RelationPresenter.
 * onCreate builds the list and reads the relation type from the intent, using 0 when the extra is
 * absent. It then hands that type to the presenter and starts loading. The presenter then drives
 * the UI through the RelationView callbacks: adapter, index letters, count header, load-more
 * footer and loading dialog. This activity forwards list events back to it.
 */
package com.belrevex.moca.view.setting.friends;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.CoreHelper;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.view.AbstractActivity;
import com.belrevex.moca.view.setting.profile.OtherProfileActivity;
import com.belrevex.moca.view.xlistview.ExtendedListView;

public class RelationActivity extends AbstractActivity implements
		AdapterView.OnItemClickListener, RelationView, ExtendedListView.OnListRefreshListener {
	/**
	 * Intent extra key that callers set to RELATION_TYPE_FOLLOWING or RELATION_TYPE_FOLLOWERS.
	 */
	public static final String EXTRA_RELATION = "RELATION_KEY";
	public static final int RELATION_TYPE_FOLLOWING = 1;
	public static final int RELATION_TYPE_FOLLOWERS = 2;
	private static final String TAG = RelationActivity.class.getSimpleName();
	private ExtendedListView listView;
	private IndexLinearLayout indexLayout;
	private TextView indexTextView;
	private TextView titleTextView;
	private RelationPresenter presenter;
	private TextView countHeaderView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favourite_listview_main);
		initViews();
		int relation = getIntent().getIntExtra(EXTRA_RELATION,0);
		presenter = new RelationPresenter(this, relation);
		presenter.loadData();
	}

	private void initViews() {
		indexLayout = (IndexLinearLayout) findViewById(R.id.layout);
		indexTextView = (TextView) findViewById(R.id.indexTextView);
		titleTextView = (TextView) findViewById(R.id.title_bar_centerTextview);
		// The letter overlay stays hidden until the presenter calls showIndexText.
		indexTextView.setVisibility(View.INVISIBLE);
		listView = (ExtendedListView) findViewById(R.id.listview);
		// The count header becomes the list's first row. Adapter positions are shifted by it,
		// which is why getHeaderViewsCount is exposed to the presenter.
		countHeaderView = new TextView(this);
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.dimens_xh_20dp));
		countHeaderView.setLayoutParams(param);
		countHeaderView.setTextSize(12);
		countHeaderView.setTextColor(Color.GRAY);
		countHeaderView.setBackgroundColor(getResources().getColor(R.color.relation_count_bg));
		countHeaderView.setGravity(Gravity.CENTER);
		// The header is added before an adapter is set, which older ListView versions require.
		listView.addHeaderView(countHeaderView);
		listView.setOnListRefreshListener((ExtendedListView.OnListRefreshListener) this);
		// Only paging at the bottom is used. Pull-to-refresh is off, which leaves onRefresh empty.
		listView.setLoadMoreEnabled(true);
		listView.setRefreshEnabled(false);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onLoadMore() {
		presenter.loadMore();
	}

	@Override
	public void onRefresh() {
		
	}
	
	public void onClickBack(View v){
		finish();
	}

	@Override
	public void setIndexText(String text) {
		indexTextView.setText(text);
	}

	@Override
	public void setAdapter(BaseAdapter adapter) {
		listView.setAdapter(adapter);
	}

	@Override
	public void setIndexLetters(String[] indexLetters,
			IndexLinearLayout.IndexSelectListener listener) {
		indexLayout.showIndexLayout(indexLetters, listener);
	}

	@Override
	public void showIndexText() {
		indexTextView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideIndexText() {
		indexTextView.setVisibility(View.GONE);
	}

	@Override
	public void setLoadMoreText(String text) {
		listView.setFooterText(text);
	}

	@Override
	public void setLoadMoreEnabled(boolean enabled) {
		// Tells the list whether the footer may trigger another onLoadMore.
		listView.setHasMore(enabled);
	}

	@Override
	public void showLoading() {
		CoreHelper.showProgressDialog("加载中。。。", this);
	}
	
	@Override
	public void hideLoading() {
		CoreHelper.dismissProgressDialog();
	}

	@Override
	public void onRefreshComplete() {
		// Ends the footer's loading state after a page load finishes.
		listView.stopLoadMore();
	}

	@Override
	public void setSelectionFromTop(int position, int offsetY) {
		listView.setSelectionFromTop(position, offsetY);
	}

	@Override
	public int getHeaderViewsCount() {
		return listView.getHeaderViewsCount();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A header added without a data object yields null here, so clicks on the count row are
		// ignored by the null check.
		Person person = (Person)parent.getItemAtPosition(position);
		if(person != null){
			Intent intent = new Intent(this, OtherProfileActivity.class);
			// Passes the tapped person's uid under the o_uid key to the profile screen.
			intent.putExtra("o_uid", person.getUid());
			startActivity(intent);
		}
	}

	@Override
	public void setTitleText(String title) {
		titleTextView.setText(title);
	}

	@Override
	public void setCountText(String text) {
		countHeaderView.setText(text);
	}

}
