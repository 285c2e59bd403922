/*
 * Static helpers that fill a rank badge TextView for one user from the ItemCache map, where the
 * category (an area code) sits under categoryKey + uid and the rank item under dataKey + uid.
 * showUserRankView reads that map on the app executor and hands the drawing to showRankView.
 * showServiceRankView reads it on the calling thread and, when the cache lacks either entry, draws
 * from an area and rank supplied by the caller.
 */
package com.belrevex.moca.view.rank;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.model.paodao.CharmItem;
import com.belrevex.moca.model.paodao.WealthItem;
import com.belrevex.moca.paodao.SlideManager;
import com.belrevex.moca.util.ItemCache;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.DateUtil.DelayCallback;

import java.util.HashMap;

public class RankShowUtils {
	/**
	 * 当前用户
	 * @param context
	 * @param uid
	 * @param sex
	 * @param view
	 */
	public static void showUserRankView(final Context context, final String uid, final int sex, final TextView view){
		// The cache query runs on MainApplication.getExecutor(), and the view update is handed to
		// DateUtil.delayExecute with a delay of 0. A null or empty map leaves the view untouched.
		MainApplication.getExecutor().submit(new Runnable() {
			public void run() {
				// Runs on the executor thread; only the view update is passed on.
				final HashMap<String, Object> map = ItemCache.getInstance(context).queryItemMap(uid, sex);
				if(map != null && map.size() > 0){
					DateUtil.delayExecute(new DelayCallback() {
						
						@Override
						public void HandlerDelayExecute() {
							showRankView(map, uid, view);
						}
					}, 0);
				}
			}
		});		
	}
	/**
	 * Shows the badge and returns true only when both category and data exist for uid; otherwise
	 * it hides the badge and returns false. A category other than the local code or "0" hides the
	 * view.
	 */
	public static boolean showRankView(HashMap<String, Object> map, String uid, TextView view) {
	
		String localCityCode = PreferenceStore.getString("location_citycode","1");
		String category = (String) map.get(ItemCache.categoryKey + uid);
		Object dataT = map.get(ItemCache.dataKey + uid);
		if(category != null && dataT != null){
			view.setVisibility(View.VISIBLE);
			// Uses class equality, not instanceof. A data object of any other class matches
			// neither branch, so the view is left visible with its old text and true is still
			// returned.
			if (dataT.getClass().equals(WealthItem.class)){
				WealthItem dataWealth = (WealthItem) dataT;
				if (category.equals(localCityCode)) {
					// When the local code is "1", the fixed label is shown without a rank.
					// Otherwise the city name is followed by the rank: code "2" with rank 5 gives
					// the name for "2", then 5.
					String localCityName = localCityCode
							.equals("1") ? "钓鱼岛" : SlideManager.getCityName(localCityCode);

					view.setText(localCityCode
							.equals("1") ? localCityName : (localCityName + dataWealth.getR()));
					view.setBackgroundResource(R.drawable.local_background_treasure);
				}else if(category.equals("0")){
					view.setText("全球" + dataWealth.getR());
					view.setBackgroundResource(R.drawable.nation_background_treasure);
				}else{
					view.setVisibility(View.GONE);
				}
			}else if(dataT.getClass().equals(CharmItem.class)){
				// Follows the same rules as the wealth branch, with charm backgrounds.
				CharmItem dataCharm = (CharmItem) dataT;
				if (category.equals(localCityCode)) {
					String localCityName = localCityCode
							.equals("1") ? "钓鱼岛" : SlideManager.getCityName(localCityCode);

					view.setText(localCityCode
							.equals("1") ? localCityName : (localCityName + dataCharm.getR()));
					view.setBackgroundResource(R.drawable.local_background_charm);
				}else if(category.equals("0")){
					view.setText("全球" + dataCharm.getR());
					view.setBackgroundResource(R.drawable.nation_background_charm);
				}else{
					view.setVisibility(View.GONE);
				}
				
			}
			return true;
		}else{
			view.setVisibility(View.GONE);
			return false;
		}		
	}
	
	/**
	 * 客户端没有排名数据时，使用传入的区域和排名显示
	 */
	public static void showServiceRankView(Context context,String uid,String area,String rank,int sex, TextView view){
		// Queried synchronously on the calling thread, unlike showUserRankView.
		HashMap<String, Object> map = ItemCache.getInstance(context).queryItemMap(uid, sex);
		
		// A null map leaves the view as it was, neither shown nor hidden.
		if(map != null){
			String category = (String) map.get(ItemCache.categoryKey + uid);
			Object item = map.get(ItemCache.dataKey + uid);		
			//客户端有数据时使用客户端的数据
			if(category != null && item != null){
				showRankView(map,uid,view);
			}else{
				String localCityCode = PreferenceStore.getString("location_citycode","1");
				//区域不为空且不为0，且rank不为空、不为0或false
				if(!"0".equals(area) && area != null && rank != null && !"false".equals(rank) && !"0".equals(rank)){
					view.setVisibility(View.VISIBLE);
					// The text is the same for both values; sex 1 only selects the treasure
					// background, and every other value selects the charm one.
					if(sex == 1){
						view.setText(" " + (area.equals("1")? "钓鱼岛":SlideManager.getCityName(area)) + rank);
						view.setBackgroundResource(R.drawable.local_background_treasure);
					}else{
						view.setText(" " + (area.equals("1")? "钓鱼岛":SlideManager.getCityName(area)) + rank);
						view.setBackgroundResource(R.drawable.local_background_charm);
					}
				}else{ 
					view.setVisibility(View.GONE);
				}
			}			
		}
		
		
	}
	
	
}
