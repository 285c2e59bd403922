/*
 * Feeds a country list. Each row shows the Chinese name with the dialing code in parentheses. A
 * letter header appears on a row only when its letter differs from the row above, so headers show
 * once per letter only if the list is grouped by letter. The constructor also builds `selector`,
 * which maps each index letter to the position of the first country with that letter. A side index
 * can use that map to jump to a group.
 */
package com.belrevex.moca.view.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevex.moca.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择国家 适配器
 */
public class ChooseCountryAdapter extends BaseAdapter {
	/**
	 * Maps an index letter to its first list position. Letters that no country uses are absent
	 * from the map.
	 */
	private Map<String, Integer> selector;
	private String[] index; 
	private List<Country> mAllList;
	private Context mContext;
	

	public ChooseCountryAdapter(Context mContext, List<Country> allList,
			String[] index) {
		    this.mContext = mContext;
			this.mAllList = allList;
			selector = new HashMap<String, Integer>();
			setIndex(index);// 遍历字符串数组
			// Both `index` and `allList` must be non-null here. With index {"A","B"} and letters
			// A, A, B, this gives A→0 and B→2.
			for (int i = 0; i < index.length; i++) {
				for (int j = 0; j < allList.size(); j++) {// 遍历总数据
					if (allList.get(j).getLetter()
							.equalsIgnoreCase(index[i].toUpperCase())) {// 将总数据中所有出现此字母的第一条数据位置放入selector
						selector.put(index[i], j);
						break;
					}
				}
			}
	}

	public int getCount() {
		// A null or empty list counts as zero rows, so `getView` is never asked for a row.
		return (mAllList == null || mAllList.size() == 0) ? 0 : mAllList.size();
	}

	public Object getItem(int position) {
		return mAllList == null || mAllList.size() == 0 ? null : mAllList
				.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HoderView holder = null;
		Country useinfo = mAllList.get(position);
		if (convertView == null) {
			holder = new HoderView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.country_item, null);
			holder.countryName = (TextView) convertView.findViewById(R.id.text_country_name);
			holder.letterName = (TextView) convertView.findViewById(R.id.letter_name);
			holder.leanView = (TextView) convertView.findViewById(R.id.letter_name);
			convertView.setTag(holder);

		} else {
			holder = (HoderView) convertView.getTag();
		}
		String currentStr =  useinfo.getLetter();
		// The first row is compared with " ", so it gets a header whenever its letter is anything
		// else.
		String previewStr = (position - 1) >= 0 ? mAllList.get(position - 1).getLetter() : " ";
		if (!previewStr.equals(currentStr)) {
			holder.letterName.setVisibility(View.VISIBLE);
			holder.letterName.setText(currentStr);
			holder.leanView.setVisibility(View.VISIBLE);

		} else {
			holder.letterName.setVisibility(View.GONE);
			holder.leanView.setVisibility(View.GONE);
		}
		// `String.valueOf` turns a null Chinese name into "null". A name X with code 86 is shown
		// as "X(86)".
		holder.countryName.setText(new StringBuilder(String.valueOf(useinfo.getName_cn())).append("(")
										.append(useinfo.getSms_code()).append(")").toString());
		return convertView;
	}
	class HoderView {
		TextView countryName;
		TextView letterName;
		TextView leanView;
	}

	public Map<String, Integer> getSelector() {
		return selector;
	}

	public void setSelector(Map<String, Integer> selector) {
		this.selector = selector;
	}

	public String[] getIndex() {
		return index;
	}

	public void setIndex(String[] index) {
		this.index = index;
	}
}
