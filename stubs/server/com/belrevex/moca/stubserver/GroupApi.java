// Stand-in for the app's HTTP API server, which cannot be had (replacement backend).
package com.belrevex.moca.stubserver;

import com.belrevex.moca.stubserver.Call.ApiError;
import com.belrevex.moca.stubserver.Store.Group;
import com.belrevex.moca.stubserver.Store.GroupApplication;
import com.belrevex.moca.stubserver.Store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement backend (stands in for the app's server): groups. Request keys and reply
 * fields follow api/GroupServiceImpl (whose method names do not say what the calls do; the paths
 * do) and api/RelationRepository (a user's groups).
 *
 * Roles: 2 owner, 1 manager, 0 member, 3 anyone else. Join policy ("check"): 0 an application
 * waits for the owner or a manager, 1 anyone joins at once, 2 nobody may join. A user owns one
 * group at most. A dismissed group answers -64 to whoever asks for it.
 */
final class GroupApi {

    static final int NO_SUCH_GROUP = -64;
    static final int NOT_ALLOWED = -65;
    static final int ALREADY_OWNER = -66;
    static final int GROUP_FULL = -67;
    static final int CLOSED = -68;
    static final int ALREADY_MEMBER = -69;
    static final int BAD_FIELD = -70;

    private static final int PAGE = 20;

    private GroupApi() {
    }

    static Group group(Store s, String gid) throws ApiError {
        Group g = gid == null ? null : s.groups.get(gid);
        if (g == null || g.dismissed) {
            throw new ApiError(NO_SUCH_GROUP, "the group has been dismissed");
        }
        return g;
    }

    static int role(Group g, String uid) {
        Integer r = g.members.get(uid);
        return r == null ? 3 : r;
    }

    /** The live group uid owns, or null. */
    static Group ownedBy(Store s, String uid) {
        for (Group g : s.groups.values()) {
            if (!g.dismissed && g.owner.equals(uid)) {
                return g;
            }
        }
        return null;
    }

    private static Group managed(Store s, String gid, String uid) throws ApiError {
        Group g = group(s, gid);
        int r = role(g, uid);
        if (r != 2 && r != 1) {
            throw new ApiError(NOT_ALLOWED, "only the owner or a manager may do this");
        }
        return g;
    }

    private static Group owned(Store s, String gid, String uid) throws ApiError {
        Group g = group(s, gid);
        if (role(g, uid) != 2) {
            throw new ApiError(NOT_ALLOWED, "only the owner may do this");
        }
        return g;
    }

    static void join(Store s, Group g, String uid) throws ApiError {
        if (g.members.size() >= g.maxMembers) {
            throw new ApiError(GROUP_FULL, "the group is full");
        }
        g.members.put(uid, 0);
        for (GroupApplication a : s.groupApplications) {
            if (a.gid.equals(g.gid) && a.uid.equals(uid)) {
                a.status = 1;
            }
        }
    }

    static void register(final BackendServer server) {
        final Store s = server.store();

        // the groups a user follows, newest follow first; focustime (ms) pages on from an older one
        server.route("group/Focus/List", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                String uid = c.first("uid", "login_uid");
                long before = c.str("focustime").isEmpty() ? Long.MAX_VALUE : Long.parseLong(c.str("focustime"));
                int limit = c.integer("limit", PAGE);
                List<Group> followed = new ArrayList<Group>();
                for (Group g : s.groups.values()) {
                    Long at = g.fans.get(uid);
                    if (!g.dismissed && at != null) {
                        followed.add(g);
                    }
                }
                Collections.sort(followed, (a, b) -> Long.compare(b.fans.get(uid), a.fans.get(uid)));
                List<Object> list = new ArrayList<Object>();
                for (Group g : followed) {
                    if (g.fans.get(uid) < before && list.size() < limit) {
                        list.add(Json.obj("group_id", g.gid, "avatar", g.avatar, "nickname", g.nickname,
                                "role", role(g, uid), "focustime", g.fans.get(uid)));
                    }
                }
                return Json.obj("focus_count", String.valueOf(followed.size()), "focus_list", list);
            }
        });

        server.route("group/Chat/CheckCreateGroup", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = AccountApi.user(s, c.need("uid"));
                if (ownedBy(s, u.uid) != null) {
                    throw new ApiError(ALREADY_OWNER, "one group per user");
                }
                return Json.obj("uid", u.uid, "can_create", 1);
            }
        });

        server.route("group/Chat/Create", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = AccountApi.user(s, c.need("uid"));
                if (ownedBy(s, u.uid) != null) {
                    throw new ApiError(ALREADY_OWNER, "one group per user");
                }
                String name = c.str("nickname").trim();
                String intro = c.str("introduce").trim();
                String address = c.str("address").trim();
                if (name.isEmpty() || intro.isEmpty() || address.isEmpty()) {
                    throw new ApiError(BAD_FIELD, "name, introduction and address are needed");
                }
                Group g = s.newGroup(u.uid);
                g.nickname = name;
                g.introduce = intro;
                g.address = address;
                g.lat = c.dbl("lat", 0);
                g.lng = c.dbl("lng", 0);
                g.check = Math.max(0, Math.min(2, c.integer("ckeck", 0)));
                g.avatar = u.avatar;
                return Json.obj("groupid", g.gid, "hx_id", g.hxId);
            }
        });

        server.route("group/Chat/GroupInfo", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                Group g = group(s, c.need("group_id"));
                User me = AccountApi.user(s, c.need("uid"));
                int role = role(g, me.uid);
                if (role == 3) {
                    g.visits.put(me.uid, System.currentTimeMillis());
                }
                String inviter = c.str("invite_uid");
                boolean invited = !inviter.isEmpty() && role(g, inviter) != 3 && invitation(s, g, me.uid) != null;
                User owner = s.user(g.owner);
                List<Object> members = new ArrayList<Object>();
                for (String uid : g.members.keySet()) {
                    User m = s.user(uid);
                    if (m != null) {
                        members.add(member(g, m, me));
                    }
                }
                int joined = 0;
                for (Group other : s.groups.values()) {
                    if (!other.dismissed && other.members.containsKey(me.uid)) {
                        joined++;
                    }
                }
                return Json.obj(
                        "verify_join", invited ? 1 : 0,
                        "count", g.members.size(),
                        "distance", me.hasPosition() && (g.lat != 0 || g.lng != 0)
                                ? Math.round(Store.distance(me.lat, me.lng, g.lat, g.lng)) : 0,
                        "role", role,
                        "focus", g.fans.containsKey(me.uid) ? 1 : 0,
                        "join_group_count", joined,
                        "max_group_count", 10,
                        "notice", g.muted.contains(me.uid) ? 0 : 1,
                        "group_act_count", 0,
                        "group_act", role == 2 ? 1 : 0,
                        "group_info", info(g, role),
                        "owner", owner == null ? Json.obj() : member(g, owner, me),
                        "members", members,
                        "activity", Json.obj("avatar", null, "act_name", null, "apply_num", 0),
                        "visit_count", g.visits.size(),
                        "fan_count", g.fans.size(),
                        "avatar_size", Json.obj("width", 0, "height", 0));
            }
        });

        // a tap on an encounter bubble: check 1 (a member, or one who joins now since anyone may)
        // opens the group's chat; otherwise the join policy's check sends the app to the group page
        server.route("group/Chat/IntoGroup", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.need("uid"));
                Group g = group(s, c.need("group_id"));
                if (g.check == 1 && role(g, me.uid) == 3) {
                    join(s, g, me.uid);
                }
                int role = role(g, me.uid);
                return Collections.singletonList(Json.obj("check", role == 3 ? g.check : 1, "role", role,
                        "hxID", g.hxId, "group_id", g.gid, "group_avatar", g.avatar));
            }
        });

        server.route("group/Chat/MemberList", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                Group g = group(s, c.need("group_id"));
                User me = AccountApi.user(s, c.need("uid"));
                double lat = c.dbl("lat", 0);
                double lng = c.dbl("lng", 0);
                List<Object> list = new ArrayList<Object>();
                for (Map.Entry<String, Integer> e : g.members.entrySet()) {
                    User m = s.user(e.getKey());
                    if (m == null) {
                        continue;
                    }
                    String distance = "";
                    if ((lat != 0 || lng != 0) && m.hasPosition()) {
                        distance = Store.distanceText(Store.distance(lat, lng, m.lat, m.lng));
                    }
                    Map<String, Object> row = member(g, m, me);
                    row.put("member_uid", m.uid);
                    row.put("distance", distance);
                    row.put("login_time", Store.time(Math.max(m.lastLogin, m.regTime)));
                    row.put("hx_id", m.hxId);
                    list.add(row);
                }
                return list;
            }
        });

        BackendServer.Handler follow = new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.need("uid"));
                Group g = group(s, c.need("group_id"));
                if (c.path.toLowerCase(java.util.Locale.ROOT).endsWith("add")) {
                    g.fans.put(me.uid, System.currentTimeMillis());
                } else {
                    g.fans.remove(me.uid);
                }
                return Json.obj("fav", g.fans.containsKey(me.uid) ? 1 : 0, "fan_count", g.fans.size());
            }
        };
        server.route("group/focus/add", follow);
        server.route("group/focus/del", follow);

        server.route("group/Chat/Apply", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.need("uid"));
                Group g = group(s, c.need("group_id"));
                if (role(g, me.uid) != 3) {
                    throw new ApiError(ALREADY_MEMBER, "already in the group");
                }
                if (g.members.size() >= g.maxMembers) {
                    throw new ApiError(GROUP_FULL, "the group is full");
                }
                String inviter = c.str("invite_uid");
                if (!inviter.isEmpty() && role(g, inviter) != 3 && invitation(s, g, me.uid) != null) {
                    join(s, g, me.uid);
                    return Json.obj("group_id", g.gid, "joined", 1);
                }
                if (g.check == 2) {
                    throw new ApiError(CLOSED, "the group takes no one");
                }
                if (g.check == 1) {
                    join(s, g, me.uid);
                    return Json.obj("group_id", g.gid, "joined", 1);
                }
                GroupApplication a = null;
                for (GroupApplication x : s.groupApplications) {
                    if (x.gid.equals(g.gid) && x.uid.equals(me.uid) && x.type == 1 && x.status == 0) {
                        a = x;
                    }
                }
                if (a == null) {
                    a = new GroupApplication();
                    a.id = s.nextId();
                    a.gid = g.gid;
                    a.uid = me.uid;
                    a.type = 1;
                    s.groupApplications.add(a);
                }
                a.content = c.str("content");
                a.time = System.currentTimeMillis();
                NoticeApi.announce(s, g, a);
                return Json.obj("group_id", g.gid, "joined", 0, "id", a.id);
            }
        });

        server.route("group/Chat/Invite", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.need("uid"));
                Group g = group(s, c.need("group_id"));
                if (role(g, me.uid) == 3) {
                    throw new ApiError(NOT_ALLOWED, "only members invite");
                }
                int n = 0;
                for (String uid : c.need("invite_uids").split(",")) {
                    User u = s.user(uid.trim());
                    if (u == null || role(g, u.uid) != 3 || invitation(s, g, u.uid) != null) {
                        continue;
                    }
                    GroupApplication a = new GroupApplication();
                    a.id = s.nextId();
                    a.gid = g.gid;
                    a.uid = u.uid;
                    a.inviteUid = me.uid;
                    a.type = 2;
                    a.time = System.currentTimeMillis();
                    s.groupApplications.add(a);
                    NoticeApi.announce(s, g, a);
                    n++;
                }
                return Json.obj("group_id", g.gid, "invited", n);
            }
        });

        server.route("group/Message/GroupSystemMsgList", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.need("login_uid"));
                Group g = managed(s, c.need("group_id"), me.uid);
                String lastId = c.str("last_id");
                List<Object> list = new ArrayList<Object>();
                boolean past = lastId.isEmpty();
                boolean more = false;
                for (int i = s.groupApplications.size() - 1; i >= 0; i--) {
                    GroupApplication a = s.groupApplications.get(i);
                    if (!a.gid.equals(g.gid) || a.type != 1) {
                        continue;
                    }
                    if (!past) {
                        past = a.id.equals(lastId);
                        continue;
                    }
                    if (list.size() == PAGE) {
                        more = true;
                        break;
                    }
                    User u = s.user(a.uid);
                    list.add(Json.obj("id", a.id, "type", a.type, "status", a.status,
                            "content", a.content, "create_time", Store.time(a.time),
                            "canAgree", a.status == 0 && role(g, a.uid) == 3 ? 1 : 0,
                            "user", u == null ? Json.obj() : Json.obj("uid", u.uid,
                                    "birthday", u.birthday, "sex", String.valueOf(u.sex),
                                    "level", u.level, "avatar", u.avatar, "nickname", u.nickname)));
                }
                return Json.obj("list", list, "isLoad", more ? 1 : 0);
            }
        });

        server.route("group/Chat/AgreeApply", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                // the app sends only the application's id (and its type): who agrees is not said
                GroupApplication a = application(s, c.need("id"));
                Group g = group(s, a.gid);
                if (role(g, a.uid) == 3) {
                    join(s, g, a.uid);
                }
                a.status = 1;
                return Json.obj("id", a.id, "group_id", g.gid, "count", g.members.size());
            }
        });

        server.route("group/Message/Del", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.need("uid"));
                GroupApplication a = application(s, c.need("id"));
                Group g = s.groups.get(a.gid);
                if (!a.uid.equals(me.uid) && (g == null || role(g, me.uid) == 3 || role(g, me.uid) == 0)) {
                    throw new ApiError(NOT_ALLOWED, "not yours to delete");
                }
                s.groupApplications.remove(a);
                return Json.obj("id", a.id);
            }
        });

        server.route("group/Message/DelMyGroupSystemMsg", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.need("login_uid"));
                Group g = managed(s, c.need("group_id"), me.uid);
                int n = 0;
                for (Iterator<GroupApplication> it = s.groupApplications.iterator(); it.hasNext();) {
                    GroupApplication a = it.next();
                    if (a.gid.equals(g.gid) && a.type == 1) {
                        it.remove();
                        n++;
                    }
                }
                return Json.obj("group_id", g.gid, "deleted", n);
            }
        });

        server.route("group/Chat/Notice", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.need("uid"));
                Group g = group(s, c.need("group_id"));
                if (role(g, me.uid) == 3) {
                    throw new ApiError(NOT_ALLOWED, "not a member");
                }
                g.muted.remove(me.uid);
                // type 0 switches the group's notifications off, any other on
                if ("0".equals(c.need("type"))) {
                    g.muted.add(me.uid);
                }
                return Json.obj("group_id", g.gid, "notice", g.muted.contains(me.uid) ? 0 : 1);
            }
        });

        server.route("group/Chat/Check", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.need("uid"));
                Group g = managed(s, c.need("group_id"), me.uid);
                int type = c.integer("type", -1);
                if (type < 0 || type > 2) {
                    throw new ApiError(BAD_FIELD, "join policy is 0, 1 or 2");
                }
                g.check = type;
                return Json.obj("group_id", g.gid, "check", g.check);
            }
        });

        server.route("group/Chat/UpdateInfo", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.need("uid"));
                Group g = owned(s, c.need("group_id"), me.uid);
                if (c.params().containsKey("nickname") && c.str("nickname").trim().isEmpty()) {
                    throw new ApiError(BAD_FIELD, "the name cannot be empty");
                }
                if (c.has("nickname")) {
                    g.nickname = c.str("nickname").trim();
                }
                if (c.has("introduce")) {
                    g.introduce = c.str("introduce").trim();
                }
                if (c.has("address")) {
                    g.address = c.str("address").trim();
                }
                double lat = c.dbl("lat", 0);
                double lng = c.dbl("lng", 0);
                if (lat != 0 || lng != 0) {
                    g.lat = lat;
                    g.lng = lng;
                }
                return info(g, 2);
            }
        });

        server.route("group/Chat/Break", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.need("uid"));
                Group g = owned(s, c.need("group_id"), me.uid);
                g.dismissed = true;
                return Json.obj("group_id", g.gid);
            }
        });

        server.route("group/Chat/Quit", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.need("uid"));
                Group g = group(s, c.need("group_id"));
                int role = role(g, me.uid);
                if (role == 3) {
                    throw new ApiError(NOT_ALLOWED, "not a member");
                }
                if (role == 2) {
                    throw new ApiError(NOT_ALLOWED, "the owner dismisses the group instead");
                }
                g.members.remove(me.uid);
                g.muted.remove(me.uid);
                return Json.obj("group_id", g.gid, "count", g.members.size());
            }
        });

        server.route("group/Chat/OutGroup", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.need("admin_uid"));
                Group g = managed(s, c.need("group_id"), me.uid);
                int mine = role(g, me.uid);
                int n = 0;
                for (String uid : uids(c.need("uids"))) {
                    int r = role(g, uid);
                    // the owner removes managers and members, a manager members only
                    if (r == 3 || r >= mine) {
                        continue;
                    }
                    g.members.remove(uid);
                    g.muted.remove(uid);
                    n++;
                }
                return Json.obj("group_id", g.gid, "removed", n, "count", g.members.size());
            }
        });

        server.route("group/Chat/UpdateAdmin", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.need("owner_uid"));
                Group g = owned(s, c.need("group_id"), me.uid);
                Object data = Json.parse(c.need("update_data"));
                if (!(data instanceof List)) {
                    throw new ApiError(BAD_FIELD, "update_data is a list");
                }
                for (Object o : (List<?>) data) {
                    if (!(o instanceof Map)) {
                        continue;
                    }
                    Map<?, ?> m = (Map<?, ?>) o;
                    String uid = String.valueOf(m.get("uid"));
                    int r = role(g, uid);
                    if (r == 0 || r == 1) {
                        g.members.put(uid, "1".equals(String.valueOf(m.get("role"))) ? 1 : 0);
                    }
                }
                return Json.obj("group_id", g.gid);
            }
        });

        // a user's groups: the lists the relation handlers leave empty are filled here
        wrapWithGroups(server, s, "moca/Focus/FriendList", true);
        wrapWithGroups(server, s, "moca/Focus/FriendListNew", false);
    }

    private static void wrapWithGroups(BackendServer server, final Store s, String path, final boolean applied) {
        final BackendServer.Handler inner = server.handler(path);
        server.route(path, new BackendServer.Handler() {
            @Override
            @SuppressWarnings("unchecked")
            public Object handle(Call c) throws ApiError {
                Object reply = inner == null ? Json.obj() : inner.handle(c);
                String uid = c.first("uid", "login_uid");
                if (!(reply instanceof Map) || s.user(uid) == null) {
                    return reply;
                }
                List<Object> created = new ArrayList<Object>();
                List<Object> joinedList = new ArrayList<Object>();
                List<Object> appliedList = new ArrayList<Object>();
                for (Group g : s.groups.values()) {
                    if (g.dismissed) {
                        continue;
                    }
                    int role = role(g, uid);
                    Map<String, Object> row = Json.obj("group_id", g.gid, "nickname", g.nickname,
                            "avatar", g.avatar, "create_time", Store.time(g.createTime));
                    if (role == 2) {
                        row.put("status", 1);
                        created.add(row);
                    } else if (role != 3) {
                        joinedList.add(row);
                    } else {
                        for (GroupApplication a : s.groupApplications) {
                            if (a.gid.equals(g.gid) && a.uid.equals(uid) && a.type == 1 && a.status == 0) {
                                appliedList.add(row);
                                break;
                            }
                        }
                    }
                }
                Map<String, Object> m = (Map<String, Object>) reply;
                m.put("my_create", created);
                m.put("my_join", joinedList);
                if (applied) {
                    m.put("my_apply", appliedList);
                    m.put("createGroupError", ownedBy(s, uid) != null ? "one group per user" : "");
                }
                return m;
            }
        });
    }

    private static GroupApplication application(Store s, String id) throws ApiError {
        for (GroupApplication a : s.groupApplications) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        throw new ApiError(BAD_FIELD, "no such application");
    }

    /** An open invitation of uid to g, or null. */
    private static GroupApplication invitation(Store s, Group g, String uid) {
        for (GroupApplication a : s.groupApplications) {
            if (a.gid.equals(g.gid) && a.uid.equals(uid) && a.type == 2 && a.status == 0) {
                return a;
            }
        }
        return null;
    }

    /** "uids" as the app sends them: a JSON array of ids. */
    private static List<String> uids(String json) throws ApiError {
        Object v = Json.parse(json);
        if (!(v instanceof List)) {
            throw new ApiError(BAD_FIELD, "uids is a list");
        }
        List<String> out = new ArrayList<String>();
        for (Object o : (List<?>) v) {
            out.add(String.valueOf(o));
        }
        return out;
    }

    static Map<String, Object> info(Group g, int role) {
        return Json.obj("group_id", g.gid, "hx_id", g.hxId, "avatar", g.avatar,
                "nickname", g.nickname, "introduce", g.introduce,
                "lat", String.valueOf(g.lat), "lng", String.valueOf(g.lng), "address", g.address,
                "owner", g.owner, "number", g.maxMembers, "check", g.check, "status", 1,
                "level", 1, "isAtt", false, "create_time", Store.time(g.createTime),
                "replace_nickname", g.nickname, "replace_introduce", g.introduce, "role", role);
    }

    private static Map<String, Object> member(Group g, User m, User viewer) {
        long distance = 0;
        if (viewer != null && viewer.hasPosition() && m.hasPosition()) {
            distance = Math.round(Store.distance(viewer.lat, viewer.lng, m.lat, m.lng));
        }
        return Json.obj("uid", m.uid, "avatar", m.avatar, "nickname", m.nickname,
                "is_auth", m.isAuth, "role", role(g, m.uid), "birthday", m.birthday,
                "level", m.level, "sex", m.sex, "inv_from", 0, "phone", "",
                "distance", distance, "last_dynamic", "");
    }
}
