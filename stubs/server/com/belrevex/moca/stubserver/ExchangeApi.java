// Stand-in for the app's HTTP API server, which cannot be had (replacement backend).
package com.belrevex.moca.stubserver;

import com.belrevex.moca.stubserver.Call.ApiError;
import com.belrevex.moca.stubserver.Store.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement backend (stands in for the app's server): turning points (User.integral)
 * into flowers, cash or phone credit, the bank card for cash-outs, the record wall, and the
 * boards counted from the flower gifts (Store.gifts). Keys follow api/PaymentClient,
 * api/UserApiImpl.getExchangeList and api/RelationRepository.getWealthItems.
 *
 * Rates as the app shows them with its defaults: a flower costs 3 points and is worth 3 of
 * User.rmb (User.getFlowerCount is rmb / 3); one point is one yuan of cash or phone credit.
 * Cash and phone credit need a passed video authentication (-17) and enough points (-15); cash
 * needs a bound card (-14) and at least 100 points.
 *
 * The rank boards and runway entries are pushed over the RPC channel, not asked for over HTTP:
 * board() and runwayEntry() give the topic values RpcPushServer.push sends.
 */
public final class ExchangeApi {
    static final int FLOWER_PRICE = 3;
    static final int CASH_MIN = 100;

    private ExchangeApi() {
    }

    static void register(final BackendServer server) {
        final Store s = server.store();

        server.route("moca/Integral/Exchange", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = AccountApi.user(s, c.need("uid"));
                int flowers = c.integer("count", 0);
                if (flowers <= 0) {
                    throw new ApiError(-4, "no flower count");
                }
                spend(u, (long) flowers * FLOWER_PRICE);
                u.rmb += (long) flowers * FLOWER_PRICE;
                return Json.obj("score", u.integral, "rmb", u.rmb);
            }
        });

        server.route("moca/Integral/Withdrawal", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = AccountApi.user(s, c.need("uid"));
                int yuan = c.integer("count", 0);
                if (yuan < CASH_MIN) {
                    throw new ApiError(-4, "below the least cash-out");
                }
                verified(u);
                Store.BankCard card = s.bankCards.get(u.uid);
                if (card == null) {
                    throw new ApiError(-14, "no bank card");
                }
                spend(u, yuan);
                convert(s, u, yuan, 1, "");
                return Json.obj("score", u.integral);
            }
        });

        server.route("moca/Integral/TelRecharge", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = AccountApi.user(s, c.need("uid"));
                int yuan = c.integer("count", 0);
                String tel = c.str("tel");
                if (yuan != 10 && yuan != 50 && yuan != 100 || !tel.matches("1\\d{10}")) {
                    throw new ApiError(-4, "bad amount or phone");
                }
                verified(u);
                spend(u, yuan);
                convert(s, u, yuan, 2, tel);
                return Json.obj("score", u.integral);
            }
        });

        server.route("moca/Bank/Info", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = AccountApi.user(s, c.need("uid"));
                return card(s.bankCards.get(u.uid));
            }
        });

        server.route("moca/Bank/Edit", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = AccountApi.user(s, c.need("uid"));
                Store.BankCard card = new Store.BankCard();
                card.bankId = c.str("bank_id");
                card.card = c.str("card");
                card.username = c.str("username");
                card.phone = c.str("phone");
                card.idCardNum = c.str("id_card_num");
                if (!card.bankId.matches("\\d+") || !card.card.matches("\\d{16,19}")
                        || card.username.isEmpty() || !card.phone.matches("1\\d{10}")
                        || !card.idCardNum.matches("\\d{17}[\\dXx]|\\d{15}")) {
                    throw new ApiError(-4, "card details incomplete");
                }
                s.bankCards.put(u.uid, card);
                return card(card);
            }
        });

        server.route("moca/User/ConvertRecord", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) {
                // everyone's newest cash-outs and phone credits, as a wall of records
                List<Object> out = new ArrayList<Object>();
                for (int i = s.conversions.size() - 1; i >= 0 && out.size() < 20; i--) {
                    Store.Conversion v = s.conversions.get(i);
                    User u = s.user(v.uid);
                    out.add(Json.obj("id", v.id, "uid", v.uid, "nickname", u.nickname, "count_num", v.yuan,
                            "avatar", u.avatar, "time", Store.time(v.time), "type", v.type));
                }
                return out;
            }
        });

        server.route("moca/LeaderBoard/GetFansBoardData", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                // uid's fans by the flowers they gave uid, most first: "0" all time, "1" this week
                User owner = AccountApi.user(s, c.need("uid"));
                long since = "1".equals(c.str("type")) ? weekStart() : 0;
                Map<String, Long> given = new LinkedHashMap<String, Long>();
                for (String fan : s.fansOf(owner.uid).keySet()) {
                    given.put(fan, 0L);
                }
                for (Store.Gift g : s.gifts) {
                    if (g.to.equals(owner.uid) && g.time >= since && given.containsKey(g.from)) {
                        add(given, g.from, g.count);
                    }
                }
                return Json.obj("l", items(s, given, ""));
            }
        });
    }

    /** The value of rank topic "w.AREA" (flowers given this week) or "c.AREA" (received). */
    public static String board(Store s, String topic) {
        boolean wealth = topic.startsWith("w.");
        String area = topic.substring(2);
        Map<String, Long> totals = new LinkedHashMap<String, Long>();
        long since = weekStart();
        for (Store.Gift g : s.gifts) {
            if (g.time >= since) {
                add(totals, wealth ? g.from : g.to, g.count);
            }
        }
        return Json.write(Json.obj("l", items(s, totals, "0".equals(area) ? "" : area)));
    }

    /** The value of runway topic "t.0" for a gift. */
    public static String runwayEntry(Store s, Store.Gift g) {
        return Json.write(Json.obj("f", person(s.user(g.from)), "t", person(s.user(g.to)),
                "ts", String.valueOf(g.time), "a", String.valueOf(g.count),
                "g", Json.obj("n", "", "i", 0), "s", 0, "l", 0));
    }

    private static Map<String, Object> person(User u) {
        return Json.obj("id", 0, "f", String.valueOf(flags(u)), "c", u.cityCode, "a", u.avatar,
                "n", u.nickname, "i", u.uid);
    }

    /** Board rows, most flowers first, of the users in the city (all for ""). */
    private static List<Object> items(Store s, Map<String, Long> totals, String city) {
        List<Map.Entry<String, Long>> rows = new ArrayList<Map.Entry<String, Long>>(totals.entrySet());
        rows.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Object> out = new ArrayList<Object>();
        for (Map.Entry<String, Long> e : rows) {
            User u = s.user(e.getKey());
            if (u == null || !city.isEmpty() && !city.equals(u.cityCode)) {
                continue;
            }
            int rank = out.size() + 1;
            out.add(Json.obj("id", rank, "r", rank, "u", Long.parseLong(u.uid), "n", u.nickname,
                    "a", u.avatar, "b", u.birthday, "s", e.getValue(), "c", u.cityCode,
                    "v", u.vipExpire > System.currentTimeMillis() ? 1 : 0, "f", flags(u)));
        }
        return out;
    }

    /** Bits as WealthItem.getInfo reads them: 2 video-verified, 1 male. */
    private static int flags(User u) {
        return (u.isAuth == 1 ? 2 : 0) | (u.sex == 1 ? 1 : 0);
    }

    private static Map<String, Object> card(Store.BankCard k) {
        if (k == null) {
            k = new Store.BankCard();
        }
        return Json.obj("bank_id", k.bankId, "card", k.card, "username", k.username, "phone", k.phone,
                "id_card_num", k.idCardNum);
    }

    private static void spend(User u, long points) throws ApiError {
        if (u.integral < points) {
            throw new ApiError(-15, "not enough points");
        }
        u.integral -= points;
    }

    private static void verified(User u) throws ApiError {
        if (u.isAuth != 1) {
            throw new ApiError(-17, "video authentication needed");
        }
    }

    private static void convert(Store s, User u, long yuan, int type, String tel) {
        Store.Conversion v = new Store.Conversion();
        v.id = String.valueOf(s.conversions.size() + 1);
        v.uid = u.uid;
        v.yuan = yuan;
        v.type = type;
        v.tel = tel;
        v.time = System.currentTimeMillis();
        s.conversions.add(v);
    }

    private static void add(Map<String, Long> totals, String uid, long n) {
        Long old = totals.get(uid);
        totals.put(uid, old == null ? n : old + n);
    }

    /** Monday 00:00 of this week, local time. */
    private static long weekStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return c.getTimeInMillis();
    }
}
