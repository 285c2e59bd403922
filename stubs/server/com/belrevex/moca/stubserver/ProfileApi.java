// Stand-in for the app's HTTP API server, which cannot be had (replacement backend).
package com.belrevex.moca.stubserver;

import com.belrevex.moca.stubserver.Call.ApiError;
import com.belrevex.moca.stubserver.Store.User;

/**
 * Part of the replacement backend (stands in for the app's server): the actions of a user's
 * profile page that SocialApi does not serve. Request keys follow api/ChatMessageRestImpl.
 *
 * Greetings (sayhi/add) are ChatApi's. System/AddPlay counts a play of a video by its
 * file name ("md5", as VideoPlayActivity names it).
 *
 * Video authentication (api/AuthApiImpl): Auth/Add takes the recorded video (multipart) and puts
 * the request in review (status 2); Auth/Info answers the state as MocaAuthInfo reads it;
 * Auth/CancelAuth withdraws it. Store.review decides.
 */
final class ProfileApi {

    private ProfileApi() {
    }

    static void register(final BackendServer server) {
        final Store s = server.store();

    
        server.route("moca/System/AddPlay", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                String name = c.need("md5");
                Integer n = s.plays.get(name);
                s.plays.put(name, n == null ? 1 : n + 1);
                return Json.obj("md5", name, "play_num", s.plays.get(name));
            }
        });
    
        server.route("moca/Auth/Add", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = AccountApi.user(s, c.first("uid", "login_uid"));
                if (c.files().isEmpty() || c.files().get(0).bytes.length == 0) {
                    throw new ApiError(-5, "no file uploaded");
                }
                Call.Part p = c.files().get(0);
                // kept where the app looks for it (ImageUrlUtil.getDynamicVideoUrl(uid, name)):
                // dynamic/ab/cd/NAME.mp4 from md5(uid); "file_name" is the bare NAME
                String dir = Store.md5(u.uid);
                String name = Store.md5(u.uid + "/auth/" + System.nanoTime());
                String path = "dynamic/" + dir.substring(0, 2) + "/" + dir.substring(2, 4) + "/" + name + ".mp4";
                s.files.put(path, new Store.StoredFile("video/mp4", p.bytes));
                Store.AuthRequest a = new Store.AuthRequest();
                a.fileName = name;
                a.sendTime = System.currentTimeMillis();
                s.auths.put(u.uid, a);
                u.videoFile = name;
                return Json.obj("status", a.status, "file_name", a.fileName);
            }
        });

        server.route("moca/Auth/Info", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = AccountApi.user(s, c.first("uid", "login_uid"));
                Store.AuthRequest a = s.auths.get(u.uid);
                // "status" is the request's state (0 none, 1 passed, 2 in review, 3 rejected);
                // "is_auth" the video state in MocaAuthInfo's other scheme (2 passed, 3 in
                // review, 4 rejected), which the screen reads once the status says passed
                if (a == null) {
                    return Json.obj("status", u.isAuth == 1 ? 1 : 0, "is_auth", u.isAuth == 1 ? 2 : 0,
                            "file_name", "", "send_time", "", "operating_time", "");
                }
                return Json.obj("status", a.status, "is_auth", a.status + 1, "file_name", a.fileName,
                        "send_time", Store.time(a.sendTime),
                        "operating_time", a.operatingTime > 0 ? Store.time(a.operatingTime) : "");
            }
        });

        server.route("moca/Auth/CancelAuth", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = AccountApi.user(s, c.first("uid", "login_uid"));
                s.auths.remove(u.uid);
                u.isAuth = 0;
                return Json.obj("uid", u.uid);
            }
        });
    }
}
