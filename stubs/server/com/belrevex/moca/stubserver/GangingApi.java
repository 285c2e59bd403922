// Stand-in for the app's HTTP API server, which cannot be had (replacement backend).
package com.belrevex.moca.stubserver;

import com.belrevex.moca.stubserver.Call.ApiError;
import com.belrevex.moca.stubserver.Store.Ganging;
import com.belrevex.moca.stubserver.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement backend (stands in for the app's server): the encounters feed
 * ("全民偶遇"). Request keys and reply fields follow api/FriendRingApi (getGangGingListNew,
 * addGangGingNew) and model/paodao/GangingBean.
 *
 * Ganging/add stores a bubble of the user at the location it sends (and moves the user there
 * when it sends a position). Ganging/list answers the newest bubbles first, 20 a page: first_id
 * keeps those newer than it, did those older than it; sex is the screen's gender filter (0 women,
 * 1 men, 2 everyone); area_type carries the screen's user filter (3 video-verified users only,
 * 4 everyone). Bubbles of users the viewer blocked, or who blocked the viewer, are left out.
 */
final class GangingApi {
    static final int PAGE = 20;

    private GangingApi() {
    }

    static void register(final BackendServer server) {
        final Store s = server.store();

        server.route("moca/Ganging/list", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) {
                User me = s.user(c.first("uid", "login_uid"));
                long newerThan = id(c.str("first_id"));
                long olderThan = id(c.str("did"));
                int sex = c.integer("sex", 2);
                boolean verifiedOnly = c.integer("area_type", 4) == 3;
                List<Object> list = new ArrayList<Object>();
                for (int i = s.gangings.size() - 1; i >= 0 && list.size() < PAGE; i--) {
                    Ganging g = s.gangings.get(i);
                    long gid = id(g.id);
                    if (newerThan > 0 && gid <= newerThan || olderThan > 0 && gid >= olderThan) {
                        continue;
                    }
                    User u = s.user(g.uid);
                    if (u == null || u.banned) {
                        continue;
                    }
                    if (sex == 0 && u.sex == 1 || sex == 1 && u.sex != 1) {
                        continue;
                    }
                    if (verifiedOnly && u.isAuth != 1) {
                        continue;
                    }
                    if (me != null && (s.blocked(me.uid, u.uid) || s.blocked(u.uid, me.uid))) {
                        continue;
                    }
                    list.add(bean(s, g, u));
                }
                return list;
            }
        });
    }

    private static long id(String id) {
        try {
            return Long.parseLong(id);
        } catch (Exception e) {
            return 0;
        }
    }

    /** A bubble as GangingBean reads it; its chat group is the group its publisher owns, if any. */
    static Map<String, Object> bean(Store s, Ganging g, User u) {
        Store.Group own = GroupApi.ownedBy(s, u.uid);
        return Json.obj(
                "id", g.id,
                "uid", u.uid,
                "nickname", u.nickname,
                "sex", String.valueOf(u.sex),
                "avatar", u.avatar,
                "is_auth", u.isAuth,
                "location", g.location,
                "send_time", Store.time(g.time),
                "group_id", own == null ? "" : own.gid,
                "group_name", own == null ? "" : own.nickname,
                "group_count", own == null ? 0 : own.members.size(),
                "version", g.time);
    }
}
