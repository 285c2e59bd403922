// Stand-in for the app's HTTP API server, which cannot be had (replacement backend).
package com.belrevex.moca.stubserver;

import com.belrevex.moca.stubserver.Call.ApiError;
import com.belrevex.moca.stubserver.Store.User;

/**
 * Part of the replacement backend (stands in for the app's server): the actions of a user's
 * profile page that SocialApi does not serve. Request keys follow api/ChatMessageRestImpl.
 *
 * sayhi/add records a greeting (type 0 plain, 1 video invite); a user who blocked the sender
 * refuses it (-1), as Focus/Add refuses a follow. System/AddPlay counts a play of a video by its
 * file name ("md5", as VideoPlayActivity names it).
 */
final class ProfileApi {

    private ProfileApi() {
    }

    static void register(final BackendServer server) {
        final Store s = server.store();

        server.route("moca/sayhi/add", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.first("uid", "login_uid"));
                User other = AccountApi.user(s, c.need("to_uid"));
                if (me.uid.equals(other.uid)) {
                    throw new ApiError(-4, "cannot greet yourself");
                }
                if (s.blocked(other.uid, me.uid)) {
                    throw new ApiError(-1, "blocked by this user");
                }
                s.sayHis.add(Json.obj("uid", me.uid, "to_uid", other.uid, "type", c.integer("type", 0),
                        "time", Store.time(System.currentTimeMillis())));
                return Json.obj("count", s.sayHis.size());
            }
        });
    
        server.route("moca/System/AddPlay", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                String name = c.need("md5");
                Integer n = s.plays.get(name);
                s.plays.put(name, n == null ? 1 : n + 1);
                return Json.obj("md5", name, "play_num", s.plays.get(name));
            }
        });
    }
}
