// Stand-in for the app's HTTP API server, which cannot be had (replacement backend); under weixin/ it
// also stands in for WeChat pay's server (access token, prepay orders, settling paid orders), and
// for Alipay's server settling the orders the Alipay stand-in reports paid.
package com.belrevex.moca.stubserver;

import com.alipay.sdk.app.PayTask;
import com.belrevex.moca.stubserver.Call.ApiError;
import com.belrevex.moca.stubserver.Store.NewsTask;
import com.belrevex.moca.stubserver.Store.Order;
import com.belrevex.moca.stubserver.Store.User;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the replacement backend: buying flowers or VIP and the free-flower tasks. Request keys
 * follow api/PaymentClient and api/UserApiImpl.
 *
 * Buying (pay/WxPayment): pay/getsecret hands out the WeChat pay keys; weixin/cgi-bin/token gives
 * an access token for the AppSecret; weixin/pay/genprepay a prepay id for that token; pay/orderadd
 * registers the order under its prepay id, unpaid (an Alipay order, type 2, under its number). Only
 * when WeChat or Alipay (the SDK stand-ins, told so by a test) report the order paid is it settled: its flowers go to the balance (the user's rmb,
 * which the app shows as rmb / 3 flowers, User.getFlowerCount) and every full 10 yuan of its price
 * adds a month (30 days) of VIP from the later of now and the old expiry.
 *
 * Free flowers: Task/GetTask lists the share tasks (Store.newsTasks) and the daily login task
 * (Store.loginTaskFlowers) with the user's status (1 = taken); Task/GetFlower gives a task's
 * flowers once (task 1 share per news id, task 2 login once a day); User/UpOnline's "task" tells
 * how many flowers wait (MainActivity's daily notice). Share/GetFlower answers the share tasks
 * still open; Award/Share records a luck-draw share's outcome.
 */
final class PayApi {

    static final long DAY = 24L * 60 * 60 * 1000;

    private PayApi() {
    }

    static void register(final BackendServer server) {
        final Store s = server.store();

        WXAPIFactory.setPayServer(new WXAPIFactory.PayServer() {
            @Override
            public void paid(PayReq req) {
                synchronized (s) {
                    settle(s, req.prepayId);
                }
            }
        });

        PayTask.setPayServer(new PayTask.PayServer() {
            @Override
            public void paid(String outTradeNo) {
                synchronized (s) {
                    settle(s, alipayKey(outTradeNo));
                }
            }
        });

        server.route("moca/pay/getsecret", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) {
                return Json.obj("PartnerKey", s.wxPartnerKey, "AppSecret", s.wxAppSecret, "PaySignKey", s.wxPaySignKey);
            }
        });

        server.route("weixin/cgi-bin/token", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) {
                if (!"client_credential".equals(c.str("grant_type")) || !s.wxAppSecret.equals(c.str("secret"))) {
                    return wx(Json.obj("errcode", 40125, "errmsg", "invalid appsecret"));
                }
                String token = s.token(16);
                s.wxTokens.add(token);
                return wx(Json.obj("access_token", token, "expires_in", 7200));
            }
        });

        server.route("weixin/pay/genprepay", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) {
                if (!s.wxTokens.contains(c.str("access_token"))) {
                    return wx(Json.obj("errcode", 40001, "errmsg", "invalid credential"));
                }
                String prepayId = "wx" + s.token(14);
                s.wxPrepays.add(prepayId);
                return wx(Json.obj("prepayid", prepayId, "errcode", 0, "errmsg", "Success"));
            }
        });

        server.route("moca/pay/orderadd", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = AccountApi.user(s, c.need("uid"));
                // type 2: an Alipay order, known by its number; else WeChat's, by its prepay id
                boolean alipay = c.integer("type", 0) == 2;
                String prepayId = alipay ? alipayKey(c.need("out_trade_no")) : c.need("prepayid");
                if (!(alipay || s.wxPrepays.contains(prepayId)) || s.orders.containsKey(prepayId)) {
                    throw new ApiError(-1, "unknown prepay order");
                }
                Order o = new Order();
                o.outTradeNo = c.need("out_trade_no");
                o.prepayId = prepayId;
                o.uid = u.uid;
                o.flowerNum = c.integer("flower_num", 0);
                o.totalFee = Math.round(c.dbl("total_fee", 0));
                if (o.flowerNum <= 0 || o.totalFee <= 0) {
                    throw new ApiError(-1, "empty order");
                }
                s.orders.put(prepayId, o);
                return Json.obj("out_trade_no", o.outTradeNo);
            }
        });

        server.route("moca/Task/GetTask", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = AccountApi.user(s, c.need("uid"));
                List<Object> shares = new ArrayList<Object>();
                for (NewsTask t : s.newsTasks) {
                    shares.add(Json.obj("news_id", t.newsId, "share_title", t.title, "share_content", t.content,
                            "share_link", t.link, "share_pic", t.pic, "share_icon", t.icon,
                            "flower_num", t.flowers, "status", shared(s, u).contains(t.newsId) ? 1 : 0));
                }
                Map<String, Object> out = Json.obj("share", shares);
                if (s.loginTaskFlowers > 0) {
                    out.put("login", Json.obj("flower_num", s.loginTaskFlowers,
                            "status", loginTaken(s, u) ? 1 : 0, "task_name", "每日登录"));
                }
                return out;
            }
        });

        server.route("moca/Task/GetFlower", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = AccountApi.user(s, c.need("uid"));
                int flowers;
                if (c.integer("task_id", 0) == 1) {
                    NewsTask t = newsTask(s, c.str("news_id"));
                    if (t == null) {
                        throw new ApiError(-1, "no such task");
                    }
                    if (!shared(s, u).add(t.newsId)) {
                        throw new ApiError(-3, "already received");
                    }
                    flowers = t.flowers;
                } else if (c.integer("task_id", 0) == 2 && s.loginTaskFlowers > 0) {
                    if (loginTaken(s, u)) {
                        throw new ApiError(-3, "already received");
                    }
                    s.loginTaskDay.put(u.uid, today());
                    flowers = s.loginTaskFlowers;
                } else {
                    throw new ApiError(-1, "no such task");
                }
                u.rmb += 3L * flowers;
                return Json.obj("flower_num", flowers);
            }
        });

        server.route("moca/Share/GetFlower", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = AccountApi.user(s, c.need("uid"));
                return Json.obj("share", s.newsTasks.size() - shared(s, u).size());
            }
        });

        server.route("moca/Award/Share", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = AccountApi.user(s, c.need("uid"));
                List<Integer> list = s.luckDrawShares.get(u.uid);
                if (list == null) {
                    list = new ArrayList<Integer>();
                    s.luckDrawShares.put(u.uid, list);
                }
                list.add(c.integer("type", 0));
                return Json.obj();
            }
        });

        // the login reply of AccountApi, with the flowers waiting in the free-flower tasks
        final BackendServer.Handler online = server.handler("moca/User/UpOnline");
        server.route("moca/User/UpOnline", new BackendServer.Handler() {
            @Override
            @SuppressWarnings("unchecked")
            public Object handle(Call c) throws ApiError {
                Map<String, Object> out = (Map<String, Object>) online.handle(c);
                User u = AccountApi.user(s, c.first("uid", "login_uid"));
                int waiting = s.loginTaskFlowers > 0 && !loginTaken(s, u) ? s.loginTaskFlowers : 0;
                List<Object> ids = new ArrayList<Object>();
                for (NewsTask t : s.newsTasks) {
                    ids.add(t.newsId);
                    waiting += shared(s, u).contains(t.newsId) ? 0 : t.flowers;
                }
                out.put("task", Json.obj("flower_num", waiting, "status", waiting > 0 ? 0 : 1, "type", 0,
                        "news_ids", ids));
                return out;
            }
        });
    }

    private static String alipayKey(String outTradeNo) {
        return "alipay:" + outTradeNo;
    }

    /** WeChat answers bare JSON: its fields at the top level (the envelope's keys are ignored). */
    private static Object wx(Map<String, Object> fields) {
        return new BackendServer.TopLevel(fields, null);
    }

    /** The prepay order was paid in WeChat: its flowers and VIP months go to its buyer, once. */
    static void settle(Store s, String prepayId) {
        Order o = s.orders.get(prepayId);
        User u = o == null ? null : s.user(o.uid);
        if (u == null || o.paid) {
            return;
        }
        o.paid = true;
        u.rmb += 3L * o.flowerNum;
        long months = o.totalFee / 1000;
        if (months > 0) {
            u.vipExpire = Math.max(System.currentTimeMillis(), u.vipExpire) + months * 30 * DAY;
            u.level = 1;
        }
    }

    private static Set<String> shared(Store s, User u) {
        Set<String> set = s.sharedNews.get(u.uid);
        if (set == null) {
            set = new LinkedHashSet<String>();
            s.sharedNews.put(u.uid, set);
        }
        return set;
    }

    private static boolean loginTaken(Store s, User u) {
        return today().equals(s.loginTaskDay.get(u.uid));
    }

    private static NewsTask newsTask(Store s, String newsId) {
        for (NewsTask t : s.newsTasks) {
            if (t.newsId.equals(newsId)) {
                return t;
            }
        }
        return null;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
