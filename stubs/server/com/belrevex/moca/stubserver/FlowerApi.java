// Stand-in for the app's HTTP API server, which cannot be had (replacement backend).
package com.belrevex.moca.stubserver;

import com.belrevex.moca.stubserver.Call.ApiError;
import com.belrevex.moca.stubserver.Store.Gift;
import com.belrevex.moca.stubserver.Store.User;

import org.json.JSONException;
import org.json.JSONObject;


import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement backend (stands in for the app's server): flowers. A flower costs
 * Store.FLOWER_RMB of the giver's rmb; the receiver earns one point a flower when he replies.
 * Message/Index (a chat) and group/Chat/SendFlowers (a group; to_uid or else the group's owner)
 * take num flowers of kind type (0 normal, 1 lucky) and answer, also at the envelope's top level
 * (the app reads the raw body), the giver's rmb left as "num" and the gift's id as "msgid"; the
 * "rsa_key" that the receiving app checks is signed with the real server's private key, which
 * this stand-in does not have, so it goes out empty. Message/Replay gives uid the points of the
 * chat flowers to_uid gave him; Message/FlowerStatus tells which gifts were replied to.
 * Moment/AddComment (PostApi stores the comment) with num > 0 is a flower on the post: it is paid,
 * and its receiver is told over chat as the server's dynamic notice ({"uid":"dynamic",...});
 * a comment answering (cid) a flower comment to its writer earns him the points. Every comment's
 * answer carries the writer's own rmb and points, which the app stores. The server's chat notices
 * go out through its own chat account (ChatRelay).
 */
final class FlowerApi {

    private FlowerApi() {
    }

    static void register(final BackendServer server) {
        final Store s = server.store();

        server.route("moca/Message/Index", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User from = AccountApi.user(s, c.first("uid", "login_uid"));
                User to = AccountApi.user(s, c.need("to_uid"));
                return give(s, from, to, "", c);
            }
        });

        server.route("group/Chat/SendFlowers", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User from = AccountApi.user(s, c.first("uid", "login_uid"));
                Store.Group g = s.groups.get(c.need("group_id"));
                if (g == null || g.dismissed) {
                    throw new ApiError(-1, "no such group");
                }
                if (!g.members.containsKey(from.uid)) {
                    throw new ApiError(-1, "not a member");
                }
                String toUid = c.str("to_uid");
                User to = AccountApi.user(s, toUid.isEmpty() || "null".equals(toUid) ? g.owner : toUid);
                return give(s, from, to, g.gid, c);
            }
        });

        server.route("moca/Message/Replay", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.first("uid", "login_uid"));
                String giver = c.need("to_uid");
                long points = 0;
                for (Gift g : s.gifts) {
                    if (!g.replied && g.did.isEmpty() && g.groupId.isEmpty()
                            && g.from.equals(giver) && g.to.equals(me.uid)) {
                        g.replied = true;
                        points += g.count;
                    }
                }
                me.integral += points;
                return Json.obj("rmb", me.rmb, "integral", me.integral, "integral_single", points);
            }
        });

        server.route("moca/Message/FlowerStatus", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                String ids = c.str("cids").replace("[", "").replace("]", "");
                List<Object> list = new ArrayList<Object>();
                for (String id : ids.split(",")) {
                    for (Gift g : s.gifts) {
                        if (g.id.equals(id.trim())) {
                            list.add(Json.obj("id", g.id, "status", g.replied ? 1 : 0));
                        }
                    }
                }
                return list;
            }
        });

        // PostApi stores the comment; flowers and points are settled around it
        final BackendServer.Handler comment = server.handler("moca/Moment/AddComment");
        server.route("moca/Moment/AddComment", new BackendServer.Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.first("uid", "login_uid"));
                Store.Post p = s.posts.get(c.need("did"));
                if (p == null) {
                    return comment.handle(c);
                }
                int num = Math.max(0, c.integer("num", 0));
                User to = s.user(c.str("to_uid").isEmpty() ? p.uid : c.str("to_uid"));
                if (num > 0) {
                    if (to == null || to.uid.equals(me.uid)) {
                        throw new ApiError(-4, "no receiver");
                    }
                    pay(me, num);
                }
                Map<String, Object> answer = (Map<String, Object>) comment.handle(c);
                long points = 0;
                List<Object> taken = new ArrayList<Object>();
                if (num > 0) {
                    Gift g = gift(s, me, to, "", num, c.integer("type", 0));
                    g.did = p.did;
                    g.commentId = String.valueOf(answer.get("id"));
                    tell(s, to, Json.write(Json.obj("uid", "dynamic", "is_notice", true, "type", 0, "num", 1,
                            "key", "flower_" + g.id + "_" + s.token(4), "date", String.valueOf(g.time),
                            "dynamic", Json.obj("operation_type", 2, "uid", me.uid, "avatar", me.avatar,
                                    "did", p.did, "type", p.type, "flower", Json.obj(
                                            "cid", Integer.parseInt(g.commentId), "nickname", me.nickname,
                                            "num", num)))));
                } else {
                    for (Gift g : s.gifts) {
                        if (!g.replied && g.commentId.equals(c.str("cid")) && g.to.equals(me.uid)) {
                            g.replied = true;
                            points += g.count;
                            taken.add(g.commentId);
                        }
                    }
                    me.integral += points;
                    answer.put("flower_id", Json.write(taken));
                }
                answer.put("integral", me.integral);
                // a flower's answer gives the giver's points, a reply's the points it earned
                answer.put("integral_num", num > 0 ? me.integral : points);
                answer.put("integral_single", points);
                // flower answers count flowers left, the others rmb (the app reads them so)
                answer.put("num", me.rmb);
                answer.put("flower_num", num > 0 ? me.rmb / Store.FLOWER_RMB : me.rmb);
                return answer;
            }
        });
    }

    private static void pay(User from, int num) throws ApiError {
        if (num < 1) {
            throw new ApiError(-4, "no flowers");
        }
        if (from.rmb < (long) num * Store.FLOWER_RMB) {
            throw new ApiError(-3, "not enough flowers");
        }
        from.rmb -= (long) num * Store.FLOWER_RMB;
    }

    private static Gift gift(Store s, User from, User to, String groupId, int num, int type) {
        Gift g = s.gave(from.uid, to.uid, num);
        g.groupId = groupId;
        g.type = type == 1 ? 1 : 0;
        return g;
    }

    /** Chat or group flowers: paid, kept, answered with the giver's rmb left and the gift's id. */
    private static Object give(Store s, User from, User to, String groupId, Call c) throws ApiError {
        if (from.uid.equals(to.uid)) {
            throw new ApiError(-4, "flowers to oneself");
        }
        if (s.blocked(to.uid, from.uid)) {
            throw new ApiError(-1, "blocked");
        }
        int num = c.integer("num", 0);
        pay(from, num);
        Gift g = gift(s, from, to, groupId, num, c.integer("type", 0));
        Map<String, Object> m = Json.obj(
                "num", from.rmb,
                "msgid", g.id,
                "rsa_key", "",
                "is_force_gift", 0,
                "draw_flower", 0,
                "win_alert_info", "",
                "win_hx_info", "",
                "to_uid", to.uid,
                "to_nickname", to.nickname);
        return new BackendServer.TopLevel(m, m);
    }

    // ---- the server's chat notices ----

    /** Sends the body to the user's chat account from the server's own account (ChatRelay). */
    static void tell(Store s, User to, String body) {
        if (s.relay != null) {
            try {
                s.relay.send(to, new JSONObject(body));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
