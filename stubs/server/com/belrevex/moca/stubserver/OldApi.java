// Stand-in for the app's HTTP API server, which cannot be had (replacement backend).
package com.belrevex.moca.stubserver;

import com.belrevex.moca.stubserver.Store.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the replacement backend (stands in for the app's server): what the older-version
 * screens call beyond the other handlers. Find/Index is the video list of VideoFindActivity
 * (api/FindVideoApiImpl.getFindVideos): the newest video posts of users not banned, 20 a page,
 * older than "did" (the last one shown, "0" for the first page), of the "city" when one is sent,
 * "sex" filtered as DiscoverApi does. "video" names the video and its picture as the app builds
 * their addresses (ImageUrlUtil.getDynamicVideoUrl / getDynamicThumbUrl); "count" is its plays.
 */
final class OldApi {
    private static final int PAGE = 20;

    private OldApi() {
    }

    static void register(final BackendServer server) {
        final Store s = server.store();

        server.route("moca/Find/Index", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) {
                long before = DiscoverApi.parseId(c.str("did"));
                String city = c.str("city");
                int sex = c.integer("sex", 0);
                List<Store.Post> videos = new ArrayList<Store.Post>();
                for (Store.Post p : s.posts.values()) {
                    User u = s.user(p.uid);
                    if (p.type != 3 || p.deleted || u == null || u.banned || !DiscoverApi.sexMatches(u, sex)
                            || city != null && !city.isEmpty() && !city.equals(u.city)
                            || before > 0 && DiscoverApi.parseId(p.did) >= before) {
                        continue;
                    }
                    videos.add(p);
                }
                videos.sort((a, b) -> Long.compare(DiscoverApi.parseId(b.did), DiscoverApi.parseId(a.did)));
                List<Object> list = new ArrayList<Object>();
                for (Store.Post p : videos.subList(0, Math.min(PAGE, videos.size()))) {
                    User u = s.user(p.uid);
                    String name = name(p.videoUrl, p.did);
                    Integer plays = s.plays.get(name);
                    list.add(Json.obj("uid", u.uid, "avatar", u.avatar, "content", p.content, "did", p.did,
                            "time", Store.time(p.time), "count", plays == null ? 0 : plays,
                            "video", name + ".mp4," + name(p.files.isEmpty() ? "" : p.files.get(0), p.did) + ".jpg"));
                }
                return list;
            }
        });
    }

    /** The bare file name of a stored address ("…/NAME.mp4" gives NAME), or the fallback. */
    private static String name(String url, String fallback) {
        if (url == null || url.isEmpty()) {
            return fallback;
        }
        String n = url.substring(url.lastIndexOf('/') + 1);
        int dot = n.lastIndexOf('.');
        return dot > 0 ? n.substring(0, dot) : n;
    }
}
