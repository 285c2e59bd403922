// Stand-in for the app's HTTP API server, which cannot be had (replacement backend).
package com.belrevex.moca.stubserver;

import com.belrevex.moca.stubserver.Call.ApiError;
import com.belrevex.moca.stubserver.Store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement backend (stands in for the app's server): profiles, follows, fans,
 * blacklist, friends (mutual follows), visitors and nearby users. Request keys and reply fields
 * follow api/UserApiImpl, api/RelationRepository, api/NearbyServiceImpl and api/FindApiImpl.
 *
 * Focus/Add and Focus/Del take status 1 (follow) or 2 (blacklist). Nearby lists are the stored
 * users with a position (User/UpCoordinate), nearest first, paged by offset/limit.
 */
final class SocialApi {

    private SocialApi() {
    }

    static void register(final BackendServer server) {
        final Store s = server.store();

        server.route("moca/Common/UpInfo", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = AccountApi.user(s, c.first("uid", "login_uid"));
                int friends = 0;
                for (String other : s.followingOf(u.uid).keySet()) {
                    if (s.follows(other, u.uid)) {
                        friends++;
                    }
                }
                return Json.obj(
                        "uid", u.uid,
                        "nickname", u.nickname,
                        "level", u.level,
                        "signature", u.signature,
                        "integral", u.integral,
                        "rmb", u.rmb,
                        "dynamic_num", s.postsOf(u.uid).size(),
                        "attr_num", s.followingOf(u.uid).size(),
                        "fans_num", s.fansOf(u.uid).size(),
                        "group_num", 0,
                        "hobby", u.hobby,
                        "friends_num", friends,
                        "album", new ArrayList<Object>(u.album));
            }
        });

        server.route("moca/User/UpUserInfo", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = AccountApi.user(s, c.first("uid", "login_uid"));
                Map<String, String> p = c.params();
                if (p.containsKey("signature")) {
                    u.signature = c.str("signature");
                }
                if (c.has("nickname")) {
                    u.nickname = c.str("nickname");
                }
                if (p.containsKey("birthday")) {
                    u.birthday = c.str("birthday");
                }
                if (p.containsKey("region")) {
                    u.region = c.str("region");
                }
                if (p.containsKey("career")) {
                    u.career = c.str("career");
                }
                if (p.containsKey("label")) {
                    u.label = c.str("label");
                    u.hobby = c.str("label");
                }
                if (c.has("avatar")) {
                    u.avatar = c.str("avatar");
                }
                return Json.obj("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar,
                        "signature", u.signature, "birthday", u.birthday, "region", u.region,
                        "career", u.career, "label", u.label);
            }
        });

        server.route("moca/User/UpCoordinate", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = AccountApi.user(s, c.first("uid", "login_uid"));
                double lat = c.dbl("lat", 0);
                double lng = c.dbl("lng", 0);
                // 0,0 is the app's "no fix yet" (HttpHelper sends it when its prefs hold none)
                if (lat != 0 || lng != 0) {
                    u.lat = lat;
                    u.lng = lng;
                }
                if (c.params().containsKey("address")) {
                    u.address = c.str("address");
                }
                if (c.has("city_code")) {
                    u.cityCode = c.str("city_code");
                }
                u.lastSeen = System.currentTimeMillis();
                return Json.obj("uid", u.uid, "lat", u.lat, "lng", u.lng);
            }
        });

        server.route("moca/User/GetUserInfo", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                // PersonageProfileActivity -> NearbyServiceImpl.getNearbyPerson: "uid" is the
                // profile shown, "my_uid" the viewer
                // ChatMediator.getChatUserInfo (chat partner): "to_uid" the partner, "uid" the viewer
                boolean chat = c.has("to_uid");
                String target = chat ? c.str("to_uid") : c.need("uid");
                String viewer = chat ? c.str("uid") : c.first("my_uid", "login_uid");
                User u = AccountApi.user(s, target);
                User me = s.user(viewer);
                if (!chat && me != null && !me.uid.equals(u.uid)) {
                    s.visit(u.uid, me.uid);
                }
                return profile(s, me, u, c);
            }
        });

        server.route("moca/Common/Search", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) {
                String id = c.str("id");
                User u = s.user(id);
                if (u == null) {
                    u = s.byPhone(id);
                }
                if (u == null) {
                    Store.Group made = s.groups.get(id);
                    if (made != null) {
                        return Json.obj("group_id", made.gid, "avatar", made.avatar, "nickname", made.nickname);
                    }
                    for (Store.PlacedGroup g : s.placedGroups) {
                        if (g.groupId.equals(id)) {
                            return Json.obj("group_id", g.groupId, "avatar", g.avatar, "nickname", g.name);
                        }
                    }
                    return "";
                }
                User me = s.user(c.first("uid", "login_uid"));
                return person(s, me, u, 0);
            }
        });

        BackendServer.Handler focusAdd = new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.first("uid", "login_uid"));
                User other = AccountApi.user(s, c.need("to_uid"));
                if (me.uid.equals(other.uid)) {
                    throw new ApiError(-4, "cannot relate to yourself");
                }
                if (c.integer("status", 1) == 2) {
                    s.block(me.uid, other.uid);
                    s.unfollow(me.uid, other.uid);
                } else {
                    if (s.blocked(other.uid, me.uid)) {
                        throw new ApiError(-1, "blocked by this user");
                    }
                    s.follow(me.uid, other.uid);
                }
                return relation(s, me.uid, other.uid);
            }
        };
        server.route("moca/Focus/Add", focusAdd);

        server.route("moca/Focus/Del", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.first("uid", "login_uid"));
                String other = c.need("to_uid");
                if (c.integer("status", 1) == 2) {
                    s.unblock(me.uid, other);
                } else {
                    s.unfollow(me.uid, other);
                }
                return relation(s, me.uid, other);
            }
        });

        server.route("moca/Focus/List", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.first("uid", "login_uid"));
                boolean black = c.integer("status", 1) == 2;
                Map<String, Long> rows = black ? s.blacklistOf(me.uid) : s.followingOf(me.uid);
                List<Map.Entry<String, Long>> sorted = newestFirst(rows);
                // paging: focustime = time of the last row already shown ("" for the first page)
                long before = parseTime(c.str("focustime"));
                int limit = c.integer("limit", 0);
                List<Object> list = new ArrayList<Object>();
                for (Map.Entry<String, Long> e : sorted) {
                    if (before > 0 && e.getValue() >= before) {
                        continue;
                    }
                    if (limit > 0 && list.size() >= limit) {
                        break;
                    }
                    User u = s.user(e.getKey());
                    if (u != null) {
                        list.add(person(s, me, u, e.getValue()));
                    }
                }
                return Json.obj("focus_count", rows.size(), "focus_list", list);
            }
        });

        server.route("moca/Fans/List", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.first("uid", "login_uid"));
                List<Map.Entry<String, Long>> sorted = newestFirst(s.fansOf(me.uid));
                long before = parseTime(c.str("fanstime"));
                int limit = c.integer("number", 0);
                List<Object> fresh = new ArrayList<Object>();
                List<Object> old = new ArrayList<Object>();
                int n = 0;
                for (Map.Entry<String, Long> e : sorted) {
                    if (before > 0 && e.getValue() >= before) {
                        continue;
                    }
                    if (limit > 0 && n >= limit) {
                        break;
                    }
                    User u = s.user(e.getKey());
                    if (u == null) {
                        continue;
                    }
                    n++;
                    (s.fanSeen(me.uid, u.uid) ? old : fresh).add(person(s, me, u, e.getValue()));
                }
                return Json.obj("new_fans_list", fresh, "fans_list", old);
            }
        });

        server.route("moca/Focus/FriendList", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.first("uid", "login_uid"));
                List<Object> list = new ArrayList<Object>();
                for (Map.Entry<String, Long> e : newestFirst(s.followingOf(me.uid))) {
                    User u = s.user(e.getKey());
                    if (u != null && s.follows(u.uid, me.uid)) {
                        list.add(person(s, me, u, e.getValue()));
                    }
                }
                return Json.obj("my_create", new ArrayList<Object>(), "my_apply", new ArrayList<Object>(),
                        "my_join", new ArrayList<Object>(), "list", list, "num", list.size(),
                        "createGroupError", "");
            }
        });

        server.route("moca/Focus/FriendListNew", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                AccountApi.user(s, c.first("uid", "login_uid"));
                return Json.obj("my_create", new ArrayList<Object>(), "my_join", new ArrayList<Object>());
            }
        });

        server.route("moca/Focus/ClearRelation", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.first("login_uid", "uid"));
                // clears the "new" marks: fans become seen (and, for type visitor, visitors go)
                s.markFansSeen(me.uid);
                if ("visitor".equalsIgnoreCase(c.str("type"))) {
                    s.visitorsOf(me.uid).clear();
                }
                // "clear banned accounts" of the fans list (type 0) or the follow list (type 1)
                for (User u : s.users.values()) {
                    if (u.banned && "0".equals(c.str("type"))) {
                        s.unfollow(u.uid, me.uid);
                    } else if (u.banned && "1".equals(c.str("type"))) {
                        s.unfollow(me.uid, u.uid);
                    }
                }
                return Json.obj("uid", me.uid);
            }
        });

        server.route("moca/Visitor/VisitorsInfo", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.first("uid", "login_uid"));
                List<Object> list = new ArrayList<Object>();
                long dayAgo = System.currentTimeMillis() - 24L * 3600 * 1000;
                int today = 0;
                for (Map.Entry<String, Long> e : newestFirst(s.visitorsOf(me.uid))) {
                    User u = s.user(e.getKey());
                    if (u == null) {
                        continue;
                    }
                    if (e.getValue() >= dayAgo) {
                        today++;
                    }
                    list.add(visitor(s, me, u, e.getValue()));
                }
                return Json.obj("total_count", list.size(), "day_count", today, "list", list);
            }
        });

        // NearbyFragment sends its gender filter + 1; the old list (LocationActivity) sends it as
        // is: 0 women, 1 men, 2 everyone
        server.route("moca/Neighbour/Neighbours", nearby(s, 0));
        server.route("moca/Nearby/index", nearby(s, 1));

        server.route("moca/Nearby/mapuser", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) {
                User me = s.user(c.first("loginuid", "login_uid"));
                double maxLat = c.dbl("maxlat", 90);
                double minLat = c.dbl("minlat", -90);
                double maxLng = c.dbl("maxlng", 180);
                double minLng = c.dbl("minlng", -180);
                double cLat = (maxLat + minLat) / 2;
                double cLng = (maxLng + minLng) / 2;
                // its one caller (GaodeMapActivity) sends status 3 and its gender filter as sex,
                // as is: 0 women, 1 men, 2 everyone
                List<Object> list = new ArrayList<Object>();
                for (User u : nearest(s, me, cLat, cLng, c.integer("sex", 2) + 1)) {
                    if (u.lat < minLat || u.lat > maxLat || u.lng < minLng || u.lng > maxLng) {
                        continue;
                    }
                    list.add(nearbyUser(s, u, me != null ? me.lat : cLat, me != null ? me.lng : cLng));
                }
                return list;
            }
        });
    }

    // ---- building replies ----

    /** A page of the people nearest a point; sexOffset turns the caller's sex filter into nearest's. */
    private static BackendServer.Handler nearby(final Store s, final int sexOffset) {
        return new BackendServer.Handler() {
            @Override
            public Object handle(Call c) {
                User me = s.user(c.first("login_uid", "uid"));
                double lat = c.dbl("lat", 0);
                double lng = c.dbl("lng", 0);
                if (lat == 0 && lng == 0 && me != null) {
                    lat = me.lat;
                    lng = me.lng;
                }
                List<User> found = nearest(s, me, lat, lng, c.integer("sex", 3) + sexOffset);
                int offset = Math.max(0, c.integer("offset", 0));
                int limit = c.integer("limit", 20);
                if (limit <= 0) {
                    limit = 20;
                }
                List<Object> list = new ArrayList<Object>();
                for (int i = offset; i < found.size() && list.size() < limit; i++) {
                    list.add(nearbyUser(s, found.get(i), lat, lng));
                }
                return Json.obj("list", list, "isLoad", offset + list.size() < found.size() ? 1 : 0,
                        "is_load", offset + list.size() < found.size() ? 1 : 0);
            }
        };
    }

    /** Users with a position, nearest first; sex filter as the app sends it (gender + 1):
     * 1 women, 2 men, anything else everyone. Skips the viewer and anyone either side blocked. */
    static List<User> nearest(final Store s, User me, final double lat, final double lng, int sexFilter) {
        List<User> l = new ArrayList<User>();
        for (User u : s.users.values()) {
            if (!u.hasPosition() || u.banned) {
                continue;
            }
            if (me != null && (u.uid.equals(me.uid) || s.blocked(me.uid, u.uid) || s.blocked(u.uid, me.uid))) {
                continue;
            }
            if (sexFilter == 1 && u.sex == 1 || sexFilter == 2 && u.sex != 1) {
                continue;
            }
            l.add(u);
        }
        Collections.sort(l, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                return Double.compare(Store.distance(lat, lng, a.lat, a.lng), Store.distance(lat, lng, b.lat, b.lng));
            }
        });
        return l;
    }

    static Map<String, Object> nearbyUser(Store s, User u, double lat, double lng) {
        double d = Store.distance(lat, lng, u.lat, u.lng);
        Store.Post last = s.latestPost(u.uid);
        return Json.obj(
                "uid", u.uid,
                "hx_id", u.hxId,
                "nick", u.nickname,
                "nickname", u.nickname,
                "sex", u.sex,
                "birthday", u.birthday,
                "age", Store.age(u.birthday),
                "avatar", u.avatar,
                "introduce", u.signature,
                "last_dynamic", last == null ? "" : last.content,
                "is_auth", u.isAuth,
                "distance", Store.distanceText(d),
                "distance_str", Store.distanceText(d),
                "lat", u.lat,
                "lng", u.lng,
                "level", u.level,
                "activity", 0);
    }

    /** {fav, each_fav} of me toward other after a relation change. */
    static Map<String, Object> relation(Store s, String me, String other) {
        return Json.obj("fav", s.follows(me, other) ? 1 : 0, "each_fav", s.mutual(me, other) ? 1 : 0,
                "black", s.blocked(me, other) ? 1 : 0);
    }

    /** A user as the relation lists show one, seen by me (may be null). */
    static Map<String, Object> person(Store s, User me, User u, long time) {
        Store.Post last = s.latestPost(u.uid);
        return Json.obj(
                "uid", u.uid,
                "hx_id", u.hxId,
                "nickname", u.nickname,
                "birthday", u.birthday,
                "avatar", u.avatar,
                "sex", u.sex,
                "is_auth", u.isAuth,
                "each_fav", me != null && s.mutual(me.uid, u.uid) ? 1 : 0,
                "fav", me != null && s.follows(me.uid, u.uid) ? 1 : 0,
                "level", u.level,
                "last_dynamic", last == null ? "" : last.content,
                "time", time > 0 ? Store.time(time) : "");
    }

    static Map<String, Object> visitor(Store s, User me, User u, long time) {
        Store.Post last = s.latestPost(u.uid);
        String dist = me != null && me.hasPosition() && u.hasPosition()
                ? Store.distanceText(Store.distance(me.lat, me.lng, u.lat, u.lng)) : "";
        return Json.obj(
                "uid", u.uid,
                "nickname", u.nickname,
                "sex", u.sex,
                "birthday", u.birthday,
                "avatar", u.avatar,
                "lats_dynamic", last == null ? "" : last.content,
                "is_auth", u.isAuth,
                "distance", dist,
                "visit_time", Store.time(time),
                "level", u.level);
    }

    /** The profile page of u as User/GetUserInfo answers it. */
    static Map<String, Object> profile(Store s, User me, User u, Call c) {
        List<Store.Post> posts = s.postsOf(u.uid);
        Store.Post last = posts.isEmpty() ? null : posts.get(posts.size() - 1);
        List<Object> dynamic = new ArrayList<Object>();
        for (int i = posts.size() - 1; i >= 0 && dynamic.size() < 4; i--) {
            Store.Post p = posts.get(i);
            if (!p.files.isEmpty()) {
                dynamic.add(Json.obj("file_type", p.type, "file_name", p.files.get(0)));
            }
        }
        List<Object> fansBoard = new ArrayList<Object>();
        for (Map.Entry<String, Long> e : newestFirst(s.fansOf(u.uid))) {
            User f = s.user(e.getKey());
            if (f != null && fansBoard.size() < 5) {
                fansBoard.add(Json.obj("uid", f.uid, "avatar", f.avatar, "is_auth", f.isAuth));
            }
        }
        List<Object> visitors = new ArrayList<Object>();
        for (Map.Entry<String, Long> e : newestFirst(s.visitorsOf(u.uid))) {
            User v = s.user(e.getKey());
            if (v != null && visitors.size() < 8) {
                visitors.add(visitor(s, u, v, e.getValue()));
            }
        }
        String dist = "";
        if (me != null && me.hasPosition() && u.hasPosition()) {
            dist = Store.distanceText(Store.distance(me.lat, me.lng, u.lat, u.lng));
        }
        return Json.obj(
                "uid", u.uid,
                "hx_id", u.hxId,
                "is_auth", u.isAuth,
                "nickname", u.nickname,
                "sex", u.sex,
                "avatar", u.avatar,
                "region", u.region,
                "signature", u.signature,
                "age", Store.age(u.birthday),
                "background_img", u.background,
                "birthday", u.birthday,
                "career", u.career,
                "hobby", u.hobby,
                "label", u.label,
                "fav", me != null && s.follows(me.uid, u.uid) ? 1 : 0,
                "isFav", me != null && s.follows(me.uid, u.uid) ? 1 : 0,
                "each_fav", me != null && s.mutual(me.uid, u.uid) ? 1 : 0,
                "count", s.fansOf(u.uid).size(),
                "last_dynamic_file_name", last == null || last.files.isEmpty() ? "" : last.files.get(0),
                "last_dynamic", last == null ? "" : last.content,
                "dynamic_type", last == null ? 0 : last.type,
                "city_code", u.cityCode,
                "local_rank", "",
                "last_login_time", u.lastLogin > 0 ? Store.time(u.lastLogin) : "",
                "distance", dist,
                "level", u.level,
                "video_picture_url", "",
                "video_url", "",
                "video_name", u.videoFile,
                "video_id", "",
                "activity_count", 0,
                "dynamic_count", posts.size(),
                "group_count", 0,
                "dynamic", dynamic,
                "fans_board", fansBoard,
                "visitor", visitors,
                "address", u.address,
                "album", new ArrayList<Object>(u.album),
                "group", new ArrayList<Object>(),
                "activity", new ArrayList<Object>());
    }

    static List<Map.Entry<String, Long>> newestFirst(Map<String, Long> rows) {
        List<Map.Entry<String, Long>> l = new ArrayList<Map.Entry<String, Long>>(rows.entrySet());
        Collections.sort(l, new Comparator<Map.Entry<String, Long>>() {
            @Override
            public int compare(Map.Entry<String, Long> a, Map.Entry<String, Long> b) {
                return Long.compare(b.getValue(), a.getValue());
            }
        });
        return l;
    }

    /** "yyyy-MM-dd HH:mm:ss" (or epoch seconds/millis) to millis; 0 when empty or unreadable. */
    static long parseTime(String t) {
        if (t == null || t.trim().isEmpty()) {
            return 0;
        }
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t.trim()).getTime() + 999;
        } catch (Exception e) {
            try {
                long v = Long.parseLong(t.trim());
                return v < 100000000000L ? v * 1000 + 999 : v;
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }
}
