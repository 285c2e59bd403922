// Stand-in for the app's HTTP API server, which cannot be had (replacement backend).
package com.belrevex.moca.stubserver;

import com.belrevex.moca.stubserver.Call.ApiError;
import com.belrevex.moca.stubserver.Store.Greeting;
import com.belrevex.moca.stubserver.Store.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Part of the replacement backend (stands in for the app's server): the chat side of the API.
 * Greetings (api/ChatMessageRestImpl): sayhi/add stores one from uid to to_uid (type 0 hello,
 * 1 video-auth invitation; a repeat of the same kind replaces the older); sayhi/list gives the
 * greetings to uid, newest first, paged by start/number, with the sender's profile; sayhi/del
 * removes one (uid = sender, to_uid = receiver, type), sayhi/delall all those to to_uid;
 * sayhi/IsSayHi with is_reply=1 marks one answered (uid = sender, to_uid = receiver). The group
 * chat screen's focus/upgrouprole gives the user's role in the group and its owner.
 */
final class ChatApi {

    private ChatApi() {
    }

    static void register(final BackendServer server) {
        final Store s = server.store();

        server.route("moca/sayhi/add", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User from = AccountApi.user(s, c.first("uid", "login_uid"));
                User to = AccountApi.user(s, c.need("to_uid"));
                if (from.uid.equals(to.uid)) {
                    throw new ApiError(-4, "a greeting to oneself");
                }
                if (s.blocked(to.uid, from.uid)) {
                    throw new ApiError(-1, "blocked");
                }
                int type = c.integer("type", 0);
                remove(s, from.uid, to.uid, type);
                Greeting g = new Greeting();
                g.uid = from.uid;
                g.toUid = to.uid;
                g.type = type;
                g.time = System.currentTimeMillis();
                s.greetings.add(g);
                return "";
            }
        });

        server.route("moca/sayhi/list", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.first("uid", "login_uid"));
                int start = Math.max(0, c.integer("start", 0));
                int number = c.integer("number", 20);
                List<Object> page = new ArrayList<Object>();
                int index = 0;
                for (int i = s.greetings.size() - 1; i >= 0; i--) {
                    Greeting g = s.greetings.get(i);
                    if (!g.toUid.equals(me.uid)) {
                        continue;
                    }
                    if (index++ < start || page.size() >= number) {
                        continue;
                    }
                    User from = s.user(g.uid);
                    page.add(Json.obj(
                            "uid", from.uid,
                            "hx_id", from.hxId,
                            "to_uid", me.uid,
                            "is_read", g.read ? 1 : 0,
                            "create_time", Store.time(g.time),
                            "sex", from.sex,
                            "avatar", from.avatar,
                            "nickname", from.nickname,
                            "is_auth", from.isAuth,
                            "level", from.level,
                            "type", g.type));
                    g.read = true;
                }
                return page;
            }
        });

        server.route("moca/sayhi/del", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                if (!remove(s, c.need("uid"), c.need("to_uid"), c.integer("type", 0))) {
                    throw new ApiError(-1, "no such greeting");
                }
                return "";
            }
        });

        server.route("moca/sayhi/delall", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                String to = c.need("to_uid");
                for (Iterator<Greeting> it = s.greetings.iterator(); it.hasNext();) {
                    if (it.next().toUid.equals(to)) {
                        it.remove();
                    }
                }
                return "";
            }
        });

        server.route("moca/sayhi/IsSayHi", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                String from = c.need("uid");
                String to = c.need("to_uid");
                boolean found = false;
                for (Greeting g : s.greetings) {
                    if (g.uid.equals(from) && g.toUid.equals(to)) {
                        g.replied = g.replied || "1".equals(c.str("is_reply"));
                        found = true;
                    }
                }
                if (!found) {
                    throw new ApiError(-1, "no such greeting");
                }
                return "";
            }
        });

        // the group chat screen asks the user's role in the group (2 owner, 1 manager, 0 member, 3 none)
        server.route("group/focus/upgrouprole", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.need("uid"));
                Store.Group g = GroupApi.group(s, c.need("group_id"));
                User owner = s.user(g.owner);
                return Json.obj("role", GroupApi.role(g, me.uid), "name", g.nickname, "act", "",
                        "owner", Json.obj("uid", owner.uid, "avatar", owner.avatar, "nickname", owner.nickname,
                                "is_auth", owner.isAuth, "fav", s.follows(me.uid, owner.uid) ? 1 : 0,
                                "level", owner.level));
            }
        });

        server.route("moca/sayhi/ignore", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.first("uid", "login_uid"));
                for (Greeting g : s.greetings) {
                    if (g.toUid.equals(me.uid)) {
                        g.read = true;
                    }
                }
                return "";
            }
        });
    }

    private static boolean remove(Store s, String from, String to, int type) {
        boolean removed = false;
        for (Iterator<Greeting> it = s.greetings.iterator(); it.hasNext();) {
            Greeting g = it.next();
            if (g.uid.equals(from) && g.toUid.equals(to) && g.type == type) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }
}
