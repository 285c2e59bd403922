// Stand-in for the app's HTTP API server, which cannot be had (replacement backend).
package com.belrevex.moca.stubserver;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement backend (stands in for the app's server): all of its state, in memory.
 * Handlers run one at a time under this object's lock (BackendServer synchronizes on it), so the
 * collections here are plain ones.
 */
public final class Store {

    /** A registered account. Passwords are kept as the md5 hex the app sends. */
    public static final class User {
        public String uid;
        public String phone = "";
        public String password = "";
        public String nickname = "";
        public int sex;
        public String birthday = "";
        public String avatar = "";
        public String background = "";
        public String signature = "";
        public String region = "";
        public String country = "";
        public String city = "";
        public String career = "";
        public String hobby = "";
        public String label = "";
        public int regFrom;
        public int level;
        public long integral;
        public long rmb;
        public int isAuth;
        public String videoFile = "";
        public String hxId;
        public String hxPassword;
        public String userToken;
        public String sessid;
        public boolean online;
        public long regTime;
        public long lastLogin;
        public long lastSeen;
        public double lat;
        public double lng;
        public String address = "";
        public String cityCode = "";
        public String deviceToken = "";
        public long vipExpire;
        public boolean banned;
        public final List<String> album = new ArrayList<String>();
        public final Map<String, String> settings = new LinkedHashMap<String, String>();

        public boolean hasPosition() {
            return lat != 0 || lng != 0;
        }
    }

    /** A dynamic (moment) with its praises and comments. */
    public static final class Post {
        public String did;
        public String uid;
        public String content = "";
        /** 1 text, 2 images, 3 video (as the app sends it). */
        public int type;
        /** Absolute URLs of the stored images (for video: the thumbnail). */
        public final List<String> files = new ArrayList<String>();
        public String videoUrl = "";
        public String videoTime = "";
        public String imgSize = "";
        public String location = "";
        public double lat;
        public double lng;
        public int sendFrom;
        public long time;
        public boolean deleted;
        /** uid to time, in praise order. */
        public final Map<String, Long> praises = new LinkedHashMap<String, Long>();
        public final List<Comment> comments = new ArrayList<Comment>();
    }

    public static final class Comment {
        public String id;
        public String did;
        public String uid;
        public String toUid = "";
        public String cid = "";
        public String content = "";
        public int num;
        public int color;
        public long time;
        public boolean read;
    }

    /** Bytes served back on GET at their path. */
    public static final class StoredFile {
        public final String contentType;
        public final byte[] bytes;

        public StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** A captcha sent to a phone; the test reads the code since no SMS goes out. */
    public static final class Captcha {
        public final String phone;
        public final String code;
        public final String device;
        public final int type;
        public final long time;
        public boolean verified;

        Captcha(String phone, String code, String device, int type, long time) {
            this.phone = phone;
            this.code = code;
            this.device = device;
            this.type = type;
            this.time = time;
        }
    }

    public final Map<String, User> users = new LinkedHashMap<String, User>();
    /** uid to (followed uid to time). */
    public final Map<String, Map<String, Long>> follows = new LinkedHashMap<String, Map<String, Long>>();
    /** uid to (blacklisted uid to time). */
    public final Map<String, Map<String, Long>> blacklists = new LinkedHashMap<String, Map<String, Long>>();
    /** uid to fans it has already seen (no longer "new"). */
    public final Map<String, Map<String, Long>> seenFans = new LinkedHashMap<String, Map<String, Long>>();
    /** visited uid to (visitor uid to last visit time). */
    public final Map<String, Map<String, Long>> visitors = new LinkedHashMap<String, Map<String, Long>>();
    /** "from:open_id" to uid. */
    public final Map<String, String> thirdParty = new LinkedHashMap<String, String>();
    public final Map<String, Post> posts = new LinkedHashMap<String, Post>();
    public final Map<String, StoredFile> files = new LinkedHashMap<String, StoredFile>();
    /** phone to the newest captcha sent to it. */
    public final Map<String, Captcha> captchas = new LinkedHashMap<String, Captcha>();
    /** push registration id to the device info reported with it. */
    public final Map<String, String> activeDevices = new LinkedHashMap<String, String>();
    /** Banners Banner/Info lists (title, image, type, url, ...), in order; a test adds them. */
    public final List<Map<String, Object>> banners = new ArrayList<Map<String, Object>>();
    /** Label catalogue for Label/List: group title to labels; a test fills it. */
    public final Map<String, List<String>> labels = new LinkedHashMap<String, List<String>>();
    public final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
    public final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
    public final List<Map<String, Object>> crashes = new ArrayList<Map<String, Object>>();

    private long nextUid = 10001;
    private long nextId = 1;
    private final SecureRandom random = new SecureRandom();
    private final String hxTag = token(4);

    public User newUser() {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        // the chat server outlives this store: ids stay unique across runs
        u.hxId = "u" + u.uid + "_" + hxTag;
        u.hxPassword = token(8);
        u.userToken = token(16);
        u.sessid = token(16);
        u.regTime = System.currentTimeMillis();
        users.put(u.uid, u);
        return u;
    }

    public User user(String uid) {
        return uid == null ? null : users.get(uid);
    }

    public User byPhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    public String nextId() {
        return String.valueOf(nextId++);
    }

    /** Random lower-case hex of the given byte count. */
    public String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    public String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    public Captcha issueCaptcha(String phone, String device, int type) {
        Captcha c = new Captcha(phone, digits(6), device, type, System.currentTimeMillis());
        captchas.put(phone, c);
        return c;
    }

    // ---- relations ----

    private static Map<String, Long> row(Map<String, Map<String, Long>> table, String uid) {
        Map<String, Long> r = table.get(uid);
        if (r == null) {
            r = new LinkedHashMap<String, Long>();
            table.put(uid, r);
        }
        return r;
    }

    public boolean follows(String uid, String other) {
        Map<String, Long> r = follows.get(uid);
        return r != null && r.containsKey(other);
    }

    public boolean mutual(String a, String b) {
        return follows(a, b) && follows(b, a);
    }

    public void follow(String uid, String other) {
        if (!follows(uid, other)) {
            row(follows, uid).put(other, System.currentTimeMillis());
        }
    }

    public void unfollow(String uid, String other) {
        Map<String, Long> r = follows.get(uid);
        if (r != null) {
            r.remove(other);
        }
    }

    public boolean blocked(String uid, String other) {
        Map<String, Long> r = blacklists.get(uid);
        return r != null && r.containsKey(other);
    }

    public void block(String uid, String other) {
        row(blacklists, uid).put(other, System.currentTimeMillis());
    }

    public void unblock(String uid, String other) {
        Map<String, Long> r = blacklists.get(uid);
        if (r != null) {
            r.remove(other);
        }
    }

    public Map<String, Long> followingOf(String uid) {
        Map<String, Long> r = follows.get(uid);
        return r == null ? new LinkedHashMap<String, Long>() : r;
    }

    public Map<String, Long> blacklistOf(String uid) {
        Map<String, Long> r = blacklists.get(uid);
        return r == null ? new LinkedHashMap<String, Long>() : r;
    }

    /** Fans of uid: who follows it, with the time they started. */
    public Map<String, Long> fansOf(String uid) {
        Map<String, Long> fans = new LinkedHashMap<String, Long>();
        for (Map.Entry<String, Map<String, Long>> e : follows.entrySet()) {
            Long t = e.getValue().get(uid);
            if (t != null) {
                fans.put(e.getKey(), t);
            }
        }
        return fans;
    }

    public boolean fanSeen(String uid, String fan) {
        Map<String, Long> r = seenFans.get(uid);
        return r != null && r.containsKey(fan);
    }

    public void markFansSeen(String uid) {
        for (String fan : fansOf(uid).keySet()) {
            row(seenFans, uid).put(fan, System.currentTimeMillis());
        }
    }

    public void visit(String target, String visitor) {
        row(visitors, target).put(visitor, System.currentTimeMillis());
    }

    public Map<String, Long> visitorsOf(String uid) {
        Map<String, Long> r = visitors.get(uid);
        return r == null ? new LinkedHashMap<String, Long>() : r;
    }

    // ---- posts ----

    public List<Post> postsOf(String uid) {
        List<Post> l = new ArrayList<Post>();
        for (Post p : posts.values()) {
            if (!p.deleted && p.uid.equals(uid)) {
                l.add(p);
            }
        }
        return l;
    }

    public Post latestPost(String uid) {
        Post last = null;
        for (Post p : postsOf(uid)) {
            last = p;
        }
        return last;
    }

    // ---- helpers ----

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    public static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return hex(md.digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** Whole years since a "yyyy-MM-dd" birthday; 0 when unknown. */
    public static int age(String birthday) {
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd").parse(birthday);
            Calendar b = Calendar.getInstance();
            b.setTime(d);
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }
            return Math.max(0, age);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000.0;
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = Math.toRadians(lat2 - lat1);
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static String distanceText(double metres) {
        if (metres < 1000) {
            return Math.max(10, Math.round(metres / 10.0) * 10) + "m";
        }
        return String.format(java.util.Locale.US, "%.1fkm", metres / 1000.0);
    }

    // ---- encounters (GangingApi) ----

    /** An encounter bubble: a user's "I am at ... waiting for you", as Ganging/add stores it. */
    public static final class Ganging {
        public String id;
        public String uid;
        public String location = "";
        public double lat;
        public double lng;
        /** 1 when published as local only (the app's "type"), else 0. */
        public int type;
        public long time;
    }

    /** Encounter bubbles in publishing order (ids grow with it). */
    public final List<Ganging> gangings = new ArrayList<Ganging>();

    // ---- profiles (ProfileApi) ----

    /** Greetings sent from a profile (sayhi/add): uid, to_uid, type (0 plain, 1 video invite), time. */
    public final List<Map<String, Object>> sayHis = new ArrayList<Map<String, Object>>();
    /** Plays per video file name (System/AddPlay, "md5"). */
    public final Map<String, Integer> plays = new LinkedHashMap<String, Integer>();

    /** A video authentication request (Auth/Add): status 2 in review, 1 passed, 3 rejected. */
    public static final class AuthRequest {
        public int status = 2;
        /** The video's name (dynamic/ab/cd/NAME.mp4, ab/cd from md5 of the uid). */
        public String fileName = "";
        public long sendTime;
        public long operatingTime;
    }

    /** uid to the user's latest video authentication request. */
    public final Map<String, AuthRequest> auths = new LinkedHashMap<String, AuthRequest>();

    /** The review of a user's request (the reviewers' side): passed makes the user verified. */
    public void review(String uid, boolean passed) {
        AuthRequest a = auths.get(uid);
        a.status = passed ? 1 : 3;
        a.operatingTime = System.currentTimeMillis();
        User u = users.get(uid);
        if (u != null) {
            u.isAuth = passed ? 1 : 0;
        }
    }
}
