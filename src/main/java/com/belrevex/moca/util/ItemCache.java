/*
 * Looks up a user's entry in the locally stored charm or wealth ranking snapshots, and builds the
 * top-three head info for the ranking pages. Each lookup reads the newest snapshot by version
 * through RpcDbHelper. It tries the nationwide type "0" first and, when the user is not found
 * there, the city code stored under location_citycode. Matches go into string-keyed maps:
 * categoryKey+uid holds the ranking type that matched, and dataKey+uid holds the item. The first
 * getInstance call fixes the Context used for every database access, and getHeadInfoCache builds
 * the head info once and then reuses it.
 */
package com.belrevex.moca.util;

import android.content.Context;

import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.nearby.NearbyUser;
import com.belrevex.moca.model.paodao.CharmBean;
import com.belrevex.moca.model.paodao.CharmItem;
import com.belrevex.moca.model.paodao.RankBean;
import com.belrevex.moca.model.paodao.RankItem;
import com.belrevex.moca.model.paodao.WealthBean;
import com.belrevex.moca.model.paodao.WealthItem;
import com.belrevex.moca.model.rank.RankHeadInfo;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.paodao.RpcDbHelper;
import com.belrevex.moca.view.setting.friends.FriendsGroupInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 物品缓存类 查询魅力/财富排行中的物品数据以及排行头部信息
 */
public class ItemCache {

	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static ItemCache instance = null;
	/**
	 * Static, so every query uses the Context passed on the first getInstance call; contexts
	 * passed on later calls are ignored.
	 */
	private static Context appContext = null;
	/**
	 * Prefix of the map key that stores which ranking type matched a user: "0" for nationwide or
	 * the city code. For uid "123" the key is "category123".
	 */
	public static String categoryKey = "category";
	/**
	 * Prefix of the map key that stores the matched CharmItem or WealthItem. For uid "123" the key
	 * is "data123".
	 */
	public static String dataKey = "data";
	/**
	 * Head info keyed by categoryId + key as computed in fillRankHeadInfo; stays null until
	 * getHeadInfoCache first builds it.
	 */
	HashMap<Integer, Object> headInfoCache;

	/**
	 * Receives the map built on the loader thread, or null when a lookup threw; it runs on that
	 * thread, not on the caller's.
	 */
	public interface ResultCallback {
		public void resulstData(HashMap<String, Object> data);
	}

	private ItemCache(Context context) {
		appContext = context;
	}

	/**
	 * The first call creates the instance and stores its context; later calls return that instance
	 * unchanged.
	 */
	public static ItemCache getInstance(Context context) {
		if (instance == null) {
			instance = new ItemCache(context);
		}

		return instance;
	}

