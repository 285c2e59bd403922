// Stand-in for the app's HTTP API server, which cannot be had (replacement backend).
package com.belrevex.moca.stubserver;

import com.belrevex.moca.stubserver.Call.ApiError;
import com.belrevex.moca.stubserver.Store.Comment;
import com.belrevex.moca.stubserver.Store.Post;
import com.belrevex.moca.stubserver.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement backend (stands in for the app's server): one dynamic opened on its own
 * (detail with its first page of comments, older comments page by page) and who praised it.
 * Request keys and reply fields follow api/FriendRingApi (getCommentDetailDynamic,
 * getCommentDetailDynamicMore, getPraiseUser) and the models they fill (CommentDetaileDynamic,
 * CommentDetaileMore, PraiseUserList). The viewer is the common field login_uid.
 */
final class MomentApi {

    /** Comments per page of a detail; each comment is a group of its own, newest first. */
    private static final int COMMENT_PAGE = 10;
    private static final int PRAISE_PAGE = 20;

    private MomentApi() {
    }

    static void register(final BackendServer server) {
        final Store s = server.store();

        server.route("moca/Moment/DynamicDetail", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                Post p = post(s, c.need("did"));
                User me = s.user(c.first("login_uid", "uid"));
                if (me != null && s.blocked(p.uid, me.uid)) {
                    throw new ApiError(-1, "blocked by this user");
                }
                Map<String, Object> dynamic = PostApi.postJson(s, me, p);
                // Gson fills TLDynamic.id from "id"; the detail's praise, flower and delete send it
                dynamic.put("id", p.did);
                // Gson fills TLDynamic.nickname, the owner's, from the top level; a flower names him
                dynamic.put("nickname", ((Map<?, ?>) dynamic.get("user_info")).get("nickname"));
                dynamic.put("comment", page(s, p, Long.MAX_VALUE));
                dynamic.put("report_num", reports(s, p));
                dynamic.put("is_deleted", 0);
                // is_load: older comments remain for CommentMore
                return Json.obj("dynamic", dynamic, "is_load", p.comments.size() > COMMENT_PAGE ? 1 : 0);
            }
        });

        server.route("moca/Moment/CommentMore", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                Post p = post(s, c.need("did"));
                long before = num(c.need("id"));
                List<Object> list = page(s, p, before);
                boolean more = false;
                if (!list.isEmpty()) {
                    for (Comment k : p.comments) {
                        if (num(k.id) < lastId(list)) {
                            more = true;
                        }
                    }
                }
                return Json.obj("list", list, "is_Load", more ? 1 : 0);
            }
        });

        server.route("group/ActOperation/PraiseList", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                Post p = post(s, c.need("id"));
                User me = s.user(c.first("login_uid", "uid"));
                long lastId = c.has("lastId") ? num(c.str("lastId")) : Long.MAX_VALUE;
                List<String> uids = new ArrayList<String>(p.praises.keySet());
                List<Object> list = new ArrayList<Object>();
                boolean more = false;
                for (int i = uids.size(); i >= 1; i--) {
                    if (i >= lastId) {
                        continue;
                    }
                    if (list.size() == PRAISE_PAGE) {
                        more = true;
                        break;
                    }
                    User u = s.user(uids.get(i - 1));
                    if (u == null) {
                        continue;
                    }
                    list.add(Json.obj(
                            "id", String.valueOf(i),
                            "uid", u.uid,
                            "avatar", u.avatar,
                            "nickname", u.nickname,
                            "birthday", u.birthday,
                            "sex", u.sex,
                            "level", u.level,
                            "is_auth", u.isAuth,
                            "fav", me != null && s.follows(me.uid, u.uid) ? "1" : "0",
                            "each_fav", me != null && s.mutual(me.uid, u.uid) ? "1" : "0",
                            "last_dynamic", s.latestPost(u.uid) == null ? "" : s.latestPost(u.uid).content,
                            "create_time", Store.time(p.praises.get(u.uid))));
                }
                return Json.obj("praise", list, "count", p.praises.size(), "isLoad", more);
            }
        });
    }

    /** Up to a page of comments with ids below the given one, newest first, one group each. */
    private static List<Object> page(Store s, Post p, long before) {
        List<Object> out = new ArrayList<Object>();
        for (int i = p.comments.size() - 1; i >= 0 && out.size() < COMMENT_PAGE; i--) {
            Comment k = p.comments.get(i);
            if (num(k.id) < before) {
                List<Object> group = new ArrayList<Object>();
                Map<String, Object> one = PostApi.commentJson(s, k);
                one.put("did", p.did);
                group.add(one);
                out.add(group);
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static long lastId(List<Object> list) {
        List<Object> group = (List<Object>) list.get(list.size() - 1);
        return num(String.valueOf(((Map<String, Object>) group.get(0)).get("id")));
    }

    private static int reports(Store s, Post p) {
        int n = 0;
        for (Map<String, Object> r : s.reports) {
            if (p.did.equals(r.get("did"))) {
                n++;
            }
        }
        return n;
    }

    private static Post post(Store s, String did) throws ApiError {
        Post p = s.posts.get(did);
        if (p == null || p.deleted) {
            throw new ApiError(-1, "no such dynamic");
        }
        return p;
    }

    private static long num(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (Exception e) {
            return Long.MAX_VALUE;
        }
    }
}
