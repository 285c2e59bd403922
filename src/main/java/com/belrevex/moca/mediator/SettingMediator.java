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
	 * 保存设置项: stores name1 as the value of name and returns the rows updated. updateSetting is
	 * the store's update; the getString before it inserts the row when the setting was never read.
	 * 
	 * @param name
	 * @param name1
	 */
	public int updateSetting(String name, String name1) {
		settingDao.getString(name, name1);
		return settingDao.updateSetting(name, name1);
	}

	public void putString(String name, String value) {
		updateSetting(name, value);
	}

	public void saveSetting(String name, String value) {
		updateSetting(name, value);
	}

	public boolean isSettingOn(String name, boolean defalut) {
		return getBoolean(name, defalut);
	}

	public void setSettingOn(String name, boolean on) {
		updateSetting(name, String.valueOf(on));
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