	/**
	 * 单一用户的物品查询 先查全国数据 找不到再查当前城市数据
	 * 
	 * @param uid
	 *            用户id
	 * @param sex
	 *            0 查询魅力 其他 查询财富
	 * @return 物品数据 出错时为null
	 */
	public HashMap<String, Object> queryItemMap(String uid, int sex) {
		// On success the map is either empty (no match) or holds exactly the two keys for uid;
		// null is returned only when a query or parse throws.
		HashMap<String, Object> itemMap = new HashMap<String, Object>();

		// An empty uid gives an empty map, not null, so callers can tell "nothing to look up" from
		// a failure.
		if (StringUtil.isEmpty(uid)) {
			return itemMap;
		}

		RpcDbHelper helper = RpcDbHelper.getInstance(appContext);
		// A missing preference yields "0", and "0" means no city, so the city fallback below is
		// skipped.
		String cityCode = PreferenceStore.getString("location_citycode", "0");

		CharmBean charmBean = null;
		WealthBean wealthBean = null;

		if (sex == 0) {
			try {
				// orderBy with true sorts version descending, so findFirst returns the newest
				// nationwide charm snapshot; when none exists, an empty list makes the loop below
				// find nothing.
				charmBean = helper.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(CharmBean.class)
						.where(com.lidroid.xutils.db.sqlite.WhereBuilder.b("type", "=", "0")).orderBy("version", true));
				List<CharmItem> items = charmBean != null ? charmBean.getL() : new ArrayList<CharmItem>();

				CharmItem item = null;

				for (int index = 0; index < items.size(); index++) {
					CharmItem candidate = items.get(index);

					// The literal string "null" never matches. A uid that is not a number makes
					// parseInt throw, which the catch turns into a null result. For uid "42", an
					// item with getU() 42 stores "category42" -> "0" and "data42" -> the item.
					if (!uid.equals("null") && candidate.getU() == Integer.parseInt(uid)) {
						itemMap.put(categoryKey + uid, "0");
						itemMap.put(dataKey + uid, candidate);
						item = candidate;
						break;
					}
				}

				// item stays null only when the nationwide list had no entry for uid, so a
				// nationwide match always wins over a city match.
				if (item == null) {
					// 没有获取到id 然后去获取这个城市下的id item
					if (!cityCode.equals("0")) {
						charmBean = helper.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(CharmBean.class)
								.where(com.lidroid.xutils.db.sqlite.WhereBuilder.b("type", "=", cityCode)).orderBy("version", true));
						items = charmBean.getL();

						for (int i = 0; i < items.size(); i++) {
							item = items.get(i);

							if (!uid.equals("null") && item.getU() == Integer.parseInt(uid)) {
								// The category is the city code itself, so callers can tell a city
								// match from a nationwide "0".
								itemMap.put(categoryKey + uid, cityCode);
								itemMap.put(dataKey + uid, item);
								break;
							}
						}
					}
				}
			} catch (Exception ex) {
				// Any exception discards the partial map and returns null.
				ex.printStackTrace();
				return null;
			}
		} else {
			try {
				// Same two-step lookup as the charm branch, run against the wealth snapshots for
				// every sex value other than 0.
				wealthBean = helper.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(WealthBean.class)
						.where(com.lidroid.xutils.db.sqlite.WhereBuilder.b("type", "=", "0")).orderBy("version", true));
				List<WealthItem> items = wealthBean != null ? wealthBean.getL() : new ArrayList<WealthItem>();
				WealthItem item = null;

				for (int index = 0; index < items.size(); index++) {
					WealthItem candidate = items.get(index);

					if (!uid.equals("null") && candidate.getU() == Integer.parseInt(uid)) {
						itemMap.put(categoryKey + uid, "0");
						itemMap.put(dataKey + uid, candidate);
						item = candidate;
						break;
					}
				}

				if (item == null) {
					// 没有获取到id 然后去获取这个城市下的id item
					if (!cityCode.equals("0")) {
						wealthBean = helper.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(WealthBean.class)
								.where(com.lidroid.xutils.db.sqlite.WhereBuilder.b("type", "=", cityCode)).orderBy("version", true));
						items = wealthBean.getL();

						for (int i = 0; i < items.size(); i++) {
							item = items.get(i);

							if (!uid.equals("null") && item.getU() == Integer.parseInt(uid)) {
								itemMap.put(categoryKey + uid, cityCode);
								itemMap.put(dataKey + uid, item);
								break;
							}
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}

		return itemMap;
	}

	/**
	 * 根据好友分组列表中的人员 查询物品数据
	 * 
	 * @param list
	 *            好友分组列表
	 * @return 物品数据 出错时为null
	 */
	public HashMap<String, Object> buildFriendItemMap(List<FriendsGroupInfo> list) {
		// Entries whose getPerson() is null are dropped before the shared lookup runs.
		List<Person> persons = new ArrayList<Person>();

		for (FriendsGroupInfo info : list) {
			Person p = info.getPerson();

			if (p != null) {
				persons.add(p);
			}
		}

		return buildPersonItemMap(persons);
	}

	public HashMap<String, Object> buildNearbyItemMap(List<NearbyUser> list) {
		// Only uid and sex are copied into a fresh Person, since those are the only fields
		// buildPersonItemMap reads.
		List<Person> persons = new ArrayList<Person>();

		for (NearbyUser p : list) {
			if (p != null) {
				Person per = new Person();
				per.setUid(p.getUid());
				per.setSex(p.getSex());
				persons.add(per);
			}
		}

		return buildPersonItemMap(persons);
	}

	/**
	 * Delegates to queryItemMap with the same arguments and the same null-on-error result.
	 */
	public HashMap<String, Object> getItemMap(String uid, int sex) {
		return queryItemMap(uid, sex);
	}

	/**
	 * Runs the same per-person lookup as buildPersonItemMap on a separate thread and delivers the
	 * result through the callback instead of returning it.
	 */
	class PersonLoader extends Thread {
		private List<? extends Person> persons;
		private ResultCallback callback;

		PersonLoader(List<? extends Person> persons, ResultCallback callback) {
			this.persons = persons;
			this.callback = callback;
		}

		@Override
		public void run() {
			HashMap<String, Object> itemMap = new HashMap<String, Object>();
			// Read once per run, so every person in this run is matched against the same city.
			String cityCode = PreferenceStore.getString("location_citycode", "0");

			CharmBean charmBean = null;
			WealthBean wealthBean = null;
			// Filled on the first city wealth lookup and reused for later persons in this run;
			// charm snapshots and the nationwide wealth snapshot are queried again for each
			// person.
			WealthBean cityWealthBean = null;

			RpcDbHelper helper = RpcDbHelper.getInstance(appContext);

			for (Person person : persons) {
				if (person == null) {
					continue;
				}

				// Females are matched against charm rankings; every other sex value is matched
				// against wealth rankings.
				if (person.getSex() == Person.SEX_FEMALE) {
					try {
						charmBean = helper.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(CharmBean.class)
								.where(com.lidroid.xutils.db.sqlite.WhereBuilder.b("type", "=", "0")).orderBy("version", true));

						CharmItem item = null;

						if (charmBean != null) {
							List<CharmItem> items = charmBean.getL();

							for (int index = 0; index < items.size(); index++) {
								CharmItem candidate = items.get(index);
								if (person.getUid() != null && !person.getUid().equals("null")
										&& candidate.getU() == Integer.parseInt(person.getUid())) {
									itemMap.put(categoryKey + person.getUid(), "0");
									itemMap.put(dataKey + person.getUid(), candidate);
									item = candidate;
									break;
								}
							}
						}

						if (item == null) {
							// 没有获取到id 然后去获取这个城市下的id item
							if (!cityCode.equals("0")) {
								charmBean = helper.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(CharmBean.class)
										.where(com.lidroid.xutils.db.sqlite.WhereBuilder.b("type", "=", cityCode)).orderBy("version", true));

								if (charmBean != null) {
									List<CharmItem> items = charmBean.getL();

									for (int index = 0; index < items.size(); index++) {
										item = items.get(index);
										if (person.getUid() != null && !person.getUid().equals("null")
												&& item.getU() == Integer.parseInt(person.getUid())) {
											itemMap.put(categoryKey + person.getUid(), cityCode);
											itemMap.put(dataKey + person.getUid(), item);
											break;
										}
									}
								}
							}
						}

					} catch (Exception ex) {
						// Unlike buildPersonItemMap, a failure does not stop the loop. The
						// callback gets null and the remaining persons are still processed, so it
						// may be called several times: once per failure and once more with the
						// map.
						ex.printStackTrace();
						if (callback != null) {
							callback.resulstData(null);
						}
					}
				} else {
					try {
						wealthBean = helper.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(WealthBean.class)
								.where(com.lidroid.xutils.db.sqlite.WhereBuilder.b("type", "=", "0")).orderBy("version", true));

						WealthItem item = null;

						if (wealthBean != null) {
							List<WealthItem> items = wealthBean.getL();

							for (int index = 0; index < items.size(); index++) {
								WealthItem candidate = items.get(index);

								if (person.getUid() != null && !person.getUid().equals("null")
										&& candidate.getU() == Integer.parseInt(person.getUid())) {
									itemMap.put(categoryKey + person.getUid(), "0");
									itemMap.put(dataKey + person.getUid(), candidate);
									item = candidate;
									break;
								}
							}
						}

						if (item == null) {
							// 没有获取到id 然后去获取这个城市下的id item
							if (!cityCode.equals("0")) {
								// 城市数据只查询一次 之后复用
								if (cityWealthBean == null) {
									cityWealthBean = helper.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(WealthBean.class)
											.where(com.lidroid.xutils.db.sqlite.WhereBuilder.b("type", "=", cityCode))
											.orderBy("version", true));
								}

								if (cityWealthBean != null) {
									List<WealthItem> items = cityWealthBean.getL();

									for (int index = 0; index < items.size(); index++) {
										item = items.get(index);

										if (person.getUid() != null && !person.getUid().equals("null")
												&& item.getU() == Integer.parseInt(person.getUid())) {
											itemMap.put(categoryKey + person.getUid(), cityCode);
											itemMap.put(dataKey + person.getUid(), item);
											break;
										}
									}
								}
							}
						}

					} catch (Exception ex) {
						ex.printStackTrace();
						if (callback != null) {
							callback.resulstData(null);
						}
					}
				}
			}

			// When no person matched, the callback is never called with a map, so callers must not
			// wait on it for an empty result.
			if (itemMap.size() != 0) {
				if (callback != null) {
					callback.resulstData(itemMap);
				}
			}
		}
	}

	/**
	 * Returns at once; the lookup runs on a new Thread started for each call.
	 */
	public void loadPersonsAsync(List<? extends Person> persons, ResultCallback callback) {
		new PersonLoader(persons, callback).start();
	}

	/**
	 * 对 Person 列表查询排行物品信息 每个找到的用户产生2个结果 categoryKey+uid 对应类型 dataKey+uid 对应物品
	 * 
	 * @param persons
	 *            用户列表参数
	 * @return 物品数据 出错时为null
	 */
	public HashMap<String, Object> buildPersonItemMap(List<? extends Person> persons) {
		// Every matched person adds two entries to the same map, so the result holds 2 × (number
		// of matches) keys. A person who appears twice just overwrites their own keys.
		HashMap<String, Object> itemMap = new HashMap<String, Object>();
		String cityCode = PreferenceStore.getString("location_citycode", "0");

		CharmBean charmBean = null;
		WealthBean wealthBean = null;
		WealthBean cityWealthBean = null;

		RpcDbHelper helper = RpcDbHelper.getInstance(appContext);

		// Null entries are skipped rather than failing the whole list.
		for (Person person : persons) {
			if (person == null) {
				continue;
			}

			// Gets charm data for females by the same nationwide-then-city order as queryItemMap,
			// with null checks on each snapshot.
			if (person.getSex() == Person.SEX_FEMALE) {
				try {
					charmBean = helper.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(CharmBean.class)
							.where(com.lidroid.xutils.db.sqlite.WhereBuilder.b("type", "=", "0")).orderBy("version", true));

					CharmItem item = null;

					if (charmBean != null) {
						List<CharmItem> items = charmBean.getL();

						for (int index = 0; index < items.size(); index++) {
							CharmItem candidate = items.get(index);
							if (person.getUid() != null && !person.getUid().equals("null")
									&& candidate.getU() == Integer.parseInt(person.getUid())) {
								itemMap.put(categoryKey + person.getUid(), "0");
								itemMap.put(dataKey + person.getUid(), candidate);
								item = candidate;
								break;
							}
						}
					}

					if (item == null) {
						// 没有获取到id 然后去获取这个城市下的id item
						if (!cityCode.equals("0")) {
							charmBean = helper.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(CharmBean.class)
									.where(com.lidroid.xutils.db.sqlite.WhereBuilder.b("type", "=", cityCode)).orderBy("version", true));

							if (charmBean != null) {
								List<CharmItem> items = charmBean.getL();

								for (int index = 0; index < items.size(); index++) {
									item = items.get(index);
									if (person.getUid() != null && !person.getUid().equals("null")
											&& item.getU() == Integer.parseInt(person.getUid())) {
										itemMap.put(categoryKey + person.getUid(), cityCode);
										itemMap.put(dataKey + person.getUid(), item);
										break;
									}
								}
							}
						}
					}

				} catch (Exception ex) {
					// One failing person, for example a non-numeric uid, discards the results for
					// everyone and returns null.
					ex.printStackTrace();
					return null;
				}
			} else {
				try {
					// Gets wealth data for every non-female person; the nationwide snapshot is
					// re-read for each person.
					wealthBean = helper.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(WealthBean.class)
							.where(com.lidroid.xutils.db.sqlite.WhereBuilder.b("type", "=", "0")).orderBy("version", true));

					WealthItem item = null;

					if (wealthBean != null) {
						List<WealthItem> items = wealthBean.getL();

						for (int index = 0; index < items.size(); index++) {
							WealthItem candidate = items.get(index);

							if (person.getUid() != null && !person.getUid().equals("null")
									&& candidate.getU() == Integer.parseInt(person.getUid())) {
								itemMap.put(categoryKey + person.getUid(), "0");
								itemMap.put(dataKey + person.getUid(), candidate);
								item = candidate;
								break;
							}
						}
					}

					if (item == null) {
						// 没有获取到id 然后去获取这个城市下的id item
						if (!cityCode.equals("0")) {
							// 城市数据只查询一次 之后复用
							if (cityWealthBean == null) {
								cityWealthBean = helper.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(WealthBean.class)
										.where(com.lidroid.xutils.db.sqlite.WhereBuilder.b("type", "=", cityCode)).orderBy("version", true));
							}

							if (cityWealthBean != null) {
								List<WealthItem> items = cityWealthBean.getL();

								for (int index = 0; index < items.size(); index++) {
									item = items.get(index);

									if (person.getUid() != null && !person.getUid().equals("null")
											&& item.getU() == Integer.parseInt(person.getUid())) {
										itemMap.put(categoryKey + person.getUid(), cityCode);
										itemMap.put(dataKey + person.getUid(), item);
										break;
									}
								}
							}
						}
					}

				} catch (Exception ex) {
					ex.printStackTrace();
					return null;
				}
			}
		}

		return itemMap;
	}

	/**
	 * 获取当前的排名上升情况
	 * 
	 * @return 排名变化 无法比较时为100
	 */
	public int getRankDiff() {
		// The result is 1, 0 or -1 from comparing rank numbers between the two newest nationwide
		// snapshots, 100 when they cannot be compared, and 0 on an exception or an unhandled sex
		// value.
		RpcDbHelper helper = RpcDbHelper.getInstance(appContext);
		UserMediator userMediator = (UserMediator) MediatorManager.getInstance().getMediator(
				"UserMediator");
		User currentUser = userMediator.getCurrentUser();

		try {
			// Both counts cover every stored row of every type, so a count above one does not by
			// itself ensure two nationwide snapshots.
			long charmCount = helper.count(com.lidroid.xutils.db.sqlite.Selector.from(CharmBean.class));
			long wealthCount = helper.count(com.lidroid.xutils.db.sqlite.Selector.from(WealthBean.class));

			// 至少有两个版本的数据才能比较排名变化
			if (currentUser.getSex() == Person.SEX_FEMALE) {
				if (charmCount > 1) {
					// Newest nationwide charm snapshot, ordered by version descending.
					CharmBean topBean = helper.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(CharmBean.class)
							.where(com.lidroid.xutils.db.sqlite.WhereBuilder.b("type", "=", "0")).orderBy("version", true));
					if (topBean == null) {
						return 100;
					}

					// Newest nationwide snapshot with a version strictly below the top one, which
					// is the snapshot before it. With versions 3, 7 and 9 stored, this picks 7.
					CharmBean previousTopBean = helper.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(CharmBean.class)
							.where(com.lidroid.xutils.db.sqlite.WhereBuilder.b("type", "=", "0")
									.b("version", "<", topBean.getVersion())).orderBy("version", true));

					if (topBean != null && previousTopBean != null) {
						List<CharmItem> charmList = topBean.getL();

						CharmItem currentItem = null;
						for (int i = 0; i < charmList.size(); i++) {
							CharmItem temp_Item = charmList.get(i);

							if (currentUser.getUid() != null && !currentUser.getUid().equals("null")
									&& temp_Item.getU() == Integer.parseInt(currentUser.getUid())) {
								currentItem = temp_Item;
								break;
							}
						}

						List<CharmItem> previousCharmList = previousTopBean.getL();

						CharmItem previousItem = null;
						for (int i = 0; i < previousCharmList.size(); i++) {
							CharmItem temp_Item = previousCharmList.get(i);

							if (currentUser.getUid() != null && !currentUser.getUid().equals("null")
									&& temp_Item.getU() == Integer.parseInt(currentUser.getUid())) {
								previousItem = temp_Item;
								break;
							}
						}

						// An equal rank gives 0. With rank 5 now and 8 before, this branch returns
						// 1, as does the wealth branch below for the same numbers.
						if (currentItem != null && previousItem != null) {
							if (currentItem.getR() == previousItem.getR()) {
								return 0;
							} else if (currentItem.getR() > previousItem.getR()) {
								// A larger rank number now means the user dropped: 9 now against 4
								// before returns -1.
								return -1;
							} else if (currentItem.getR() < previousItem.getR()) {
								return 1;
							} else {
								return 0;
							}
						} else {
							// 如果找不到排名 那么直接设置值为100
							return 100;
						}
					}

					// Reached when no older nationwide charm snapshot exists.
					return 100;
				} else {
					return 100;
				}

			} else if (currentUser.getSex() == Person.SEX_MALE) {
				if (wealthCount > 1) {
					WealthBean topBean = helper.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(WealthBean.class)
							.where(com.lidroid.xutils.db.sqlite.WhereBuilder.b("type", "=", "0")).orderBy("version", true));
					if (topBean == null) {
						return 100;
					}
					WealthBean previousTopBean = helper.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(WealthBean.class)
							.where(com.lidroid.xutils.db.sqlite.WhereBuilder.b("type", "=", "0")
									.b("version", "<", topBean.getVersion())).orderBy("version", true));

					// The current rank is searched before the older snapshot is checked; the
					// search is wasted when that snapshot is missing, but the result is still 100.
					List<WealthItem> wealthList = topBean.getL();

					WealthItem currentItem = null;
					for (int i = 0; i < wealthList.size(); i++) {
						WealthItem temp_Item = wealthList.get(i);

						if (currentUser.getUid() != null && !currentUser.getUid().equals("null")
								&& temp_Item.getU() == Integer.parseInt(currentUser.getUid())) {
							currentItem = temp_Item;
							break;
						}
					}

					// No older nationwide wealth snapshot means there is nothing to compare
					// against.
					if (previousTopBean == null) {
						return 100;
					}

					List<WealthItem> previousWealthList = previousTopBean.getL();

					WealthItem previousItem = null;
					for (int i = 0; i < previousWealthList.size(); i++) {
						WealthItem temp_Item = previousWealthList.get(i);

						if (currentUser.getUid() != null && !currentUser.getUid().equals("null")
								&& temp_Item.getU() == Integer.parseInt(currentUser.getUid())) {
							previousItem = temp_Item;
							break;
						}
					}

					// As in the charm branch, a smaller current rank number returns 1.
					if (currentItem != null && previousItem != null) {
						if (currentItem.getR() == previousItem.getR()) {
							return 0;
						} else if (currentItem.getR() > previousItem.getR()) {
							return -1;
						} else if (currentItem.getR() < previousItem.getR()) {
							return 1;
						} else {
							return 0;
						}
					} else {
						// 如果找不到排名 那么直接设置值为100
						return 100;
					}
				} else {
					return 100;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// An exception yields 0, not the 100 used for "cannot compare", so callers see it as
			// an unchanged rank.
			return 0;
		}

		// Reached only when the user's sex is neither the female nor the male code.
		return 0;
	}

	/**
	 * Built on first use and then reused. A null result from buildHeadInfoCache is stored as null,
	 * so the next call tries the build again.
	 */
	public HashMap<Integer, Object> getHeadInfoCache() {
		if (headInfoCache == null) {
			headInfoCache = buildHeadInfoCache();
		}

		return headInfoCache;
	}

	/**
	 * 读取全国和当前城市的排行头部信息(前三名)
	 * 
	 * @return 排行头部信息 出错时为null
	 */
	public HashMap<Integer, Object> buildHeadInfoCache() {
		// 排名缓存
		DateUtil.printTime(0, "LastHeadInfo--------");
		HashMap<Integer, Object> rankMap = new HashMap<Integer, Object>();
		// The default here is "1", not "0" as in the other lookups, so with no stored city the
		// local head info is still read for type "1".
		String cityCode = PreferenceStore.getString("location_citycode", "1");
		RpcDbHelper helper = RpcDbHelper.getInstance(appContext);

		try {
			// The newest nationwide rank snapshot carries both lists: getW for wealth and getC for
			// charm.
			RankBean topBean = helper.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(RankBean.class)
					.where(com.lidroid.xutils.db.sqlite.WhereBuilder.b("type", "=", "0")).orderBy("version", true));

			// Never set to true, so the city step runs whenever cityCode is not "0".
			boolean update_all = false;

			if (topBean != null) {
				List<RankItem> wealthList = topBean.getW();
				fillRankHeadInfo(RankHeadInfo.RANK_HEAD_WORLD, RankHeadInfo.RANK_HEAD_WEALTH, wealthList, rankMap);

				List<RankItem> charmList = topBean.getC();
				fillRankHeadInfo(RankHeadInfo.RANK_HEAD_WORLD, RankHeadInfo.RANK_HEAD_CHARM, charmList, rankMap);
			}

			// 再填充当前城市的排行数据
			if (!update_all && !cityCode.equals("0")) {
				if (!update_all) {
					// Reuses topBean for the city snapshot. A null result leaves the map with only
					// the nationwide entries.
					topBean = helper.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(RankBean.class)
							.where(com.lidroid.xutils.db.sqlite.WhereBuilder.b("type", "=", cityCode)).orderBy("version", true));
				}

				if (topBean != null) {
					fillRankHeadInfo(RankHeadInfo.RANK_HEAD_LOCAL, RankHeadInfo.RANK_HEAD_WEALTH, topBean.getW(), rankMap);
					fillRankHeadInfo(RankHeadInfo.RANK_HEAD_LOCAL, RankHeadInfo.RANK_HEAD_CHARM, topBean.getC(), rankMap);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure drops entries already filled and returns null.
			return null;
		}
		DateUtil.printTime(10, "LastHeadInfo--------");

		return rankMap;
	}

	/**
	 * Builds one RankHeadInfo from the first three items of rankItems, tagged with the scope code
	 * categoryId and the ranking code key.
	 */
	private void fillRankHeadInfo(int categoryId, int key, List<RankItem> rankItems, HashMap<Integer, Object> rankMap) {
		RankHeadInfo headInfo = new RankHeadInfo();
		headInfo.setRank_front_three(categoryId);
		headInfo.setRank_tips(key);

		if (rankItems != null) {
			// A list shorter than three leaves the missing places unset. A null list still stores
			// an entry, with only the two codes set.
			RankItem tempItem = rankItems.size() > 0 ? rankItems.get(0) : null;

			if (tempItem != null) {
				headInfo.setRf_uid(tempItem.getI());
				headInfo.setRf_nickname(tempItem.getN());
				headInfo.setRf_flower_num(tempItem.getS());
				headInfo.setRank_first_avatar(tempItem.getA());
			}

			tempItem = rankItems.size() > 1 ? rankItems.get(1) : null;

			if (tempItem != null) {
				headInfo.setRs_uid(tempItem.getI());
				headInfo.setRs_nickname(tempItem.getN());
				headInfo.setRs_flower_num(tempItem.getS());
				headInfo.setRank_second_avatar(tempItem.getA());
			}

			tempItem = rankItems.size() > 2 ? rankItems.get(2) : null;

			if (tempItem != null) {
				headInfo.setRt_uid(tempItem.getI());
				headInfo.setRt_nickname(tempItem.getN());
				headInfo.setRt_flower_num(tempItem.getS());
				headInfo.setRank_third_avatar(tempItem.getA());
			}
		}

		// The entry is keyed by the sum of the two codes, so each scope and ranking pair needs a
		// distinct sum, or a later put replaces an earlier one.
		rankMap.put(categoryId + key, headInfo);
	}
}
