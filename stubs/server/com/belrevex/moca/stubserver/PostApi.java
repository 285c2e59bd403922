// Stand-in for the app's HTTP API server, which cannot be had (replacement backend).
package com.belrevex.moca.stubserver;

import com.belrevex.moca.stubserver.Call.ApiError;
import com.belrevex.moca.stubserver.Store.Comment;
import com.belrevex.moca.stubserver.Store.Post;
import com.belrevex.moca.stubserver.Store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement backend (stands in for the app's server): multipart uploads (avatar,
 * background, album, chat media) and dynamics (post, list, praise, comment, delete). Request keys
 * and reply fields follow util/ImageUploadUtil, util/PicUploader, api/DynamicApiImpl and
 * api/FriendRingApi.
 *
 * Uploaded bytes are kept in Store.files under the download layout the app builds URLs from
 * (avatar/ab/cd/NAME.jpg from md5(uid), dynamic/ab/cd/ID.jpg|.amr|.mp4 from the file id) and the
 * replies carry absolute URLs (http://host:port/...), which the app passes through unchanged.
 */
final class PostApi {

    private static final int PAGE = 10;

    private PostApi() {
    }

    static void register(final BackendServer server) {
        final Store s = server.store();

        server.route("moca/User/UpAvatar", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = AccountApi.user(s, c.first("uid", "login_uid"));
                Call.Part p = firstFile(c);
                String url = storeAvatarDir(s, c, u, p);
                u.avatar = url;
                return Json.obj("avatar", url);
            }
        });

        server.route("moca/User/BackgroundImg", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = AccountApi.user(s, c.first("uid", "login_uid"));
                String url = storeDynamic(s, c, firstFile(c), ".jpg", "image/jpeg", null);
                u.background = url;
                return Json.obj("background_img", url);
            }
        });

        server.route("moca/Album/index", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = AccountApi.user(s, c.first("uid", "login_uid"));
                List<Object> added = new ArrayList<Object>();
                for (Call.Part p : c.files()) {
                    String url = storeAvatarDir(s, c, u, p);
                    u.album.add(url);
                    added.add(url);
                }
                if (added.isEmpty()) {
                    throw new ApiError(-5, "no file uploaded");
                }
                return added;
            }
        });

        server.route("moca/Album/delete", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = AccountApi.user(s, c.first("uid", "login_uid"));
                String name = c.need("filename");
                for (int i = 0; i < u.album.size(); i++) {
                    String url = u.album.get(i);
                    if (url.equals(name) || url.endsWith("/" + name) || url.endsWith("/" + name + ".jpg")) {
                        u.album.remove(i);
                        s.files.remove(pathOf(c, url));
                        return "success";
                    }
                }
                throw new ApiError(-6, "no such album file");
            }
        });

        server.route("moca/Dynamic/uploadFile", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                // chat media: addressed by the file's md5 ("filename"), as ChatMediator builds it
                if (c.files().isEmpty()) {
                    throw new ApiError(-5, "no file uploaded");
                }
                String id = c.first("filename");
                List<Object> urls = new ArrayList<Object>();
                for (Call.Part p : c.files()) {
                    String ext;
                    String type;
                    if (p.name.startsWith("audio") || lower(p.fileName).endsWith(".amr")) {
                        ext = ".amr";
                        type = "audio/amr";
                    } else if (p.name.startsWith("video") || lower(p.fileName).endsWith(".mp4")) {
                        ext = ".mp4";
                        type = "video/mp4";
                    } else {
                        ext = ".jpg";
                        type = "image/jpeg";
                    }
                    String fileId = id.isEmpty() ? baseName(p.fileName) : id;
                    urls.add(storeDynamic(s, c, p, ext, type, fileId));
                }
                return Json.obj("filename", id, "files", urls);
            }
        });

        server.route("moca/Dynamic/addNew", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = AccountApi.user(s, c.first("uid", "login_uid"));
                Post p = new Post();
                p.did = s.nextId();
                p.uid = u.uid;
                p.content = c.str("content");
                p.type = c.integer("type", c.files().isEmpty() ? 1 : 2);
                p.location = c.str("location");
                p.lat = c.dbl("lat", 0);
                p.lng = c.dbl("lng", 0);
                p.sendFrom = c.integer("send_from", 0);
                p.imgSize = c.str("img_size");
                p.videoTime = c.str("video_time");
                p.time = System.currentTimeMillis();
                int n = 0;
                for (Call.Part part : c.files()) {
                    String id = Store.md5(p.did + "/" + (n++) + "/" + part.name + "/" + p.time);
                    boolean video = part.name.startsWith("video") || lower(part.fileName).endsWith(".mp4");
                    if (p.type == 3) {
                        // a video and its cover: one name in the poster's folder, where the player
                        // looks (ImageUrlUtil.getDynamicVideoUrl: the cover's name as .mp4)
                        String dir = Store.md5(u.uid);
                        String path = "dynamic/" + dir.substring(0, 2) + "/" + dir.substring(2, 4) + "/"
                                + Store.md5(p.did + "/video/" + p.time) + (video ? ".mp4" : ".jpg");
                        s.files.put(path, new Store.StoredFile(video ? "video/mp4" : "image/jpeg", part.bytes));
                        if (video) {
                            p.videoUrl = c.base + path;
                        } else {
                            p.files.add(c.base + path);
                        }
                    } else if (video) {
                        p.videoUrl = storeDynamic(s, c, part, ".mp4", "video/mp4", id);
                    } else {
                        p.files.add(storeDynamic(s, c, part, ".jpg", "image/jpeg", id));
                    }
                }
                if (p.content.trim().isEmpty() && p.files.isEmpty() && p.videoUrl.isEmpty()) {
                    throw new ApiError(-4, "empty dynamic");
                }
                s.posts.put(p.did, p);
                return Json.obj("did", p.did);
            }
        });

        BackendServer.Handler circle = new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                String uid = c.first("uid", "login_uid");
                User owner = AccountApi.user(s, uid);
                User me = s.user(c.first("my_uid", "login_uid", "uid"));
                List<Object> list = new ArrayList<Object>();
                boolean more = false;
                if (c.has("did")) {
                    Post p = s.posts.get(c.str("did"));
                    if (p != null && !p.deleted) {
                        list.add(postJson(s, me, p));
                    }
                } else {
                    boolean all = "all".equals(c.str("type"));
                    long oldid = "up".equals(c.str("direction")) ? Long.MAX_VALUE : num(c.str("oldid"), Long.MAX_VALUE);
                    if (oldid <= 0) {
                        // the profile's dynamics list asks for its first page with oldid 0
                        oldid = Long.MAX_VALUE;
                    }
                    List<Post> posts = new ArrayList<Post>(s.posts.values());
                    Collections.reverse(posts);
                    for (Post p : posts) {
                        if (p.deleted || num(p.did, 0) >= oldid) {
                            continue;
                        }
                        boolean mine = p.uid.equals(owner.uid);
                        boolean followed = all && s.follows(owner.uid, p.uid);
                        if (!mine && !followed) {
                            continue;
                        }
                        if (me != null && s.blocked(me.uid, p.uid)) {
                            continue;
                        }
                        if (list.size() == PAGE) {
                            more = true;
                            break;
                        }
                        list.add(postJson(s, me, p));
                    }
                }
                return Json.obj("user_info", timelineUser(s, me, owner), "is_load", more, "dynamic", list);
            }
        };
        server.route("moca/Moment/Circle", circle);
        server.route("moca/Moment/DynamicList", circle);

        server.route("moca/Moment/AddLike", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.first("uid", "login_uid"));
                Post p = post(s, c.need("did"));
                if (!p.praises.containsKey(me.uid)) {
                    p.praises.put(me.uid, System.currentTimeMillis());
                }
                return Json.obj("did", p.did, "praise_num", p.praises.size());
            }
        });

        server.route("moca/Moment/AddComment", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.first("uid", "login_uid"));
                Post p = post(s, c.need("did"));
                if (s.blocked(p.uid, me.uid)) {
                    throw new ApiError(-1, "blocked by this user");
                }
                Comment k = new Comment();
                k.id = s.nextId();
                k.did = p.did;
                k.uid = me.uid;
                k.toUid = c.first("to_uid");
                k.cid = c.str("cid");
                k.content = c.str("content");
                k.num = Math.max(0, c.integer("num", 0));
                k.color = c.integer("color", 0);
                k.time = System.currentTimeMillis();
                k.read = me.uid.equals(p.uid);
                if (k.content.trim().isEmpty() && k.num == 0) {
                    throw new ApiError(-4, "empty comment");
                }
                p.comments.add(k);
                int flowers = flowers(p);
                List<Object> group = new ArrayList<Object>();
                for (int i = p.comments.size() - 1; i >= 0; i--) {
                    group.add(commentJson(s, p.comments.get(i)));
                }
                List<Object> flowerIds = new ArrayList<Object>();
                if (k.num > 0) {
                    flowerIds.add(k.id);
                }
                return Json.obj(
                        "id", k.id,
                        "create_time", Store.time(k.time),
                        "comment", Json.arr(group),
                        "integral_single", 0,
                        "integral", me.integral,
                        "integral_num", me.integral,
                        "num", flowers,
                        "flower_num", flowers,
                        "flower_id", Json.write(flowerIds));
            }
        });

        BackendServer.Handler delComment = new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.first("uid", "login_uid"));
                Post p = post(s, c.need("did"));
                String id = c.need("id");
                for (int i = 0; i < p.comments.size(); i++) {
                    Comment k = p.comments.get(i);
                    if (k.id.equals(id)) {
                        if (!k.uid.equals(me.uid) && !p.uid.equals(me.uid)) {
                            throw new ApiError(-1, "not your comment");
                        }
                        p.comments.remove(i);
                        return Json.obj("id", id, "comment_num", p.comments.size());
                    }
                }
                throw new ApiError(-1, "no such comment");
            }
        };
        server.route("moca/Moment/DelDynamicComment", delComment);
        server.route("moca/friendRing/DeleteDynamic", delComment);

        server.route("moca/Dynamic/Del", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                Post p = post(s, c.need("did"));
                String me = c.first("login_uid", "uid");
                if (!p.uid.equals(me)) {
                    throw new ApiError(-1, "not your dynamic");
                }
                p.deleted = true;
                return Json.obj("did", p.did);
            }
        });

        server.route("moca/Moment/NoReadCommentList", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.first("login_uid", "uid"));
                return commentsOn(s, me, true, 0, 0);
            }
        });

        server.route("moca/Moment/MyCommentList", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.first("uid", "login_uid"));
                return commentsOn(s, me, false, c.integer("start", 0), c.integer("number", 0));
            }
        });

        server.route("moca/friendRing/IgnoreComment", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User me = AccountApi.user(s, c.first("my_uid", "login_uid", "uid"));
                int n = 0;
                for (Post p : s.postsOf(me.uid)) {
                    for (Comment k : p.comments) {
                        if (!k.read) {
                            k.read = true;
                            n++;
                        }
                    }
                }
                return Json.obj("cleared", n);
            }
        });
    }

    // ---- storing files ----

    private static Call.Part firstFile(Call c) throws ApiError {
        if (c.files().isEmpty()) {
            throw new ApiError(-5, "no file uploaded");
        }
        return c.files().get(0);
    }

    /** avatar/ab/cd/NAME.jpg with ab/cd from md5(uid), NAME from the "filename" field or the bytes. */
    private static String storeAvatarDir(Store s, Call c, User u, Call.Part p) {
        String dir = Store.md5(u.uid);
        String name = Store.md5(u.uid + "/" + System.nanoTime() + "/" + p.bytes.length);
        String path = "avatar/" + dir.substring(0, 2) + "/" + dir.substring(2, 4) + "/" + name + ".jpg";
        s.files.put(path, new Store.StoredFile(p.contentType == null ? "image/jpeg" : clean(p.contentType), p.bytes));
        return c.base + path;
    }

    /** dynamic/ab/cd/ID.ext with ab/cd from the id itself. */
    private static String storeDynamic(Store s, Call c, Call.Part p, String ext, String type, String id) {
        String fileId = id;
        if (fileId == null || fileId.length() < 4 || !fileId.matches("[A-Za-z0-9_]+")) {
            fileId = Store.md5(System.nanoTime() + "/" + p.name + "/" + p.bytes.length);
        }
        String path = "dynamic/" + fileId.substring(0, 2) + "/" + fileId.substring(2, 4) + "/" + fileId + ext;
        s.files.put(path, new Store.StoredFile(type, p.bytes));
        return c.base + path;
    }

    private static String clean(String contentType) {
        int semi = contentType.indexOf(';');
        return semi < 0 ? contentType.trim() : contentType.substring(0, semi).trim();
    }

    private static String pathOf(Call c, String url) {
        return url.startsWith(c.base) ? url.substring(c.base.length()) : url;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }

    private static String baseName(String fileName) {
        String f = fileName == null ? "" : fileName;
        int dot = f.lastIndexOf('.');
        return dot < 0 ? f : f.substring(0, dot);
    }

    // ---- dynamics ----

    private static Post post(Store s, String did) throws ApiError {
        Post p = s.posts.get(did);
        if (p == null || p.deleted) {
            throw new ApiError(-1, "no such dynamic");
        }
        return p;
    }

    private static long num(String v, long dflt) {
        try {
            return Long.parseLong(v.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    private static int flowers(Post p) {
        int n = 0;
        for (Comment k : p.comments) {
            n += k.num;
        }
        return n;
    }

    static Map<String, Object> postJson(Store s, User me, Post p) {
        User u = s.user(p.uid);
        List<Object> praise = new ArrayList<Object>();
        for (String uid : p.praises.keySet()) {
            User pu = s.user(uid);
            if (pu != null) {
                praise.add(Json.obj("uid", pu.uid, "nickname", pu.nickname, "avatar", pu.avatar));
            }
        }
        // one comment group, newest first (the app keeps five and reverses them)
        List<Object> group = new ArrayList<Object>();
        for (int i = p.comments.size() - 1; i >= 0; i--) {
            group.add(commentJson(s, p.comments.get(i)));
        }
        List<Object> comment = new ArrayList<Object>();
        if (!group.isEmpty()) {
            comment.add(group);
        }
        StringBuilder files = new StringBuilder();
        for (String f : p.files) {
            if (files.length() > 0) {
                files.append(',');
            }
            files.append(f);
        }
        return Json.obj(
                "did", p.did,
                "uid", p.uid,
                "type", p.type,
                "content", p.content,
                "file_name", files.toString(),
                "video_url", p.videoUrl,
                "video_time", p.videoTime,
                "img_size", p.imgSize,
                "location", p.location,
                "send_time", Store.time(p.time),
                "gift_num", flowers(p),
                "praise_num", p.praises.size(),
                "is_praise", me != null && p.praises.containsKey(me.uid) ? 1 : 0,
                "praise", praise,
                "comment_num", p.comments.size(),
                "comment", comment,
                "user_info", Json.obj(
                        "uid", p.uid,
                        "nickname", u == null ? "" : u.nickname,
                        "avatar", u == null ? "" : u.avatar,
                        "birthday", u == null ? "" : u.birthday,
                        "sex", u == null ? 0 : u.sex,
                        "level", u == null ? 0 : u.level,
                        "is_auth", u == null ? 0 : u.isAuth));
    }

    static Map<String, Object> commentJson(Store s, Comment k) {
        User u = s.user(k.uid);
        User to = s.user(k.toUid);
        return Json.obj(
                "id", k.id,
                "uid", k.uid,
                "nickname", u == null ? "" : u.nickname,
                "avatar", u == null ? "" : u.avatar,
                "is_auth", u == null ? 0 : u.isAuth,
                "level", u == null ? 0 : u.level,
                "content", k.content,
                "create_time", Store.time(k.time),
                "to_uid", k.toUid,
                "to_nickname", to == null ? "" : to.nickname,
                "num", k.num,
                "color", k.color,
                "giftstatus", 0);
    }

    /** The header of a timeline: whose it is, and the unread comments on their dynamics. */
    static Map<String, Object> timelineUser(Store s, User me, User owner) {
        int unread = 0;
        Comment newest = null;
        for (Post p : s.postsOf(owner.uid)) {
            for (Comment k : p.comments) {
                if (!k.read) {
                    unread++;
                    if (newest == null || k.time >= newest.time) {
                        newest = k;
                    }
                }
            }
        }
        User nu = newest == null ? null : s.user(newest.uid);
        Post last = s.latestPost(owner.uid);
        return Json.obj(
                "uid", owner.uid,
                "is_recommend", 0,
                "hx_id", owner.hxId,
                "level", owner.level,
                "nickname", owner.nickname,
                "sex", owner.sex,
                "birthday", owner.birthday,
                "avatar", owner.avatar,
                "signature", owner.signature,
                "last_dynamic", last == null ? "" : last.content,
                "is_auth", owner.isAuth,
                "background_img", owner.background,
                "fav", me != null && s.follows(me.uid, owner.uid) ? 1 : 0,
                "eachFav", me != null && s.mutual(me.uid, owner.uid) ? 1 : 0,
                "city", owner.region,
                "noread", Json.obj(
                        "noread_num", unread,
                        "noread_uid", nu == null ? "" : nu.uid,
                        "noread_avatar", nu == null ? "" : nu.avatar));
    }

    /** Comments others left on my dynamics, newest first; only unread ones when asked. */
    static List<Object> commentsOn(Store s, User me, boolean unreadOnly, int start, int number) {
        List<Comment> all = new ArrayList<Comment>();
        for (Post p : s.postsOf(me.uid)) {
            for (Comment k : p.comments) {
                if (!k.uid.equals(me.uid) && (!unreadOnly || !k.read)) {
                    all.add(k);
                }
            }
        }
        Collections.sort(all, new java.util.Comparator<Comment>() {
            @Override
            public int compare(Comment a, Comment b) {
                return Long.compare(b.time, a.time);
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (int i = Math.max(0, start); i < all.size() && (number <= 0 || out.size() < number); i++) {
            Comment k = all.get(i);
            Post p = s.posts.get(k.did);
            User u = s.user(k.uid);
            out.add(Json.obj(
                    "cid", num(k.id, 0),
                    "uid", k.uid,
                    "nickname", u == null ? "" : u.nickname,
                    "avatar", u == null ? "" : u.avatar,
                    "content", k.content,
                    "create_time", Store.time(k.time),
                    "file_name", p.files.isEmpty() ? "" : p.files.get(0),
                    "did", p.did,
                    "dynamic_content", p.content,
                    "num", k.num,
                    "did_uid", p.uid,
                    "is_auth", u == null ? 0 : u.isAuth,
                    "level", u == null ? 0 : u.level,
                    "target_type", p.type));
        }
        return out;
    }
}
