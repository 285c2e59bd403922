package com.belrevex.moca.mediator;

import com.belrevex.moca.model.prefs.PrefStore;

/**
 * 默认参数处理体（开关设置处理 ）
 * 
 * 
 */
public class SettingMediator {

	private PrefStore settingDao;

	public SettingMediator(PrefStore settingDao) {
		super();
		this.settingDao = settingDao;
	}

	/**
	 * 移除相关设置
	 * 
	 * @param name
	 */
	public void remove(String name) {
		settingDao.remove(name);
	}

	/**
	 * 获取boolean类型设置项
	 * 
	 * @param name
	 * @param defalut
	 */
	public boolean getBoolean(String name, boolean defalut) {
		return settingDao.getBoolean(name, defalut);
	}

	/**
	 * 按名称获取int类型设置项
	 * 
	 * @param name
	 * @param name1
	 */
	public int getLength(String name, String name1) {
		// Both arguments go straight to the store, and no default is supplied here.
		return settingDao.getIntByName(name, name1);
	}

	/**
	 * 
	 *获取int类型设置项
	 * @param name
	 * @param defalut
	 */
	public int getInt(String name, int defalut) {
		return settingDao.getInt(name, defalut);
	}
	
	public String getString(String key, String defau) {
		return settingDao.getString(key, defau);
	}
}
