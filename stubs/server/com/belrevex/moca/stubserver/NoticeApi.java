// Stand-in for the app's HTTP API server, which cannot be had (replacement backend).
package com.belrevex.moca.stubserver;

import com.belrevex.moca.stubserver.Call.ApiError;
import com.belrevex.moca.stubserver.Store.Group;
import com.belrevex.moca.stubserver.Store.GroupApplication;
import com.belrevex.moca.stubserver.Store.User;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement backend (stands in for the app's server): a user's group notices (the
 * Messages tab's "system messages" box, view/chat/NoticeMessageActivity), made from the group
 * applications of GroupApi: an application to a group the user owns or manages is an APPLY
 * notice (type 1), an invitation of the user an INVITE notice (type 6); status 0 waiting,
 * 1 agreed, 2 refused. Message/List pages them newest first (start, number), Message/DelAll
 * clears the user's list, Chat/Operate agrees (type 1) or refuses (0) an application, as its
 * group's owner or a manager (admin_id), Chat/InviteOperate accepts or refuses an invitation (uid
 * the invited user). Each new application or invitation is announced to whom it concerns by a
 * server chat message (ChatRelay) from the pseudo-sender "systemBox", which the app files as
 * that box's conversation row. register starts that chat account (ChatRelay), which also sends
 * group chat messages on to the members.
 */
final class NoticeApi {

    static final String SYSTEM_BOX = "systemBox";

    private NoticeApi() {
    }

    static void register(final BackendServer server) {
        final Store s = server.store();
        s.relay = new ChatRelay(s);
        s.relay.start();

        server.route("group/Message/List", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.need("uid"));
                int start = Math.max(0, c.integer("start", 0));
                int number = c.integer("number", 20);
                Long cleared = s.noticesClearedAt.get(me.uid);
                List<Object> all = new ArrayList<Object>();
                for (int i = s.groupApplications.size() - 1; i >= 0; i--) {
                    GroupApplication a = s.groupApplications.get(i);
                    Group g = s.groups.get(a.gid);
                    if (g == null || (cleared != null && a.time <= cleared)) {
                        continue;
                    }
                    int myRole = GroupApi.role(g, me.uid);
                    if (a.type == 1 && (myRole == 1 || myRole == 2)) {
                        all.add(notice(s, a, g, 1, s.user(a.uid), me));
                    } else if (a.type == 2 && a.uid.equals(me.uid)) {
                        all.add(notice(s, a, g, 6, s.user(a.inviteUid), me));
                    }
                }
                List<Object> page = all.subList(Math.min(start, all.size()), Math.min(start + number, all.size()));
                return Json.obj("count", all.size(), "message_list", new ArrayList<Object>(page));
            }
        });

        server.route("group/Message/DelAll", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.need("uid"));
                s.noticesClearedAt.put(me.uid, System.currentTimeMillis());
                return "";
            }
        });

        server.route("group/Chat/Operate", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                GroupApplication a = waiting(s, c.need("id"), 1);
                Group g = GroupApi.group(s, a.gid);
                int role = GroupApi.role(g, c.need("admin_id"));
                if (role != 1 && role != 2) {
                    throw new ApiError(GroupApi.NOT_ALLOWED, "only the owner or a manager decides");
                }
                decide(s, g, a, c.integer("type", 0) == 1);
                return Json.obj("id", a.id, "group_id", g.gid, "status", a.status);
            }
        });

        server.route("group/Chat/InviteOperate", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                GroupApplication a = waiting(s, c.need("id"), 2);
                if (!a.uid.equals(c.need("uid"))) {
                    throw new ApiError(GroupApi.NOT_ALLOWED, "not invited");
                }
                Group g = GroupApi.group(s, a.gid);
                decide(s, g, a, c.integer("type", 0) == 1);
                return Json.obj("id", a.id, "group_id", g.gid, "status", a.status);
            }
        });
    }

    /** Tells the owner and managers of g of a new application, or the invited user of an invitation. */
    static void announce(Store s, Group g, GroupApplication a) {
        User from = s.user(a.type == 1 ? a.uid : a.inviteUid);
        String name = from != null ? from.nickname : "";
        if (a.type == 2) {
            send(s, s.user(a.uid), String.format("%s邀请你加入群组%s", name, g.nickname));
            return;
        }
        for (Map.Entry<String, Integer> m : g.members.entrySet()) {
            if (m.getValue() == 1 || m.getValue() == 2) {
                send(s, s.user(m.getKey()), String.format("%s申请加入群组%s", name, g.nickname));
            }
        }
    }

    /** A server chat message from the system box, with the key the app checks for every message. */
    private static void send(Store s, User to, String text) {
        if (to == null || s.relay == null) {
            return;
        }
        String date = String.valueOf(System.currentTimeMillis());
        try {
            JSONObject body = new JSONObject();
            body.put("uid", SYSTEM_BOX);
            body.put("type", 0);
            body.put("content", text);
            body.put("name", "系统消息");
            body.put("date", date);
            // the key the app's ChatMediator checks: sender_receiver_cost_date and its salt
            body.put("key", Store.md5(SYSTEM_BOX + "_" + to.uid + "_0_" + date + "_KEY_SALT_PLACEHOLDER"));
            s.relay.send(to, body);
        } catch (Exception e) {
            System.err.println("notice to " + to.uid + " not sent: " + e);
        }
    }

    private static GroupApplication waiting(Store s, String id, int type) throws ApiError {
        for (GroupApplication a : s.groupApplications) {
            if (a.id.equals(id) && a.type == type) {
                if (a.status != 0) {
                    throw new ApiError(GroupApi.BAD_FIELD, "already decided");
                }
                return a;
            }
        }
        throw new ApiError(GroupApi.BAD_FIELD, "no such notice");
    }

    private static void decide(Store s, Group g, GroupApplication a, boolean agree) throws ApiError {
        if (agree) {
            if (GroupApi.role(g, a.uid) == 3) {
                GroupApi.join(s, g, a.uid);
            }
            a.status = 1;
        } else {
            a.status = 2;
        }
    }

    private static Map<String, Object> notice(Store s, GroupApplication a, Group g, int type, User user, User me) {
        return Json.obj("id", a.id, "is_read", 0, "type", type, "content", a.content, "status", a.status,
                "create_time", Store.time(a.time),
                "user", person(user),
                "to_user", Json.obj("uid", me.uid, "avatar", me.avatar, "nickname", me.nickname,
                        "is_auth", me.isAuth, "current_status", 0, "birthday", me.birthday, "sex", me.sex,
                        "current_role", GroupApi.role(g, me.uid)),
                "group", Json.obj("role", GroupApi.role(g, me.uid), "avatar", g.avatar, "nickname", g.nickname,
                        "group_id", g.gid, "status", g.dismissed ? 2 : 1),
                "act_user", person(user));
    }

    private static Map<String, Object> person(User u) {
        if (u == null) {
            return Json.obj("uid", "", "avatar", "", "nickname", "", "is_auth", 0, "level", 0, "sex", 0, "birthday", "");
        }
        return Json.obj("uid", u.uid, "avatar", u.avatar, "nickname", u.nickname, "is_auth", u.isAuth,
                "level", u.level, "sex", u.sex, "birthday", u.birthday);
    }
}
