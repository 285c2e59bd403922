// Stand-in for the app's HTTP API server, which cannot be had (replacement backend).
package com.belrevex.moca.stubserver;

import com.belrevex.moca.stubserver.Call.ApiError;
import com.belrevex.moca.stubserver.Store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement backend (stands in for the app's server): the discover screens'
 * calls beyond SocialApi's nearby users, search and visitors: publishing an encounter bubble
 * (Ganging/add), the video-verified users (Auth/VideoList), recommendations and their grades
 * (PhotoWall/FindNeighbors, photoWall/GradePhotos) and nearby groups (Neighbour/NearGroups).
 * Request keys and reply fields follow api/FriendRingApi, api/FindApiImpl, api/RecommendClient
 * and api/NearbyServiceImpl.
 *
 * A like that makes two users like each other tells both by a chat message (love).
 *
 * Sex filters come as the app sends them (gender + 1): 1 women, 2 men, anything else everyone.
 */
final class DiscoverApi {

    private DiscoverApi() {
    }

    static void register(final BackendServer server) {
        final Store s = server.store();

        server.route("moca/Ganging/add", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = AccountApi.user(s, c.first("uid", "login_uid"));
                if (u.avatar == null || u.avatar.isEmpty()) {
                    throw new ApiError(-5, "no avatar");
                }
                double lat = c.dbl("lat", 0);
                double lng = c.dbl("lng", 0);
                if (lat == 0 && lng == 0) {
                    throw new ApiError(-6, "no position");
                }
                Store.Ganging g = new Store.Ganging();
                g.id = s.nextId();
                g.uid = u.uid;
                g.location = c.str("location");
                g.lat = lat;
                g.lng = lng;
                g.type = c.integer("type", 0);
                g.time = System.currentTimeMillis();
                s.gangings.add(g);
                u.lat = lat;
                u.lng = lng;
                return Json.obj("model", GangingApi.bean(s, g, u));
            }
        });

        server.route("moca/Auth/VideoList", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) {
                // "video_id": the last one shown ("0" for the first page); "sex": the filter
                long before = parseId(c.str("video_id"));
                int sex = c.integer("sex", 3);
                List<Store.Post> videos = new ArrayList<Store.Post>();
                for (User u : s.users.values()) {
                    if (u.isAuth != 1 || u.banned || !sexMatches(u, sex)) {
                        continue;
                    }
                    Store.Post latest = null;
                    for (Store.Post p : s.postsOf(u.uid)) {
                        if (p.type == 3) {
                            latest = p;
                        }
                    }
                    if (latest != null && (before <= 0 || parseId(latest.did) < before)) {
                        videos.add(latest);
                    }
                }
                Collections.sort(videos, new Comparator<Store.Post>() {
                    @Override
                    public int compare(Store.Post a, Store.Post b) {
                        return Long.compare(parseId(b.did), parseId(a.did));
                    }
                });
                List<Object> list = new ArrayList<Object>();
                for (Store.Post p : videos) {
                    if (list.size() >= PAGE) {
                        break;
                    }
                    User u = s.user(p.uid);
                    list.add(Json.obj("video_id", p.did, "uid", u.uid, "avatar", u.avatar,
                            "nickname", u.nickname, "comment_num", p.comments.size(), "content", p.content));
                }
                return Json.obj("list", list, "hasMore", videos.size() > list.size() ? 1 : 0);
            }
        });

        server.route("moca/PhotoWall/FindNeighbors", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.first("login_uid", "uid"));
                double lat = c.dbl("lat", me.lat);
                double lng = c.dbl("lng", me.lng);
                // "suppressed": uids the phone already showed, as a JSON array (or nothing)
                String suppressed = c.str("suppressed");
                Map<String, Boolean> graded = s.grades.get(me.uid);
                List<User> found = SocialApi.nearest(s, me, lat, lng, c.integer("flags", 3));
                int offset = Math.max(0, c.integer("offset", 0));
                int limit = c.integer("limit", 20);
                List<Object> list = new ArrayList<Object>();
                int skipped = 0;
                for (User u : found) {
                    if (graded != null && graded.containsKey(u.uid)
                            || suppressed.contains("\"" + u.uid + "\"")) {
                        continue;
                    }
                    if (skipped++ < offset) {
                        continue;
                    }
                    if (limit > 0 && list.size() >= limit) {
                        break;
                    }
                    list.add(recommended(s, u));
                }
                return list;
            }
        });

        server.route("moca/photoWall/GradePhotos", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.first("login_uid", "uid"));
                Map<String, Boolean> mine = s.grades.get(me.uid);
                if (mine == null) {
                    mine = new LinkedHashMap<String, Boolean>();
                    s.grades.put(me.uid, mine);
                }
                int n = 0;
                for (String uid : uids(c.str("like"))) {
                    if (s.user(uid) != null) {
                        Map<String, Boolean> theirs = s.grades.get(uid);
                        if (!Boolean.TRUE.equals(mine.put(uid, Boolean.TRUE)) && theirs != null
                                && Boolean.TRUE.equals(theirs.get(me.uid))) {
                            love(s, s.user(uid), me);
                            love(s, me, s.user(uid));
                        }
                        n++;
                    }
                }
                for (String uid : uids(c.str("dislike"))) {
                    if (s.user(uid) != null) {
                        mine.put(uid, Boolean.FALSE);
                        n++;
                    }
                }
                return Json.obj("count", n);
            }
        });

        server.route("moca/Neighbour/NearGroups", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = s.user(c.first("uid", "login_uid"));
                double lat = c.dbl("lat", me != null ? me.lat : 0);
                double lng = c.dbl("lng", me != null ? me.lng : 0);
                if (lat == 0 && lng == 0) {
                    throw new ApiError(-6, "no position");
                }
                final double la = lat;
                final double ln = lng;
                List<Store.PlacedGroup> groups = new ArrayList<Store.PlacedGroup>(s.placedGroups);
                Collections.sort(groups, new Comparator<Store.PlacedGroup>() {
                    @Override
                    public int compare(Store.PlacedGroup a, Store.PlacedGroup b) {
                        return Double.compare(Store.distance(la, ln, a.lat, a.lng), Store.distance(la, ln, b.lat, b.lng));
                    }
                });
                int offset = Math.max(0, c.integer("offset", 0));
                int limit = c.integer("limit", PAGE);
                if (limit <= 0) {
                    limit = PAGE;
                }
                List<Object> list = new ArrayList<Object>();
                for (int i = offset; i < groups.size() && list.size() < limit; i++) {
                    Store.PlacedGroup g = groups.get(i);
                    list.add(Json.obj("group_id", g.groupId, "create_uid", g.ownerUid, "avatar", g.avatar,
                            "nickname", g.name, "introduce", g.introduce, "create_time", Store.time(g.created),
                            "num", g.members, "total_num", g.members, "max_num", g.maxMembers,
                            "distance", Store.distanceText(Store.distance(la, ln, g.lat, g.lng)), "activity", 0));
                }
                return Json.obj("list", list, "isLoad", offset + list.size() < groups.size() ? 1 : 0);
            }
        });
    }

    private static final int PAGE = 20;

    /**
     * A match: the chat message (type 11, LOVE_MESSAGE) from one of two users who like each other
     * to the other, with match_status 2 in its content, sent by the server's chat account with the
     * key the app checks (sender_receiver_cost_date and its salt, as NoticeApi's notices).
     */
    private static void love(Store s, User from, User to) {
        if (s.relay == null) {
            return;
        }
        String date = String.valueOf(System.currentTimeMillis());
        try {
            org.json.JSONObject body = new org.json.JSONObject();
            body.put("uid", from.uid);
            body.put("type", 11);
            body.put("content", "{\"match_status\":2}");
            body.put("name", from.nickname);
            body.put("avatar", from.avatar);
            body.put("date", date);
            body.put("key", Store.md5(from.uid + "_" + to.uid + "_0_" + date + "_KEY_SALT_PLACEHOLDER"));
            s.relay.send(to, body);
        } catch (Exception e) {
            System.err.println("match message to " + to.uid + " not sent: " + e);
        }
    }

    static boolean sexMatches(User u, int sexFilter) {
        return !(sexFilter == 1 && u.sex == 1 || sexFilter == 2 && u.sex != 1);
    }

    /** The uids of a JSON array as the app sends them (["1","2"] or [1,2]); none when unreadable. */
    static List<String> uids(String json) {
        List<String> out = new ArrayList<String>();
        try {
            Object v = Json.parse(json);
            if (v instanceof List) {
                for (Object o : (List<?>) v) {
                    String t = String.valueOf(o);
                    out.add(t.endsWith(".0") ? t.substring(0, t.length() - 2) : t);
                }
            }
        } catch (RuntimeException e) {
            // not a list: nothing graded
        }
        return out;
    }

    static long parseId(String id) {
        try {
            return Long.parseLong(id == null ? "" : id.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A user as the recommendation cards show one; flags bits: 1 man, 2 VIP, 4 verified video. */
    static Map<String, Object> recommended(Store s, User u) {
        int flags = (u.sex == 1 ? 1 : 0) | (u.vipExpire > System.currentTimeMillis() ? 2 : 0)
                | (u.isAuth == 1 ? 4 : 0);
        return Json.obj("uid", u.uid, "nick", u.nickname, "introduce", u.signature, "birthday", u.birthday,
                "avatar", u.avatar, "hxId", u.hxId, "videoId", "", "video", u.videoFile,
                "album", Json.write(new ArrayList<Object>(u.album)), "flags", String.valueOf(flags),
                "city", u.city, "lat", String.valueOf(u.lat), "lng", String.valueOf(u.lng),
                "time", u.lastSeen > 0 ? String.valueOf(u.lastSeen / 1000) : "");
    }
}
