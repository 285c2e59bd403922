// Stand-in for the app's HTTP API server, which cannot be had (replacement backend).
package com.belrevex.moca.stubserver;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
        /** Devices (the app's device id) this account has signed in from; empty = none known yet. */
        public final Set<String> devices = new LinkedHashSet<String>();
        /** The device of the newest sign-in; a session elsewhere is told it was displaced. */
        public String loginDevice = "";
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

    /** A phone whose owner must choose which of two accounts keeps it (Login/LogPBinding status 1). */
    public static final class Binding {
        /** "from:open_id" of the third-party sign-in being bound. */
        public final String identity;
        /** uid to the key the choice for it must carry. */
        public final Map<String, String> keys = new LinkedHashMap<String, String>();

        Binding(String identity) {
            this.identity = identity;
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
    /** phone to the account choice waiting for it. */
    public final Map<String, Binding> bindings = new LinkedHashMap<String, Binding>();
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

    /** The account a third-party sign-in ("qq"/"weibo", open id) is bound to, or null. */
    public User byIdentity(String from, String openId) {
        if (openId == null || openId.isEmpty()) {
            return null;
        }
        User u = user(thirdParty.get(from + ":" + openId));
        return u != null ? u : user(thirdParty.get("*:" + openId));
    }

    public Binding newBinding(String phone, String identity) {
        Binding b = new Binding(identity);
        bindings.put(phone, b);
        return b;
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

    /** A four-digit code (the app's captcha fields take four digits). */
    public Captcha issueCaptcha(String phone, String device, int type) {
        Captcha c = new Captcha(phone, digits(4), device, type, System.currentTimeMillis());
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

    // ---- encounters (GangingApi lists them, DiscoverApi publishes them) ----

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
    // ---- groups (GroupApi) ----

    /** A group: its owner, members with their roles (2 owner, 1 manager, 0 member), join policy. */
    public static final class Group {
        public String gid;
        /** Chat id of the group (group messages are sent on to its members by ChatRelay). */
        public String hxId;
        public String owner;
        public String nickname = "";
        public String introduce = "";
        public String address = "";
        public double lat;
        public double lng;
        public String avatar = "";
        /** Join policy: 0 apply and wait, 1 anyone joins at once, 2 nobody may join. */
        public int check;
        public int maxMembers = 200;
        public long createTime;
        public boolean dismissed;
        /** uid to role, in joining order. */
        public final Map<String, Integer> members = new LinkedHashMap<String, Integer>();
        /** uid to time followed. */
        public final Map<String, Long> fans = new LinkedHashMap<String, Long>();
        /** uid to last visit time. */
        public final Map<String, Long> visits = new LinkedHashMap<String, Long>();
        /** members who switched the group's notifications off. */
        public final List<String> muted = new ArrayList<String>();
    }

    /** An application to join a group (type 1) or an invitation by a member (type 2). */
    public static final class GroupApplication {
        public String id;
        public String gid;
        public String uid;
        public String inviteUid = "";
        public String content = "";
        public int type;
        /** 0 waiting, 1 agreed, 2 refused. */
        public int status;
        public long time;
    }

    public final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    public final List<GroupApplication> groupApplications = new ArrayList<GroupApplication>();

    public Group newGroup(String owner) {
        Group g = new Group();
        g.gid = String.valueOf(nextGroupId++);
        // the chat server outlives this store: room ids stay unique across runs
        g.hxId = "g" + g.gid + "_" + hxTag;
        g.owner = owner;
        g.createTime = System.currentTimeMillis();
        g.members.put(owner, 2);
        groups.put(g.gid, g);
        return g;
    }

    private long nextGroupId = 501;

    /** A group placed on the map, for Neighbour/NearGroups; a test adds them. */
    public static final class PlacedGroup {
        public String groupId;
        public String ownerUid = "";
        public String name = "";
        public String avatar = "";
        public String introduce = "";
        public double lat;
        public double lng;
        public int members = 1;
        public int maxMembers = 100;
        public long created = System.currentTimeMillis();
    }

    /** uid to (graded uid to true for like, false for dislike), from photoWall/GradePhotos. */
    public final Map<String, Map<String, Boolean>> grades = new LinkedHashMap<String, Map<String, Boolean>>();
    public final List<PlacedGroup> placedGroups = new ArrayList<PlacedGroup>();
    // ---- chat (ChatApi): greetings ----

    /** A greeting ("say hi", type 0; type 1 a video-auth invitation) from uid to toUid. */
    public static final class Greeting {
        public String uid;
        public String toUid;
        public int type;
        public long time;
        public boolean read;
        public boolean replied;
    }

    /** Greetings, oldest first. */
    public final List<Greeting> greetings = new ArrayList<Greeting>();
    // ---- group events (EventApi) ----

    /**
     * The least of a group that events need (owner and members), kept here while the groups'
     * own handlers live elsewhere.
     */

    /** A group event as group/Activity/CreateAct stores it. */
    public static final class Event {
        public String id;
        public String groupId;
        public String createUid;
        public long createTime;
        /** Start, epoch milliseconds. */
        public long beginTime;
        public String name = "";
        public String desc = "";
        public String location = "";
        public String lat = "";
        public String lng = "";
        public String costFemale = "";
        public String costMale = "";
        /** "name-phone" entries. */
        public final List<String> contacts = new ArrayList<String>();
        /** 0 group members only, 1 anyone. */
        public int limitType;
        public String cityName = "";
        public String cityCode = "";
        public String avatar = "";
        public String map = "";
        /** Applicant uid to the uid that invited him (0 for none), in signing-up order. */
        public final Map<String, String> applicants = new LinkedHashMap<String, String>();
        public final List<EventPic> pics = new ArrayList<EventPic>();
        /** Invited uid to the uid that invited him (group/Activity/ActInv). */
        public final Map<String, String> invited = new LinkedHashMap<String, String>();
        /** Friend uid to the uid that sent him the event (group/Activity/ShareAct). */
        public final Map<String, String> sharedTo = new LinkedHashMap<String, String>();
    }

    /** A live photo of an event (group/Activity/UploadPic). */
    public static final class EventPic {
        public String id;
        public String uid;
        public String fileUrl;
        public String content = "";
        public long time;
    }

    /** Events in publishing order (ids grow with it). */
    public final List<Event> events = new ArrayList<Event>();
    /** Kinds of event offered by the type picker (group/Activity/GetActType). */
    public final List<String> eventTypes = new ArrayList<String>(java.util.Arrays.asList(
            "聚餐", "运动", "户外", "旅行", "聚会", "其他"));

    public Event event(String id) {
        for (Event e : events) {
            if (e.id.equals(id)) {
                return e;
            }
        }
        return null;
    }

    // ---- profiles (ProfileApi) ----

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

    // ---- buying flowers or VIP, free-flower tasks (PayApi) ----

    /** A flower order (pay/orderadd), settled once WeChat or Alipay reports it paid. */
    public static final class Order {
        public String outTradeNo;
        /** WeChat's prepay id, or "alipay:" and the number of an Alipay order. */
        public String prepayId;
        public String uid;
        public int flowerNum;
        /** The pack's price in fen. */
        public long totalFee;
        public boolean paid;
    }

    /** Order.prepayId to the order registered under it. */
    public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    /** WeChat pay's keys as pay/getsecret hands them out (made once per store). */
    public final String wxPartnerKey = token(16);
    public final String wxAppSecret = token(16);
    public final String wxPaySignKey = token(16);
    /** Access tokens and prepay ids WeChat's API (the stand-in under weixin/) issued. */
    public final Set<String> wxTokens = new LinkedHashSet<String>();
    public final Set<String> wxPrepays = new LinkedHashSet<String>();

    /** A share task of the free-flower list (Task/GetTask): sharing the news page earns flowers. */
    public static final class NewsTask {
        public String newsId;
        public String title = "";
        public String content = "";
        public String link = "";
        public String pic = "";
        /** URL of the thumbnail the app downloads for the WeChat share. */
        public String icon = "";
        public int flowers;
    }

    public final List<NewsTask> newsTasks = new ArrayList<NewsTask>();
    /** Flowers of the daily login task; 0 = no login task. */
    public int loginTaskFlowers;
    /** uid to the news ids whose share flowers the user took. */
    public final Map<String, Set<String>> sharedNews = new LinkedHashMap<String, Set<String>>();
    /** uid to the day (yyyy-MM-dd) the user last took the login task's flowers. */
    public final Map<String, String> loginTaskDay = new LinkedHashMap<String, String>();
    /** uid to the luck-draw share outcomes reported (Award/Share: 1 shared, 2 cancelled, 3 failed). */
    public final Map<String, List<Integer>> luckDrawShares = new LinkedHashMap<String, List<Integer>>();
    // ---- points exchange, bank cards, flower ledger (ExchangeApi) ----

    /** The card a user bound for cash-outs (Bank/Edit); fields as the app sends them. */
    public static final class BankCard {
        public String bankId = "";
        public String card = "";
        public String username = "";
        public String phone = "";
        public String idCardNum = "";
    }

    /** uid to the user's bound card. */
    public final Map<String, BankCard> bankCards = new LinkedHashMap<String, BankCard>();

    /** Points turned into money: type 1 cash to the bank card, 2 phone credit (to tel). */
    public static final class Conversion {
        public String id;
        public String uid;
        public long yuan;
        public int type;
        public String tel = "";
        public long time;
    }

    /** Cash-outs and phone credits in the order they were made (User/ConvertRecord). */
    public final List<Conversion> conversions = new ArrayList<Conversion>();

    /**
     * Flowers one user gave another: in a chat (groupId and did ""), in a group, or on a post
     * (did, commentId).
     */
    public static final class Gift {
        public String id;
        public String from;
        public String to;
        public String groupId = "";
        public String did = "";
        public String commentId = "";
        public long count;
        /** 0 normal, 1 lucky. */
        public int type;
        public long time;
        /** The receiver replied and took the points (one a flower). */
        public boolean replied;
    }

    /** Every flower gift, oldest first: the fans board and the rank boards count them. */
    public final List<Gift> gifts = new ArrayList<Gift>();

    /** The RPC push server that announces gifts of 11 or more on the runway topic t.0, if any. */
    RpcPushServer runway;

    /** Records a gift of flowers; one of 11 or more runs on the runway (as the app's sendFlower counts). */
    public Gift gave(String from, String to, long count) {
        Gift g = new Gift();
        g.id = nextId();
        g.from = from;
        g.to = to;
        g.count = count;
        g.time = System.currentTimeMillis();
        gifts.add(g);
        if (runway != null && count >= 11) {
            runway.push("t.0", ExchangeApi.runwayEntry(this, g));
        }
        return g;
    }
    // ---- chat: group messages and server notices (ChatRelay, NoticeApi) ----

    /** The server's own chat account (ChatRelay). */
    public String systemHxId() {
        return "sys_" + hxTag;
    }

    public User userByHxId(String hxId) {
        for (User u : users.values()) {
            if (u.hxId.equalsIgnoreCase(hxId)) {
                return u;
            }
        }
        return null;
    }

    public Group groupByHxId(String hxId) {
        for (Group g : groups.values()) {
            if (g.hxId.equalsIgnoreCase(hxId)) {
                return g;
            }
        }
        return null;
    }

    /** Set by NoticeApi: sends the server's chat messages. */
    ChatRelay relay;
    /**
     * Backend state as Chat/Apply or Chat/Invite makes it: uid applies to g with content (from
     * null) or from invites uid to g; whom it concerns is told by a notice.
     */
    public GroupApplication application(Group g, String uid, String from, String content) {
        GroupApplication a = new GroupApplication();
        a.id = nextId();
        a.gid = g.gid;
        a.uid = uid;
        a.inviteUid = from == null ? "" : from;
        a.content = content;
        a.type = from == null ? 1 : 2;
        a.time = System.currentTimeMillis();
        groupApplications.add(a);
        NoticeApi.announce(this, g, a);
        return a;
    }

    /** uid to the time the user cleared his system notices (Message/DelAll). */
    public final Map<String, Long> noticesClearedAt = new LinkedHashMap<String, Long>();
    // ---- flowers (FlowerApi) ----

    /** rmb one flower costs (the app shows rmb / 3 flowers). */
    public static final int FLOWER_RMB = 3;
    // ---- event comments (EventApi) ----

    /**
     * An event is also its publisher's dynamic of type 5 under the event's own id (the timeline
     * opens a type-5 item by that id; the event page's comment tab asks Moment/DynamicDetail and
     * comments through Moment/AddComment with did = act id): the event's comments and flowers
     * are that dynamic's. Made with the event.
     */
    public Post eventDynamic(Event e) {
        Post p = posts.get(e.id);
        if (p == null) {
            p = new Post();
            p.did = e.id;
            p.uid = e.createUid;
            p.type = 5;
            p.content = e.name;
            p.location = e.location;
            p.time = e.createTime;
            posts.put(p.did, p);
        }
        return p;
    }
}
