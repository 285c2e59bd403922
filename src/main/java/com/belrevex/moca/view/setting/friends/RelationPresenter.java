/*
 * Loads the signed-in user's follows or fans page by page and shows them grouped by initial
 * letter. loadData resets the rows and the cursor, loadMore continues from the cursor, and every
 * reply lands in handler. The handler appends the person rows, moves the cursor to the last item's
 * follow or fans time, and re-sorts and redraws through show. Follow and unfollow from a row go to
 * the follow model with that row's position, and the reply updates the row in place. selector maps
 * each letter to its first row so the index bar can jump there.
 */
package com.belrevex.moca.view.setting.friends;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.util.PinyinHelper;
import com.belrevex.moca.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Presenter of RelationActivity. The follow list comes through FavouriteModel and the fans list
 * through FansModel, 20 a page; the rows are sorted under the first letter of the nickname's
 * pinyin ("#" for the rest), the fans list's title rows left out, and the letter bar jumps to the
 * first row of a letter. Follow buttons in the rows go through the same models.
 */
public class RelationPresenter extends AbstractPresenter implements IndexLinearLayout.IndexSelectListener,
		FavButtonClickListener.FavOpration {
	/**
	 * A page shorter than this means the end of the list is reached.
	 */
	private static final int PAGE = 20;
	private final RelationView view;
	private final Context context;
	private final boolean fans;
	private final FavouriteModel favouriteModel;
	private final FansModel fansModel;
	private final List<Person> people = new ArrayList<Person>();
	private HashMap<String, Integer> selector = new HashMap<String, Integer>();
	private BaseAdapter adapter;
	/**
	 * Time of the last item received, used as the paging point; empty asks for the first page.
	 */
	private String cursor = "";

	/** The activity must implement RelationView. A relation other than FOLLOWERS lists the follows. */
	public RelationPresenter(Activity activity, int relation) {
		this.view = (RelationView) activity;
		this.context = activity;
		this.fans = relation == RelationActivity.RELATION_TYPE_FOLLOWERS;
		this.favouriteModel = new FavouriteModel(friendMediator);
		this.fansModel = new FansModel(friendMediator);
		view.setTitleText(fans ? "粉丝" : "关注");
	}

	public void loadData() {
		view.showLoading();
		// Rows and cursor are cleared before the request, so the reply rebuilds the list from the
		// first page.
		people.clear();
		cursor = "";
		request(IRelationModel.GETDATA_REFRESH_WAY);
	}

	public void loadMore() {
		request(IRelationModel.GETDATA_LOADMORE_WAY);
	}

	private void request(int way) {
		String uid = userMediator.getCurrentUserId();
		if (fans) {
			fansModel.getRelationListFromService(uid, handler, cursor, way);
		} else {
			// The follow model takes no way argument, unlike the fans model.
			favouriteModel.getRelationListFromService(uid, handler, cursor);
		}
	}

	/** Pages arrive as a FavouriteBean (follows) or a list (fans); an error as its text. */
	private final Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			view.hideLoading();
			view.onRefreshComplete();
			// A follow or unfollow reply: arg1 is the position given to addFriendList or
			// deleteFriendList, and that row's state is refreshed from the FavBean.
			if (msg.what == IRelationModel.MSG_OPRATION_SUCCESS) {
				FavBean fav = (FavBean) msg.obj;
				Person person = people.get(msg.arg1);
				person.setFav(fav.getFav());
				person.setEachotherFav(fav.getEach_fav());
				adapter.notifyDataSetChanged();
				return;
			}
			List<Person> page = null;
			String count = null;
			if (msg.obj instanceof FavouriteBean) {
				page = ((FavouriteBean) msg.obj).getDataList();
				count = ((FavouriteBean) msg.obj).getFavCount();
			} else if (msg.obj instanceof List) {
				page = (List<Person>) msg.obj;
			} else if (msg.obj instanceof String) {
				ToastUtil.showToast((String) msg.obj, context);
				return;
			}
			// A reply that is neither a page nor an error text counts as an empty page.
			if (page == null) {
				page = new ArrayList<Person>();
			}
			if (!page.isEmpty()) {
				Person last = page.get(page.size() - 1);
				// The cursor comes from the page's last item before rows of other types are
				// dropped.
				cursor = fans ? last.getFansTime() : last.getFocusTime();
			}
			for (Person person : page) {
				if (person.getDataType() == Person.TYPE_PERSON) {
					people.add(person);
				}
			}
			show(count);
			// For example, 20 rows keep load-more on; 13 rows turn it off and show the end text.
			view.setLoadMoreEnabled(page.size() >= PAGE);
			if (page.size() < PAGE) {
				view.setLoadMoreText("没有更多了");
			}
		}
	};

	private void show(String count) {
		for (Person person : people) {
			// A nickname whose pinyin starts with "li" gets "L"; an empty name or any first
			// character outside A to Z gets "#".
			String pinyin = StringUtil.isEmpty(person.getNickName()) ? "" : PinyinHelper.getPinyin(person.getNickName());
			char c = pinyin.length() > 0 ? Character.toUpperCase(pinyin.charAt(0)) : '#';
			person.setIndex(c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#");
		}
		RelationUtils.listPersonSort(people);
		String[] letters = RelationUtils.listRemoveLike(people);
		// A null letter array leaves an empty map, so taps on the letter bar do nothing.
		selector = letters == null ? new HashMap<String, Integer>() : RelationUtils.getIndexPostion(letters, people);
		// A count from the server wins; otherwise the number of loaded rows is shown, for example
		// 37.
		view.setCountText((StringUtil.isEmpty(count) ? String.valueOf(people.size()) : count) + (fans ? "位粉丝" : "位关注"));
		if (adapter == null) {
			// The adapter is built once around the same people list, so later pages only need
			// notifyDataSetChanged.
			adapter = fans ? new FansAdapter(context, people, this) : new FavouriteAdapter(context, people, this);
			view.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		view.setIndexLetters(letters, this);
	}

	@Override
	public void selected(int position, String value) {
		Integer row = selector.get(value);
		if (row != null) {
			// Header views are added because list positions count them before the first row.
			view.setSelectionFromTop(view.getHeaderViewsCount() + row, 0);
			view.setIndexText(value);
			view.showIndexText();
		}
	}

	@Override
	public void selectEnd() {
		view.hideIndexText();
	}

	@Override
	public void addFriendList(String id, int postion) {
		// The row position travels with the request, so the reply can find the row to update.
		favouriteModel.addRelation(userMediator.getCurrentUserId(), id, handler, postion);
	}

	@Override
	public void deleteFriendList(String id, int postion) {
		favouriteModel.delRelation(userMediator.getCurrentUserId(), id, handler, postion);
	}
}
