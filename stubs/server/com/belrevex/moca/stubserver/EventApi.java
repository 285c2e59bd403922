// Stand-in for the app's HTTP API server, which cannot be had (replacement backend).
package com.belrevex.moca.stubserver;

import com.belrevex.moca.stubserver.Call.ApiError;
import com.belrevex.moca.stubserver.Store.Event;
import com.belrevex.moca.stubserver.Store.Group;
import com.belrevex.moca.stubserver.Store.EventPic;
import com.belrevex.moca.stubserver.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement backend (stands in for the app's server): group events. Request keys
 * and reply fields follow api/GroupServiceImpl (the upload in GroupPublishActivity,
 * getActivityProfile, applyForActivity, getApplyUserActivity, getActiveLive, getMyActivities,
 * getJoinedActivities, listActivityTypes) and the upload in GroupSceneReleaseActivity.
 *
 * Rules: only a group's owner publishes its events, with a name, a place, a picture and a start
 * still to come. Signing up is open until the start, once per user, and to group members only
 * when the event's limit_type is 0. Live photos come from the creator or those signed up.
 * Error codes are -1400..-1409; their messages are what the app shows.
 */
final class EventApi {
    static final int PAGE = 20;

    private EventApi() {
    }

    static void register(final BackendServer server) {
        final Store s = server.store();

        server.route("group/Activity/GetActType", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) {
                return new ArrayList<Object>(s.eventTypes);
            }
        });

        server.route("group/Activity/CreateAct", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = AccountApi.user(s, c.str("uid"));
                Group g = group(s, c.str("group_id"));
                if (!u.uid.equals(g.owner)) {
                    throw new ApiError(-1401, "只有群主可以发布活动");
                }
                long begin = millis(c.str("begin_time"));
                if (c.str("name").trim().isEmpty() || c.str("location").trim().isEmpty()) {
                    throw new ApiError(-1402, "请填写活动名称和地点");
                }
                if (begin <= System.currentTimeMillis()) {
                    throw new ApiError(-1403, "活动时间已过");
                }
                Call.Part avatar = c.file("avatar");
                if (avatar == null) {
                    throw new ApiError(-1404, "请上传图片");
                }
                Event e = new Event();
                e.id = s.nextId();
                e.groupId = g.gid;
                e.createUid = u.uid;
                e.createTime = System.currentTimeMillis();
                e.beginTime = begin;
                e.name = c.str("name");
                e.desc = c.str("desc");
                e.location = c.str("location");
                e.lat = c.str("lat");
                e.lng = c.str("lng");
                e.costFemale = c.str("cost_female");
                e.costMale = c.str("cost_male");
                for (String one : c.str("contact_way").split(",")) {
                    if (one.contains("-")) {
                        e.contacts.add(one);
                    }
                }
                e.limitType = c.integer("limit_type", 0);
                e.cityName = c.str("city_name");
                e.cityCode = c.str("city_code");
                e.avatar = "activity/" + e.id + "/avatar.jpg";
                s.files.put(e.avatar, new Store.StoredFile("image/jpeg", avatar.bytes));
                Call.Part map = c.file("map");
                if (map != null) {
                    e.map = "activity/" + e.id + "/map.jpg";
                    s.files.put(e.map, new Store.StoredFile("image/jpeg", map.bytes));
                }
                s.events.add(e);
                s.eventDynamic(e);
                return Json.obj("act_id", e.id);
            }
        });

        server.route("group/Activity/GetActInfo", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                Event e = event(s, c.str("act_id"));
                if (!c.has("uid")) {
                    return activity(e, null);
                }
                User me = AccountApi.user(s, c.str("uid"));
                Group g = group(s, e.groupId);
                List<Object> applied = new ArrayList<Object>();
                for (Map.Entry<String, String> a : e.applicants.entrySet()) {
                    applied.add(person(s, g, s.user(a.getKey()), a.getValue(), me));
                }
                Map<String, Object> share = Json.obj("title", e.name, "url", c.base + sharePage(s, e),
                        "icon", c.base + e.avatar);
                return Json.obj("activity", activity(e, me), "group", group(g, e, me), "appl_user", applied,
                        "share", share);
            }
        });

        server.route("moca/dynamic/AddShareDynamic", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                // an event shared to the sharer's circle: a dynamic of his showing the event
                User u = AccountApi.user(s, c.str("uid"));
                Event e = event(s, c.str("act_id"));
                Store.Post p = new Store.Post();
                p.did = s.nextId();
                p.uid = u.uid;
                p.type = c.integer("type", 7);
                p.content = e.name;
                p.location = e.location;
                p.lat = number(e.lat);
                p.lng = number(e.lng);
                p.files.add(c.base + e.avatar);
                p.time = System.currentTimeMillis();
                s.posts.put(p.did, p);
                return "";
            }
        });

        server.route("group/Activity/ActInv", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                return toFriends(s, c, true);
            }
        });

        server.route("group/Activity/ShareAct", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                return toFriends(s, c, false);
            }
        });

        server.route("group/Activity/ActAppl", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = AccountApi.user(s, c.str("uid"));
                Event e = event(s, c.str("act_id"));
                if (e.beginTime <= System.currentTimeMillis()) {
                    throw new ApiError(-1405, "活动已开始");
                }
                if (e.applicants.containsKey(u.uid)) {
                    throw new ApiError(-1406, "您已报名");
                }
                if (e.limitType == 0 && !member(group(s, e.groupId), u.uid)) {
                    throw new ApiError(-1407, "仅限群组内成员报名");
                }
                e.applicants.put(u.uid, c.str("inv_from").isEmpty() ? "0" : c.str("inv_from"));
                return "";
            }
        });

        server.route("group/Activity/GetAppList", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.str("uid"));
                Event e = event(s, c.str("act_id"));
                Group g = group(s, e.groupId);
                double lat = c.dbl("lat", me.lat);
                double lng = c.dbl("lng", me.lng);
                List<Object> list = new ArrayList<Object>();
                for (Map.Entry<String, String> a : e.applicants.entrySet()) {
                    User u = s.user(a.getKey());
                    Map<String, Object> p = person(s, g, u, a.getValue(), me);
                    p.put("distance", Math.round(Store.distance(lat, lng, u.lat, u.lng)));
                    list.add(p);
                }
                return Json.obj("count", list.size(), "role", role(g, me.uid), "list", list);
            }
        });

        server.route("group/Activity/StatJoinAct", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                // the user's own events: those he created or signed up to
                User me = AccountApi.user(s, c.str("uid"));
                List<Event> mine = new ArrayList<Event>();
                for (Event e : s.events) {
                    if (me.uid.equals(e.createUid) || e.applicants.containsKey(me.uid)) {
                        mine.add(e);
                    }
                }
                return page(s, mine, c.str("act_num"));
            }
        });

        server.route("group/Activity/GetAllAct", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                // events of the groups the user belongs to
                User me = AccountApi.user(s, c.str("uid"));
                List<Event> theirs = new ArrayList<Event>();
                for (Event e : s.events) {
                    if (member(s.groups.get(e.groupId), me.uid)) {
                        theirs.add(e);
                    }
                }
                return page(s, theirs, c.str("act_num"));
            }
        });

        server.route("group/Activity/GetActByGId", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                // a group's events, newest first, with their latest live photos
                User me = AccountApi.user(s, c.str("uid"));
                Group g = group(s, c.str("group_id"));
                long before = id(c.str("act_num"));
                List<Object> list = new ArrayList<Object>();
                boolean more = false;
                for (int i = s.events.size() - 1; i >= 0; i--) {
                    Event e = s.events.get(i);
                    if (!e.groupId.equals(g.gid) || before > 0 && id(e.id) >= before) {
                        continue;
                    }
                    if (list.size() == PAGE) {
                        more = true;
                        break;
                    }
                    User author = s.user(e.createUid);
                    List<Object> pics = new ArrayList<Object>();
                    long operated = e.createTime;
                    for (EventPic p : e.pics) {
                        pics.add(p.fileUrl);
                        operated = Math.max(operated, p.time);
                    }
                    list.add(Json.obj("act_id", e.id, "act_avatar", e.avatar, "create_uid", e.createUid,
                            "user_avatar", author.avatar, "nickname", author.nickname, "replace_name", e.name,
                            "replace_desc", e.desc, "operate_time", Store.time(operated),
                            "begin_time", Store.time(e.beginTime), "create_time", Store.time(e.createTime),
                            "location", e.location, "isBeing", status(e), "act_pic", Json.obj("file_url", pics),
                            "praise_num", 0, "praise", new ArrayList<Object>(), "comment", new ArrayList<Object>()));
                }
                return Json.obj("isNext", more ? 1 : 0, "group", Json.obj("group_id", g.gid, "nickname", g.nickname,
                        "avatar", g.avatar, "background", "", "hx_id", g.hxId, "role", role(g, me.uid), "check", 0,
                        "isAtt", false), "list", list);
            }
        });

        server.route("group/Activity/GetActPic", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.str("uid"));
                Event e = event(s, c.str("act_id"));
                Group g = group(s, e.groupId);
                long before = id(c.str("pic_num"));
                List<Object> list = new ArrayList<Object>();
                boolean more = false;
                for (int i = e.pics.size() - 1; i >= 0; i--) {
                    EventPic p = e.pics.get(i);
                    if (before > 0 && id(p.id) >= before) {
                        continue;
                    }
                    if (list.size() == PAGE) {
                        more = true;
                        break;
                    }
                    User u = s.user(p.uid);
                    list.add(Json.obj("pic_id", p.id, "shoot_date", Store.time(p.time), "file_url", p.fileUrl,
                            "content", p.content, "nickname", u.nickname, "create_uid", u.uid, "avatar", u.avatar));
                }
                return Json.obj("group", Json.obj("group_id", g.gid, "role", me.uid.equals(g.owner),
                        "create_uid", e.createUid), "list", list, "act_status", status(e),
                        "isNext", more ? 1 : 0, "is_appl", e.applicants.containsKey(me.uid));
            }
        });

        server.route("group/Activity/UploadPic", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = AccountApi.user(s, c.str("uid"));
                Event e = event(s, c.str("act_id"));
                if (!u.uid.equals(e.createUid) && !e.applicants.containsKey(u.uid)) {
                    throw new ApiError(-1408, "报名后才能发布现场照片");
                }
                if (c.files().isEmpty()) {
                    throw new ApiError(-1404, "请上传图片");
                }
                EventPic p = new EventPic();
                p.id = s.nextId();
                p.uid = u.uid;
                p.content = c.str("content");
                p.time = System.currentTimeMillis();
                p.fileUrl = "activity/" + e.id + "/live/" + p.id + ".jpg";
                s.files.put(p.fileUrl, new Store.StoredFile("image/jpeg", c.files().get(0).bytes));
                e.pics.add(p);
                return Json.arr(Json.obj("file_url", p.fileUrl, "pic_id", p.id));
            }
        });
    }

    /** An invitation (ActInv) or a share (ShareAct) of an event to the uids in to_uid, each with its sender. */
    private static Object toFriends(Store s, Call c, boolean invite) throws ApiError {
        User u = AccountApi.user(s, c.str("uid"));
        Event e = event(s, c.str("act_id"));
        for (String to : uids(s, c.str("to_uid"))) {
            (invite ? e.invited : e.sharedTo).put(to, u.uid);
        }
        return "";
    }

    static Event event(Store s, String id) throws ApiError {
        Event e = s.event(id);
        if (e == null) {
            throw new ApiError(-1400, "活动不存在");
        }
        return e;
    }

    /** Path of the event's page for those it is shared with (made on first asking). */
    static String sharePage(Store s, Event e) {
        String path = "activity/" + e.id + "/share.html";
        if (!s.files.containsKey(path)) {
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + e.name
                    + "</title></head><body><h1>" + e.name + "</h1><p>" + Store.time(e.beginTime) + " "
                    + e.location + "</p><p>" + e.desc + "</p></body></html>";
            s.files.put(path, new Store.StoredFile("text/html; charset=utf-8",
                    html.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        }
        return path;
    }

    /** The accounts of a comma-separated uid list; an empty list or an unknown uid is refused. */
    static List<String> uids(Store s, String list) throws ApiError {
        List<String> out = new ArrayList<String>();
        for (String one : list.split(",")) {
            if (!one.trim().isEmpty()) {
                out.add(AccountApi.user(s, one.trim()).uid);
            }
        }
        if (out.isEmpty()) {
            throw new ApiError(-4, "参数无效!");
        }
        return out;
    }

    static Group group(Store s, String id) throws ApiError {
        Group g = s.groups.get(id);
        if (g == null || g.dismissed) {
            throw new ApiError(-1409, "群组不存在");
        }
        return g;
    }

    static boolean member(Group g, String uid) {
        return g != null && g.members.containsKey(uid);
    }

    /** As the app reads a group role: 2 the owner, 1 a manager, 0 a member, 3 a visitor. */
    static int role(Group g, String uid) {
        return GroupApi.role(g, uid);
    }

    /** 0 to come, 1 under way (from the start for a day), 2 over. */
    static int status(Event e) {
        long now = System.currentTimeMillis();
        return now < e.beginTime ? 0 : now < e.beginTime + 24L * 3600 * 1000 ? 1 : 2;
    }

    static Map<String, Object> activity(Event e, User me) {
        List<Object> contacts = new ArrayList<Object>(e.contacts);
        return Json.obj("act_id", e.id, "group_id", e.groupId, "create_uid", e.createUid,
                "create_time", Store.time(e.createTime), "begin_time", Store.time(e.beginTime),
                "location", e.location, "replace_name", e.name, "replace_desc", e.desc,
                "cost_female", e.costFemale, "cost_male", e.costMale, "apply_num", e.applicants.size(),
                "limit_type", e.limitType, "avatar", e.avatar, "map", e.map, "act_status", status(e),
                "lat", e.lat, "lng", e.lng, "is_appl", me != null && e.applicants.containsKey(me.uid),
                "contact_way", contacts);
    }

    static Map<String, Object> group(Group g, Event e, User me) {
        return Json.obj("group_id", g.gid, "hx_id", g.hxId, "avatar", g.avatar, "nickname", g.nickname,
                "introduce", "", "lat", e.lat, "lng", e.lng, "address", e.location, "owner", g.owner,
                "number", g.members.size(), "check", g.check, "status", 1, "level", 1,
                "create_time", "", "replace_nickname", g.nickname, "replace_introduce", "",
                "role", role(g, me.uid));
    }

    static Map<String, Object> person(Store s, Group g, User u, String invFrom, User me) {
        return Json.obj("uid", u.uid, "avatar", u.avatar, "nickname", u.nickname, "is_auth", u.isAuth,
                "role", role(g, u.uid), "birthday", u.birthday, "level", u.level, "sex", u.sex,
                "inv_from", invFrom, "phone", u.phone,
                "distance", Math.round(Store.distance(me.lat, me.lng, u.lat, u.lng)));
    }

    /** Newest first, PAGE a page, those older than the act id given (none: the newest). */
    static Map<String, Object> page(Store s, List<Event> events, String olderThan) {
        long before = id(olderThan);
        List<Object> list = new ArrayList<Object>();
        for (int i = events.size() - 1; i >= 0 && list.size() < PAGE; i--) {
            Event e = events.get(i);
            if (before > 0 && id(e.id) >= before) {
                continue;
            }
            Group g = s.groups.get(e.groupId);
            User author = s.user(e.createUid);
            list.add(Json.obj("create_uid", e.createUid, "act_id", e.id, "author", author.isAuth,
                    "avatar", e.avatar, "begin_time", Store.time(e.beginTime), "location", e.location,
                    "group_avatar", g.avatar, "group_name", g.nickname, "replace_name", e.name,
                    "count", e.applicants.size()));
        }
        return Json.obj("count", events.size(), "list", list);
    }

    /** begin_time as the app sends it: epoch milliseconds (or seconds). */
    static long millis(String text) throws ApiError {
        long v = id(text);
        if (v <= 0) {
            throw new ApiError(-1402, "请设置活动时间");
        }
        return v < 100000000000L ? v * 1000 : v;
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static long id(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
