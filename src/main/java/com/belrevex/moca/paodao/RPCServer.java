/*
 * Keeps an Android service connected to one server from a list, stores the data sets that server
 * pushes, and broadcasts that new data has arrived. onCreate builds the event listener and starts
 * a loop thread running run(), which connects to ApiEndpoints.rpcDomainName and calls conn.loop()
 * while running is true. Once the connection is established, the listener subscribes to topics
 * built from the versions stored in RpcDbHelper. Each incoming request's headers are parsed by key
 * prefix into beans, which are saved and announced by broadcast. A disconnect or a failure leads,
 * after 15 seconds, to connectToNextServer, which may rotate the domain and start a fresh loop
 * thread; the destroyed flag ends that cycle.
 */
package com.belrevex.moca.paodao;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.Gson;
import com.belrevex.moca.MainApplication;
import com.belrevex.moca.SystemConfig;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.model.paodao.CfgBean;
import com.belrevex.moca.model.paodao.CharmBean;
import com.belrevex.moca.model.paodao.CityCodeBean;
import com.belrevex.moca.model.paodao.RankBean;
import com.belrevex.moca.model.paodao.SlideModel;
import com.belrevex.moca.model.paodao.SubjectBean;
import com.belrevex.moca.model.paodao.TuiBean;
import com.belrevex.moca.model.paodao.WealthBean;
import com.belrevex.moca.util.NetworkUtil;
import com.belrevex.moca.util.StringUtil;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.alratia.rpc.nano.KeyValuePair;
import com.alratia.rpc.nano.RPC;
import com.alratia.rpc.nano.RPCEventListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class RPCServer extends Service implements Runnable {

	/**
	 * Static, so connectToNextServer and onDestroy reach the thread started by any instance; it is
	 * replaced each time a new connection is started.
	 */
	private static Thread loopThread;
	/**
	 * Holds the pending 15-second retry; scheduleReconnect checks it so only one retry waits at a
	 * time.
	 */
	private static Thread retryThread;

	/**
	 * Connection created by run() on the loop thread; run clears it only if no newer connection
	 * has replaced it.
	 */
	private RPC rpc;

	private static RpcDbHelper dbManager = null;
	private SystemConfig configStore = null;

	/**
	 * Condition of the loop in run(). Disconnect and destroy clear it so the loop exits, and
	 * connectToNextServer sets it again before a new thread starts. It is volatile because threads
	 * other than the loop thread write it.
	 */
	private volatile boolean running = true;

	private RPCEventListener eventListener;

	private boolean initialized = true;

	/**
	 * Static and written by the listener's onConnected and onDisconnected, so isConnected can be
	 * read without a service instance.
	 */
	private static boolean connected = false;

	/**
	 * Once onDestroy sets it, nothing clears it; the handler and connectToNextServer check it so
	 * that no reconnect starts after destruction.
	 */
	private volatile boolean destroyed = false;

	/**
	 * Created with the service, so it handles messages on the main thread; message 1, posted by
	 * the retry thread, runs connectToNextServer there unless the service has been destroyed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (!destroyed) {
					connectToNextServer();
				}
				break;
			default:
				break;
			}
		};
	};

	public static boolean isConnected() {
		return connected;
	}

	/**
	 * Returning null means the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set before the loop is broken, so a retry message or a failing run() that arrives
		// afterwards does not start a new thread.
		destroyed = true;
		running = false;
		if (rpc != null) {
			connected = false;
			rpc.breakLoop();
		}
		loopThread.interrupt();
		loopThread = null;
		LogUtil.debug("rpc", "rpc server stop >>>>>");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		configStore = SystemConfig.getInstance(MainApplication.appContext);
		LogUtil.debug("rpc", "rpc server running>>>>>>>>>>");
		running = true;
		dbManager = RpcDbHelper.getInstance(MainApplication.appContext);

		eventListener = new RPCEventListener() {
			@Override
			public void onRequest(RPC rpc, long reqId, int method,
					KeyValuePair[] headers, int payloadLength) {
				LogUtil.info("rpc", "Request headers : " + Arrays.toString(headers));
				if (headers == null || headers.length == 0) {
					return;
				}

				for (KeyValuePair key : headers) {
					String k = key.getKey();
					LogUtil.info("rpc", "key >>>> " + k);
					// Only the first header whose key starts with "cc@" is handled (see the break
					// below); the hex after "@" is its version.
					if (k.startsWith("cc@")) {
						String v = k
								.substring(k.indexOf("@") + 1, k.length());
						long version = -1;
						// "ffffffffffffffff" is what Long.toHexString(-1) produces, and
						// Long.parseLong with radix 16 throws on it because it exceeds
						// Long.MAX_VALUE, so it is mapped back to -1 by hand. buildSubscriptions
						// writes -1 in that form, so the value round-trips.
						if (!v.equals("ffffffffffffffff")) {
							version = Long.parseLong(v, 16);
						}
						CityCodeBean ccb = new CityCodeBean();
						String cc = key.getValue();

						ccb.setVersion(version);
						ccb.setCodeStr(cc);

						dbManager.save(ccb);

						// The value's first character is skipped and the rest is read as
						// comma-separated code:name pairs; for example "#a:x,b:y" puts a→x and b→y
						// into SlideManager.cityNames. A pair with no ":" throws here.
						String subStr = cc.substring(1, cc.length());

						String[] mapSets = subStr.toString().split(",");
						for (String mapSet : mapSets) {
							String[] mp = mapSet.split(":");
							SlideManager.cityNames.put(mp[0], mp[1]);
						}
						break;
					}
				}

				Gson gson = new Gson();
				// Used to recognise keys for the user's city; with the default "1", the city
				// branch for "t." keys never applies because of the check below.
				String currentCityCode = PreferenceStore.getString(
						"location_citycode", "1");

				// This second pass dispatches each header by key prefix: "t." slide data, "w."
				// WealthBean, "c." CharmBean, "cfg" CfgBean and "l." RankBean. A "cc@" key matches
				// none of these, because it starts with "cc", not "c.".
				for (KeyValuePair pair : headers) {
					String key = pair.getKey();
					if (key.startsWith("t.")) {
						String v = key.substring(key.indexOf("@") + 1,
								key.length());
						long cv = -1;
						if (!v.equals("ffffffffffffffff")) {
							cv = Long.parseLong(v, 16);
						}

						String type = key.substring(key.indexOf(".") + 1,
								key.indexOf("@")).toString();

						TuiBean tb = gson.fromJson(pair.getValue(),
								TuiBean.class);
						if (tb != null) {
							// Nested objects are serialized back to JSON strings in their own
							// fields before the bean is saved.
							tb.setfJsonStr(gson.toJson(tb.getF()));
							tb.settJsonStr(gson.toJson(tb.getT()));
							tb.setgJsonStr(gson.toJson(tb.getG()));
							tb.setVersion(cv);

							SlideModel model = SlideModel.initWith(tb);
							model.setVersion(cv);

							// Order matters here: the city key is tested first, so if the stored
							// city code is "0", a "t.0@" key takes this branch and gets showType
							// 3. The trailing "@" keeps "t.01@" from matching code "0".
							if (key.startsWith("t." + currentCityCode + "@") && !currentCityCode.equals("1")) {
								tb.setType(currentCityCode);
								model.setShowType(3);
							}
							else if (key.startsWith("t.0@")) {
								tb.setType("0");
								model.setShowType(0);
								LogUtil.info("rpc", "add t.0 data");
							} else if (key.startsWith("t.1@")) {
								tb.setType("1");
								model.setShowType(1);
							}
							else {
								// Keys for other areas take their showType from amount and
								// win_flower_count. Amount under 11 with 11 to 98 flowers gives 3,
								// and with 99 or more gives 0. Amount exactly 11 gives 0 with at
								// least 99 flowers, else 3. Amount 99 or more gives 0. Other
								// combinations, such as amount 40, keep whatever showType the
								// model already had.
								if(model.getAmount() < 11) {
									if(model.getWin_flower_count() >= 11 && model.getWin_flower_count() < 99) {
										model.setShowType(3);
									}
									else if(model.getWin_flower_count() >= 99) {
										model.setShowType(0);
									}
								}
								else if(model.getAmount() == 11) {
									if(model.getWin_flower_count() >= 99) {
										model.setShowType(0);
									}
									else {
										model.setShowType(3);
									}
								}
								else if(model.getAmount() >= 99){
									model.setShowType(0);
								}
							}

							LogUtil.info("bbb", tb.toString());
							// City names are looked up by code in SlideManager, which the cc@
							// header fills.
							model.setFromCity(SlideManager.getCityName(tb.getF().getC()));
							model.setToCity(SlideManager.getCityName(tb.getT().getC()));

							try {
								// Deduplication relies on the queue's contains, so a model already
								// queued is neither saved again nor broadcast.
								if (!PaoDaoWindow.modelQueue.contains(model)) {
									dbManager.save(tb);
									dbManager.save(model);

									PaoDaoWindow.modelQueue.put(model);
									LogUtil.info("rpc", rpc.getLocalId() + " rpc >>>> put slideModel " + model.toString());
									Intent intent = new Intent();
									intent.setAction(NotificationActions.refreshBroadcastAction);
									intent.putExtra("slidemode", model);

									// The same amount and flower rule is applied again for every
									// key, so here it can overwrite the 3, 0 or 1 chosen above.
									// For example, a "t.1@" model with amount 5 and 150 flowers
									// ends with showType 0. This happens after the model was saved
									// and queued.
									if (model.getAmount() < 11) {
										if (model.getWin_flower_count() >= 11 && model.getWin_flower_count() < 99) {
											model.setShowType(3);
										} else if (model.getWin_flower_count() >= 99) {
											model.setShowType(0);
										}
									} else if (model.getAmount() == 11) {
										if (model.getWin_flower_count() >= 99) {
											model.setShowType(0);
										} else {
											model.setShowType(3);
										}
									} else if (model.getAmount() >= 99) {
										model.setShowType(0);
									}

									// The extra inverts showType 0: showType 0 sends show_type 1,
									// and any other value sends 0.
									if (model.getShowType() == 0) {
										intent.putExtra("show_type", 1);
									} else {
										intent.putExtra("show_type", 0);
									}

									LogUtil.info("rpc", Thread.currentThread().getId() + " 发送新的数据 》》》》》》》 ");
									sendBroadcast(intent);
								}
							} catch (Exception e) {
								// Any failure, including an interrupted put, is only printed; the
								// remaining headers are still processed.
								e.printStackTrace();
							}
						}
					} else if (key.startsWith("w.")) {
						String v = key.substring(key.indexOf("@") + 1,
								key.length());
						long cv = -1;
						if (!v.equals("ffffffffffffffff")) {
							cv = Long.parseLong(v, 16);
						}

						String type = key.substring(key.indexOf(".") + 1,
								key.indexOf("@")).toString();

						WealthBean wb = gson.fromJson(pair.getValue(),
								WealthBean.class);

						if (wb != null) {
							wb.setlJsonArrStr(gson.toJson(wb.getL()));
							wb.setVersion(cv);

							// Uses contains rather than startsWith. A key matching none of the
							// three patterns keeps the type parsed from the JSON value.
							if (key.contains("w." + currentCityCode + "@")) {
								wb.setType(currentCityCode);
								LogUtil.info("rpc", "北京财富榜");
							} else if (key.contains("w.0@")) {
								wb.setType("0");
								LogUtil.info("rpc", "全国的财富榜");
							} else if (key.contains("w.1@")) {
								wb.setType("1");
								LogUtil.info("rpc", "钓鱼岛的财富榜");
							}
							dbManager.save(wb);
							// Receivers of newRankDataAction get "w" in "type" for wealth and the
							// region code in "area".
							sendTypeBroadcast(
									NotificationActions.newRankDataAction,
									"w", wb.getType());

							LogUtil.info("rpc", wb.toString());
						}
					} else if (key.startsWith("c.")) {
						String v = key.substring(key.indexOf("@") + 1,
								key.length());
						long cv = -1;
						if (!v.equals("ffffffffffffffff")) {
							cv = Long.parseLong(v, 16);
						}

						String type = key.substring(key.indexOf(".") + 1,
								key.indexOf("@")).toString();

						CharmBean cb = gson.fromJson(pair.getValue(),
								CharmBean.class);
						if (cb != null) {
							cb.setlJsonArrStr(gson.toJson(cb.getL()));
							cb.setVersion(cv);

							if (key.contains("c." + currentCityCode + "@")) {
								cb.setType(currentCityCode);
								LogUtil.info("rpc", "北京美丽排行榜");
							} else if (key.contains("c.0@")) {
								cb.setType("0");
								LogUtil.info("rpc", "全国美丽排行榜");
							} else if (key.contains("c.1@")) {
								cb.setType("1");
								LogUtil.info("rpc", "钓鱼岛美丽排行榜");
							}
							dbManager.save(cb);

							sendTypeBroadcast(
									NotificationActions.newRankDataAction,
									"c", cb.getType());

							LogUtil.info("rpc", cb.toString());
						}
					} else if (key.startsWith("cfg")) {
						String v = key.substring(key.indexOf("@") + 1,
								key.length());
						long cv = -1;
						if (!v.equals("ffffffffffffffff")) {
							cv = Long.parseLong(v, 16);
						}
						CfgBean cb = gson.fromJson(pair.getValue(),
								CfgBean.class);
						if (cb != null) {
						cb.setTilStr(gson.toJson(cb.getTil()));
						cb.setVersion(cv);
						dbManager.save(cb);

						Intent intent = new Intent();
						intent.setAction(NotificationActions.newCfgDataAction);
						// The whole CfgBean is attached under "data", unlike the rank broadcasts,
						// which carry only type and area.
						intent.putExtra("data", cb);
						sendBroadcast(intent);
						}
					} else if (key.startsWith("l.")) {
						LogUtil.info("rpc", "key lllllllllllllllll >>>> key =" + key + "-内容--"
								+ pair.getValue());

						String v = key.substring(key.indexOf("@") + 1,
								key.length());
						long cv = -1;
						if (!v.equals("ffffffffffffffff")) {
							cv = Long.parseLong(v, 16);
						}

						RankBean tb = gson.fromJson(pair.getValue(),
								RankBean.class);
						if (tb != null) {
							tb.setcJsonArrString(gson.toJson(tb.getC()));
							tb.setwJsonArrString(gson.toJson(tb.getW()));
							tb.setVersion(cv);
							// Only the city and national ("l.0@") variants set a type; "l." keys
							// always broadcast the area "other".
							if (key.contains("l." + currentCityCode + "@")) {
								tb.setType(currentCityCode);
							} else if (key.contains("l.0@")) {
								tb.setType("0");
							}
							dbManager.save(tb);
							sendTypeBroadcast(
									NotificationActions.newRankDataAction,
									"l", "other");

							LogUtil.info("rpc", tb.toString());
						}
					}
				}
			}

			@Override
			public void onResponse(RPC rpc, long reqId, int code,
					KeyValuePair[] headers, int payloadLength) {

				LogUtil.info(
						"rpc",
						"Response " + reqId + " with code " + code + " from server "
								+ rpc.getRemoteId() + "@ with "
								+ payloadLength + " bytes bytes");
				LogUtil.info("rpc", "response headers : >>>>>>>>>>>>>"
						+ Arrays.toString(headers));
			}

			@Override
			public void onPayload(RPC rpc, long reqId, InputStream stream,
					boolean inBound) {

			}

			@Override
			public void onConnected(RPC rpc) {
				// Static flag, read through isConnected.
				connected = true;
				LogUtil.debug("rpc", "RPC 连接成功 " + ApiEndpoints.rpcDomainName);
			}

			@Override
			public void onEstablished(RPC rpc) {

				// Each "s" header names one topic, with "@<hex version>" appended when a matching
				// row is stored.
				SubjectBean sb = buildSubscriptions();
				rpc.request(2, KeyValuePair.create("s", sb.getCfg(), "s",
						sb.getT0(), "s", sb.getT010(), "s", sb.getCc(), "s",
						sb.getW0(), "s", sb.getW1(), "s", sb.getW010(), "s",
						sb.getC0(), "s", sb.getC1(), "s", sb.getC010(), "s",
						sb.getL0(), "s", sb.getL010()));
				rpc.request(8, KeyValuePair.create("s", "ganging"));
			}

			@Override
			public void onDisconnected(RPC rpc) {
				connected = false;
				MainApplication.isPaoDaoShown = false;
				LogUtil.debug("rpc", "RPC 连接断开 " + ApiEndpoints.rpcDomainName);
				// Clearing running and breaking the loop makes run() leave its loop and close this
				// connection; the retry scheduled below opens a new one on a new thread after 15
				// seconds.
				running = false;
				rpc.breakLoop();
				LogUtil.debug("rpc", "rpc onDisconnected ");
				scheduleReconnect();
			}

			@Override
			public void onError(RPC rpc, Throwable e) {
				LogUtil.debug("rpc", "rpc error url ="
						+ ApiEndpoints.rpcDomainName + " - onError =");
			}
		};
		// run() executes on its own thread so the blocking loop stays off the main thread.
		loopThread = new Thread(this);
		LogUtil.debug("rpc", "rpc server >>>>> new rpcThread "
				+ loopThread.getId());
		loopThread.setPriority(Thread.MAX_PRIORITY);
		loopThread.start();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtil.info("rpc", " start rpc server start");
	}
	
	/**
	 * START_NOT_STICKY means the system does not recreate the service after its process is killed
	 * until it is started again.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public void run() {
		try {
			LogUtil.info("rpc", "rpc runing >>>>>>>链接之前>"
					+ "   rpc_url==" + ApiEndpoints.rpcDomainName);

			// The target is read when the thread starts, so a change to rpcDomainName affects only
			// threads started afterwards.
			RPC conn = RPC.builder().connect(ApiEndpoints.rpcDomainName)
					.listener(eventListener).build();
			rpc = conn;

			try {
				while (running) {
					LogUtil.info("rpc", "rpc runing >>>>>>>>" + "   rpc_url=="
							+ ApiEndpoints.rpcDomainName);
					conn.loop();
				}
			} catch (RuntimeException e) {
				// A RuntimeException from the loop waits 15 seconds on this thread, then calls
				// connectToNextServer, which interrupts this thread and starts a replacement;
				// execution then falls through to close this connection.
				try {
					Thread.sleep(15000);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				connectToNextServer();
				e.printStackTrace();
			}

			if (conn != null) {
				LogUtil.info("rpc", "rpc close ");
				conn.close();
				// A replacement thread may already have stored its own connection in rpc, so the
				// field is cleared only if it still holds this one.
				if (rpc == conn) {
					rpc = null;
				}
			}
		} catch (Exception e) {
			// Failures while building or closing the connection also wait 15 seconds and then try
			// the next server.
			try {
				Thread.sleep(15000);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			connectToNextServer();
			e.printStackTrace();
		}
	}

	public void scheduleReconnect() {
		// While a retry thread is alive, further calls do nothing, so several disconnects within
		// 15 seconds lead to a single reconnect.
		if (retryThread == null || !retryThread.isAlive()) {
			if (retryThread != null) {
				retryThread.interrupt();
				retryThread = null;
			}
			retryThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// If the thread is interrupted, the sleep ends early and the message is
						// still sent.
						Thread.sleep(15000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Posting to the handler makes connectToNextServer run on the main thread.
					handler.sendEmptyMessage(1);
				}
			});
			retryThread.start();
		}
	}

	/**
	 * Index in MainApplication.spreadServices of the next candidate server; it persists across
	 * calls and wraps to 0 when it passes the end.
	 */
	private int serverIndex = 0;

	/**
	 * Once the service is destroyed, or without a network, it returns and schedules nothing. It
	 * reloads the server list from the "spread_service" JSON array. If parsing fails, the previous
	 * list is kept. An empty array leaves an empty list.
	 */
	public void connectToNextServer() {
		if (destroyed) {
			return;
		}
		if (!NetworkUtil.isNetworkConnected(MainApplication.getAppContext())) {
			return;
		}

		// Set before the new thread starts, so that its while loop in run() is entered.
		running = true;

		String spreadServiceJsonStr = this.configStore
				.getString("spread_service");

		try {
			JSONArray jsonArr = new JSONArray(spreadServiceJsonStr);
			if (jsonArr != null && jsonArr.length() > 0) {
				MainApplication.spreadServices = null;
				MainApplication.spreadServices = new ArrayList<String>();
				for (int i = 0, len = jsonArr.length(); i < len; i++) {
					MainApplication.spreadServices.add(jsonArr.getString(i));
				}
			} else {
				MainApplication.spreadServices = null;
				MainApplication.spreadServices = new ArrayList<String>();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Rotation happens only with two or more servers; with one server or none, the current
		// domain is reused.
		if (MainApplication.spreadServices != null
				&& MainApplication.spreadServices.size() > 1) {
			// Worked example: with servers [A, B, C], current A and serverIndex 0, entry 0 equals
			// A, so the index moves to 1. Entry 1 is B, so B becomes current and serverIndex
			// becomes 2. The next call picks C, and the call after that wraps to 0 and picks A. At
			// most one full pass is made.
			for (int tries = 0; tries < MainApplication.spreadServices.size(); tries++) {
				if (serverIndex > MainApplication.spreadServices.size() - 1) {
					serverIndex = 0;
				}
				// With no domain yet, entry 0 becomes current, so the loop then moves on to the
				// first entry that differs from it.
				if (StringUtil.isEmpty(ApiEndpoints.rpcDomainName)
						&& StringUtil
								.isNotEmpty(MainApplication.spreadServices.get(0))) {
					ApiEndpoints
							.setRpcDomainName(MainApplication.spreadServices
									.get(0));
				}
				if (StringUtil.isNotEmpty(ApiEndpoints.rpcDomainName)
						&& StringUtil
								.isNotEmpty(MainApplication.spreadServices
										.get(serverIndex))
						&& !ApiEndpoints.rpcDomainName
								.equals(MainApplication.spreadServices
										.get(serverIndex))) {
					ApiEndpoints
							.setRpcDomainName(MainApplication.spreadServices
									.get(serverIndex));
					serverIndex++;
					break;
				}
				serverIndex++;
			}
		}
		// Interrupts the previous loop thread and drops its reference before a new thread replaces
		// it.
		if (loopThread != null) {
			loopThread.interrupt();
			loopThread = null;
		}
		LogUtil.debug("rpc", "rpc server new rpcThread >>>>>ip ="
				+ ApiEndpoints.rpcDomainName);

		// With no domain at all, no thread is started.
		if (StringUtil.isNotEmpty(ApiEndpoints.rpcDomainName)) {
			loopThread = new Thread(this);
			loopThread.setPriority(Thread.MAX_PRIORITY);
			loopThread.start();
		}
	}

	/**
	 * Builds one topic string per data set from the row returned for "version", in hex as the
	 * version was pushed. Fields not reached before an exception stay unset in the returned bean.
	 */
	public SubjectBean buildSubscriptions() {
		SubjectBean sub = new SubjectBean();
		try {
			CfgBean cfg = (CfgBean) dbManager
					.findFirstOrderBy(CfgBean.class, "version");
			if (cfg != null) {
				// Example: a stored version of 255 gives "cfg@ff", and no stored row gives bare
				// "cfg". A version of -1 gives "cfg@ffffffffffffffff", which onRequest maps back
				// to -1.
				sub.setCfg("cfg@" + Long.toHexString(cfg.getVersion()));
			} else {
				sub.setCfg("cfg");
			}

			TuiBean t0 = (TuiBean) dbManager.findFirstWhere(TuiBean.class,
					WhereBuilder.b("type", "=", "0"), "version");
			if (t0 != null) {
				sub.setT0("t.0@" + Long.toHexString(t0.getVersion()));
			} else {
				sub.setT0("t.0");
			}

			TuiBean t1 = (TuiBean) dbManager.findFirstWhere(TuiBean.class,
					WhereBuilder.b("type", "=", "1"), "version");
			if (t1 != null) {
				sub.setT1("t.1@" + Long.toHexString(t1.getVersion()));
			} else {
				sub.setT1("t.1");
			}
			// This is the same stored code that onRequest reads, so the city topics built here
			// match the city keys recognised there.
			String currentCityCode = PreferenceStore.getString(
					"location_citycode", "1");

			TuiBean t010 = (TuiBean) dbManager.findFirstWhere(TuiBean.class,
					WhereBuilder.b("type", "=", currentCityCode), "version");
			if (t010 != null) {
				sub.setT010("t." + currentCityCode + "@" + Long.toHexString(t010.getVersion()));
			} else {
				sub.setT010("t." + currentCityCode);
			}

			CityCodeBean cc = (CityCodeBean) dbManager.findFirstOrderBy(CityCodeBean.class,
					"version");
			if (cc != null) {
				sub.setCc("cc@" + Long.toHexString(cc.getVersion()));
			} else {
				sub.setCc("cc");
			}

			WealthBean w0 = (WealthBean) dbManager.findFirstWhere(
					WealthBean.class, WhereBuilder.b("type", "=", "0"), "version");
			if (w0 != null) {
				sub.setW0("w.0@" + Long.toHexString(w0.getVersion()));
			} else {
				sub.setW0("w.0");
			}

			WealthBean w1 = (WealthBean) dbManager.findFirstWhere(
					WealthBean.class, WhereBuilder.b("type", "=", "1"), "version");
			if (w1 != null) {
				sub.setW1("w.1@" + Long.toHexString(w1.getVersion()));
			} else {
				sub.setW1("w.1");
			}

			WealthBean w010 = (WealthBean) dbManager.findFirstWhere(
					WealthBean.class, WhereBuilder.b("type", "=", currentCityCode),
					"version");
			if (w010 != null) {
				sub.setW010("w." + currentCityCode + "@" + Long.toHexString(w010.getVersion()));
			} else {
				sub.setW010("w." + currentCityCode);
			}

			CharmBean c0 = (CharmBean) dbManager.findFirstWhere(
					CharmBean.class, WhereBuilder.b("type", "=", "0"), "version");
			if (c0 != null) {
				sub.setC0("c.0@" + Long.toHexString(c0.getVersion()));
			} else {
				sub.setC0("c.0");
			}

			CharmBean c1 = (CharmBean) dbManager.findFirstWhere(
					CharmBean.class, WhereBuilder.b("type", "=", "1"), "version");
			if (c1 != null) {
				sub.setC1("c.1@" + Long.toHexString(c1.getVersion()));
			} else {
				sub.setC1("c.1");
			}

			CharmBean c010 = (CharmBean) dbManager.findFirstWhere(
					CharmBean.class, WhereBuilder.b("type", "=", currentCityCode),
					"version");
			if (c010 != null) {
				sub.setC010("c." + currentCityCode + "@" + Long.toHexString(c010.getVersion()));
			} else {
				sub.setC010("c." + currentCityCode);
			}

			RankBean l0 = (RankBean) dbManager.findFirstWhere(
					RankBean.class, WhereBuilder.b("type", "=", "0"), "version");
			if (l0 != null) {
				sub.setL0("l.0@" + Long.toHexString(l0.getVersion()));
			} else {
				sub.setL0("l.0");
			}

			RankBean l010 = (RankBean) dbManager.findFirstWhere(
					RankBean.class, WhereBuilder.b("type", "=", currentCityCode),
					"version");
			if (l010 != null) {
				sub.setL010("l." + currentCityCode + "@" + Long.toHexString(l010.getVersion()));
			} else {
				sub.setL010("l." + currentCityCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.info("rpc", "订阅的主题对象 ：" + sub.toString());
		return sub;
	}

	/**
	 * Sends the action with "type" naming the data set (w, c or l) and "area" naming the region
	 * code, or "other".
	 */
	private void sendTypeBroadcast(String action, String att, String type) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("type", att);
		intent.putExtra("area", type);
		sendBroadcast(intent);
	}

}
