/*
 * Keeps one shared instance holding the context and database helper, and offers lookups of a city
 * name by phone area code and of the newest saved config. Area codes are searched first in the
 * built-in CityCodeData text, then either in the newest stored CityCodeBean or, once cityNames has
 * entries, in that map. getCityName is static but uses the helper that getInstance sets, so
 * getInstance must run before any database fallback.
 */
package com.belrevex.moca.paodao;

import android.content.Context;

import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.model.paodao.CfgBean;
import com.belrevex.moca.model.paodao.CityCodeBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.HashMap;

public class SlideManager {
	private static Context context;
	private static SlideManager instance;
	
	public static HashMap<String, String> cityNames = new HashMap<String, String>();
	//	通过解析 获得   一个个电话区号键值对
	
	private static CityCodeBean cityCodeBean = null;
	private static RpcDbHelper dbManager = null;
	
	private SlideManager(Context context){
		this.initDatabase(context);
	}

	private void initDatabase(Context context) {
		SlideManager.context = context;
		dbManager = RpcDbHelper.getInstance(context);
	}
	
	public static synchronized SlideManager getInstance(Context context){
		if(instance == null){
			SlideManager.context = context;
			dbManager = RpcDbHelper.getInstance(context);
			LogUtil.info("jingdq", " >>>>> new SlideManager ");
			instance = new SlideManager(context);
		}
		return instance;
	}
	
	public static String getCityName(String codeStr){
		String city = "钓鱼岛";
		// Null, empty or "1" return the default name without any search.
		if(codeStr == null || codeStr.equals("") || codeStr.equals("1")){
			return city;
		}
		String cityCodeJson = CityCodeData.cityCodeJson;
		int pos = cityCodeJson.indexOf(codeStr);
		if(pos!=-1){
			// The name starts three characters past the end of the matched code and runs to the
			// next quote; for a three-character code found at index 5, start is 11.
			int start = pos+codeStr.length()+3;
			int end = cityCodeJson.indexOf("\"", start);
			city = cityCodeJson.substring(start, end);
		}else{			
			if(cityNames.size() == 0){
				try {
					cityCodeBean = dbManager.findFirst( Selector.from(CityCodeBean.class).orderBy("version", true));
					if( cityCodeBean!=null ){
						String cityCode = cityCodeBean.getCodeStr();
						pos = cityCode.indexOf(codeStr);
						if(pos!=-1){
							int start = pos+codeStr.length()+3;
							int end = cityCode.indexOf("\"", start);
							city = cityCode.substring(start, end);
						}
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				
			}else{
				city = cityNames.get(codeStr);
				if(city == null){
					city = "钓鱼岛";
				}
			}
		}
		return city;
	}
	
	public CfgBean  loadCfgBean(){
		if(dbManager == null){
			dbManager = RpcDbHelper.getInstance(context);
		}
		try {
			// Rows are ordered by version descending, so the highest version is returned; a
			// database error yields null.
			return dbManager.findFirst( Selector.from(CfgBean.class).orderBy("version", true));
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		}
	}
	
}
