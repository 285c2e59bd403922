// Stand-in for the app's HTTP API server, which cannot be had (replacement backend).
package com.belrevex.moca.stubserver;

import com.belrevex.moca.stubserver.Call.ApiError;
import com.belrevex.moca.stubserver.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement backend (stands in for the app's server): launch, device, system and
 * account endpoints. Request keys and reply fields follow core/endpoints/ApiEndpoints and
 * api/UserApiImpl, api/SystemInfoClient.
 *
 * Accounts: Register/SendCaptcha issues a four-digit code per phone (no SMS: a test reads it with
 * BackendServer.captchaFor); type 0 (sign-up) needs a phone without account, 2 (reset) and 3 (new
 * device) one with an account, 1 (binding) either. Register/ValidateCode or Register/VaildPVC
 * verify it; Register/Reg creates the user when the phone is verified or the request carries its
 * code, or, for a QQ/Weibo
 * sign-up (reg_from 2/3 with open_id, phone = the open id), a user without phone bound to that
 * identity. Passwords arrive as md5 hex and are stored and compared as such. Login/Login checks
 * phone and password (-2 no such account, -3 wrong password, -21 banned) or the third-party identity
 * (-16 none bound) and answers the whole user with a fresh sessid and checkcode "" (an empty code
 * table keeps the app's skey empty). Each account keeps the devices it signed in from: a sign-in from
 * another device answers code "500" with the account's phone until it carries the code sent to that
 * phone (an account with no phone is asked to bind one: Login/LogPBinding). Login/Wake from a device
 * that is no longer the account's newest sign-in answers -19.
 */
final class AccountApi {

    private AccountApi() {
    }

    /**
     * Adds every account-side route to the server. All handlers share the one Store s, so state
     * left by one call, such as a verified captcha, a pending binding or a recorded device, is
     * what a later call from the same client finds. A handler fails a request by throwing ApiError
     * with a negative code and a message.
     */
    static void register(final BackendServer server) {
        final Store s = server.store();

        // Keyed by regid, so a second activation with the same regid replaces its device info and
        // does not raise the devices count.
        server.route("moca/Advert/Active", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                String regid = c.need("regid");
                s.activeDevices.put(regid, c.str("device_info"));
                return Json.obj("regid", regid, "devices", s.activeDevices.size());
            }
        });

        server.route("moca/System/Info", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) {
                // A missing versionCode reads as -1, which is below any known update code, so such
                // a client is still offered the update.
                int clientCode = c.integer("versionCode", -1);
                int type = server.updateType;
                // an update is only offered to clients older than it (when its code is known)
                if (type != 0 && server.updateVersionCode > 0 && clientCode >= server.updateVersionCode) {
                    type = 0;
                }
                // With type 0 the reply echoes the client's own version and code, with an empty
                // url and description, so the client sees itself as current.
                return Json.obj(
                        "version", type == 0 ? c.str("version") : server.updateVersion,
                        "versionCode", type == 0 ? clientCode : server.updateVersionCode,
                        "url", type == 0 ? "" : c.base + BackendServer.APK_PATH,
                        "updateDesc", type == 0 ? "" : server.updateDesc,
                        "type", type,
                        "start_img_iphone_1", "",
                        "start_img_iphone_2", server.startImage,
                        "help_html", c.base + "faq/faq-mobile1.html",
                        "ganging_rule", "",
                        "systime", System.currentTimeMillis());
            }
        });

        server.route("moca/System/GetDomainInfo", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) {
                // The host:port the client reached this server on; it serves as both the upload
                // and the download domain.
                String self = hostPort(c.base);
                List<Object> spread = new ArrayList<Object>();
                // A configured rpc address is listed; an empty one gives an empty list rather than
                // a list holding one empty string.
                if (!server.rpcAddress.isEmpty()) {
                    spread.add(server.rpcAddress);
                }
                return Json.obj(
                        "upload_domain_name", self,
                        "down_domain_name", self,
                        "upload_log_name", server.rpcAddress,
                        "rpc_domain_name", server.rpcAddress,
                        "flags", server.flags,
                        "spread_service", spread);
            }
        });

        server.route("moca/system/getOpenfireIp", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) {
                String self = hostPort(c.base);
                // Cuts the port from the last colon, so "host:8080" answers "host"; with no colon
                // the whole value is returned.
                int colon = self.lastIndexOf(':');
                return Json.obj("server_ip", colon < 0 ? self : self.substring(0, colon));
            }
        });

        server.route("moca/Register/SendCaptcha", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                // The number is trimmed and checked before the type checks, so a malformed phone
                // fails with -4 before any account lookup.
                String phone = phone(c.need("phone"));
                // With no type the request counts as binding (1), the one type that needs no
                // account check either way.
                int type = c.integer("type", 1);
                // 0 sign-up (a new phone), 1 binding (any phone), 2 reset and 3 new device (an
                // account's phone)
                if (type == 2 || type == 3) {
                    if (s.byPhone(phone) == null) {
                        throw new ApiError(-2, "no account with this phone");
                    }
                } else if (type == 0 && s.byPhone(phone) != null) {
                    throw new ApiError(-13, "phone already registered");
                }
                // Records the first device id the request carries; Register/VaildPVC prefers a
                // captcha sent to the asking device when it matches codes without a phone.
                s.issueCaptcha(phone, c.first("device", "device_id", "imei"), type);
                // Echoes resend_num, or 0 when it is absent.
                return Json.obj("phone", phone, "resend_num", c.integer("resend_num", 0));
            }
        });

        server.route("moca/Register/ValidateCode", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                String phone = c.need("phone");
                // A match marks the captcha verified but keeps it, so a later Register/Reg or
                // Login/LogPBinding for this phone can rely on the flag without the code.
                checkCaptcha(s, phone, c.need("validate_code"));
                return Json.obj("phone", phone);
            }
        });

        server.route("moca/Register/VaildPVC", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                String code = c.need("code");
                // no phone in this request: the captcha with this code, preferring one sent to the
                // same device, then the newest
                String device = c.first("device", "device_id");
                Store.Captcha hit = null;
                for (Store.Captcha k : s.captchas.values()) {
                    if (!k.code.equals(code)) {
                        continue;
                    }
                    boolean kDev = k.device.equals(device);
                    boolean hitDev = hit != null && hit.device.equals(device);
                    // A match replaces the current pick when there is none yet, when it was sent
                    // to the asking device and the pick was not, or when both agree on the device
                    // and it is newer. Example: code 1234 sent at t=5 to another device and at t=3
                    // to this one gives the t=3 captcha.
                    if (hit == null || (kDev && !hitDev) || (kDev == hitDev && k.time > hit.time)) {
                        hit = k;
                    }
                }
                if (hit == null) {
                    throw new ApiError(-20, "wrong captcha");
                }
                // Marked verified and left in the store; the reply names the phone, because the
                // request did not carry one.
                hit.verified = true;
                return Json.obj("phone", hit.phone);
            }
        });

        // Shared by Register/Reg and Register/AbroadReg, so both follow the same rules.
        BackendServer.Handler reg = new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                String password = c.need("password");
                String openId = c.str("open_id");
                // A missing reg_from reads as 1, a phone sign-up; only 2 or 3 together with a
                // non-empty open_id make a third-party sign-up.
                String from = fromOf(c.integer("reg_from", 1));
                boolean third = !openId.isEmpty() && !from.equals("*");
                String phone = c.str("phone");
                // a QQ/Weibo sign-up without phone sends the open id in its place
                boolean phoneless = third
                        && (phone.isEmpty() || phone.equals(openId) || phone.equals(c.str("auth_id")));
                // The identity is checked first, so an identity already bound fails with -13
                // whatever phone the request carries.
                if (third && s.byIdentity(from, openId) != null) {
                    throw new ApiError(-13, "identity already registered");
                }
                if (!phoneless) {
                    phone = phone(c.need("phone"));
                    if (s.byPhone(phone) != null) {
                        throw new ApiError(-13, "phone already registered");
                    }
                    Store.Captcha k = s.captchas.get(phone);
                    // The phone passes if it was verified by an earlier call or if this request
                    // carries its current code; a stale or missing captcha gives -20.
                    boolean ok = k != null && (k.verified || k.code.equals(c.str("validate_code")));
                    if (!ok) {
                        throw new ApiError(-20, "phone not verified");
                    }
                }
                User u = s.newUser();
                u.phone = phoneless ? "" : phone;
                u.password = password;
                u.nickname = c.str("nickname");
                u.sex = c.integer("sex", 0);
                // Read with default 0 here, while fromOf above was given default 1; both values
                // map to a phone sign-up.
                u.regFrom = c.integer("reg_from", 0);
                u.country = c.str("country");
                u.city = c.str("city");
                // The first of region and city the request carries.
                u.region = c.first("region", "city");
                u.avatar = c.str("head_url");
                u.birthday = c.str("birthday");
                u.deviceToken = c.str("device_token");
                // Sign-up also counts as a sign-in: the user is online and the device is recorded,
                // so a later Login/Login from this device needs no code.
                u.lastLogin = System.currentTimeMillis();
                u.online = true;
                signedInFrom(c, u);
                if (third) {
                    // Stored as "from:open_id", the same key form Login/LogPBinding and
                    // Login/IsBinding use.
                    s.thirdParty.put(from + ":" + openId, u.uid);
                }
                if (!phoneless) {
                    // The captcha is used up, so its code cannot confirm a further step.
                    s.captchas.remove(phone);
                }
                // The chat-account hook is optional; when set, it is given the new account's hx_id
                // and hx_password.
                if (server.chatAccounts != null) {
                    server.chatAccounts.accountCreated(u.hxId, u.hxPassword);
                }
                return userJson(s, u);
            }
        };
        server.route("moca/Register/Reg", reg);
        server.route("moca/Register/AbroadReg", reg);

        server.route("moca/Register/ModifyPassword", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                // "retrieve" resets a forgotten password by phone and captcha with no old
                // password; any other type changes it by uid and old password.
                if ("retrieve".equals(c.str("type"))) {
                    User u = s.byPhone(c.need("phone"));
                    if (u == null) {
                        throw new ApiError(-2, "no such account");
                    }
                    checkCaptcha(s, u.phone, c.need("validate_code"));
                    u.password = c.need("password");
                    // The captcha is removed once the reset is done, so the same code cannot reset
                    // the password again.
                    s.captchas.remove(u.phone);
                    return Json.obj("uid", u.uid);
                }
                User u = user(s, c.first("uid", "login_uid"));
                // Passwords are md5 hex, so they are compared ignoring case: an upper-case and a
                // lower-case digest of the same password match.
                if (!u.password.equalsIgnoreCase(c.str("old_password"))) {
                    throw new ApiError(-3, "wrong password");
                }
                u.password = c.need("new_password");
                return Json.obj("uid", u.uid);
            }
        });

        server.route("moca/Login/Login", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u;
                // An open_id without a password means a third-party sign-in; "from" and open_id
                // form the identity key.
                if (c.has("open_id") && !c.has("password")) {
                    // sign-in with a third-party identity: none bound -> -16 (the app signs up)
                    u = s.byIdentity(c.str("from"), c.str("open_id"));
                    if (u == null) {
                        throw new ApiError(-16, "no account for this identity");
                    }
                } else {
                    u = s.byPhone(c.need("phone"));
                    if (u == null) {
                        throw new ApiError(-2, "no such account");
                    }
                    if (c.has("password")) {
                        if (!u.password.equalsIgnoreCase(c.str("password"))) {
                            throw new ApiError(-3, "wrong password");
                        }
                    } else {
                        checkCaptcha(s, u.phone, c.need("validate_code"));
                        s.captchas.remove(u.phone);
                        return login(s, c, u);
                    }
                }
                // Reached after a password or third-party sign-in; a device this account has not
                // used must be confirmed before login() runs.
                if (!trusted(c, u)) {
                    // a device this account has not signed in from: confirm by the code sent to its
                    // phone, or (no phone) bind one
                    if (u.phone.isEmpty() || !c.has("validate_code")) {
                        // Returned as a normal reply, not an ApiError, and no session is changed;
                        // an account with no phone always gets it, whatever code is sent.
                        return Json.obj("code", "500", "phone", u.phone);
                    }
                    checkCaptcha(s, u.phone, c.str("validate_code"));
                    s.captchas.remove(u.phone);
                }
                return login(s, c, u);
            }
        });

        server.route("moca/Login/BindingLogin", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                String phone = c.need("phone");
                // avail carries the key Login/LogPBinding gave the chosen account when it answered
                // status 1.
                if (c.has("avail")) {
                    // the account chosen after Login/LogPBinding status 1 keeps the phone and the
                    // third-party identity
                    Store.Binding b = s.bindings.get(phone);
                    String uid = c.need("uid");
                    // The key must be the one issued for this uid under this phone; a uid or key
                    // from another binding gives -10.
                    if (b == null || !c.str("avail").equals(b.keys.get(uid))) {
                        throw new ApiError(-10, "key check failed");
                    }
                    User chosen = user(s, uid);
                    User holder = s.byPhone(phone);
                    // The other account that held this phone gives it up, so afterwards only the
                    // chosen account has it.
                    if (holder != null && holder != chosen) {
                        holder.phone = "";
                    }
                    chosen.phone = phone;
                    chosen.password = c.need("password");
                    // Moves the identity to the chosen account, replacing whichever account it
                    // pointed to.
                    s.thirdParty.put(b.identity, chosen.uid);
                    // The pending binding and its keys are dropped, so the choice cannot be made a
                    // second time.
                    s.bindings.remove(phone);
                    s.captchas.remove(phone);
                    return login(s, c, chosen);
                }
                User u = s.byPhone(phone);
                if (u == null) {
                    throw new ApiError(-2, "no such account");
                }
                if (!u.password.equalsIgnoreCase(c.str("password"))) {
                    throw new ApiError(-3, "wrong password");
                }
                // Without avail, a plain phone and password sign-in that also binds the identity
                // when an open_id is sent.
                if (c.has("open_id")) {
                    s.thirdParty.put(c.str("from") + ":" + c.str("open_id"), u.uid);
                }
                return login(s, c, u);
            }
        });

        // Answers status 0 when no account has the phone or the identity, 1 when the phone and the
        // identity belong to two accounts, 2 when the phone's account takes the identity, 3 when
        // the identity's account takes the phone.
        BackendServer.Handler phoneBinding = new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                String phone = phone(c.need("phone"));
                String openId = c.need("open_id");
                String identity = c.str("from") + ":" + openId;
                // The code is optional here; when sent it must match and it marks the phone
                // verified, which the branch for a phone without an account requires.
                if (c.has("validate_code")) {
                    checkCaptcha(s, phone, c.str("validate_code"));
                }
                User u = s.byPhone(phone);
                User mine = s.byIdentity(c.str("from"), openId);
                String status;
                if (u != null) {
                    // an existing account: bound after its password is checked
                    if (!u.password.equalsIgnoreCase(c.str("password"))) {
                        throw new ApiError(-3, "wrong password");
                    }
                    if (mine != null && mine != u) {
                        // two accounts: the owner chooses which keeps phone and identity
                        Store.Binding b = s.newBinding(phone, identity);
                        List<Object> accounts = new ArrayList<Object>();
                        for (User a : new User[] { u, mine }) {
                            String key = s.token(8);
                            b.keys.put(a.uid, key);
                            accounts.add(Json.obj("uid", a.uid, "avatar", a.avatar, "nickname", a.nickname,
                                    "dynamic", s.postsOf(a.uid).size(), "fans", s.fansOf(a.uid).size(),
                                    "focus", s.followingOf(a.uid).size(), "key", key));
                        }
                        // The account list goes out as a JSON string inside the reply's result
                        // field.
                        return Json.obj("status", "1", "result", Json.write(accounts));
                    }
                    status = "2";
                } else {
                    Store.Captcha k = s.captchas.get(phone);
                    if (k == null || !k.verified) {
                        throw new ApiError(-20, "phone not verified");
                    }
                    if (mine == null) {
                        // nobody yet: the app goes on to sign up (Register/Reg) with this phone
                        return Json.obj("status", "0", "result", "");
                    }
                    // the identity's account (no phone yet) takes this one
                    u = mine;
                    u.phone = phone;
                    u.password = c.need("password");
                    status = "3";
                }
                // Reached only in cases 2 and 3: the captcha is used up, the identity points at
                // the account and it is signed in.
                s.captchas.remove(phone);
                s.thirdParty.put(identity, u.uid);
                Map<String, Object> user = login(s, c, u);
                // As with status 1, result holds the user JSON written as a string.
                return Json.obj("status", status, "result", Json.write(user));
            }
        };
        server.route("moca/Login/LogPBinding", phoneBinding);
        server.route("moca/Login/AbroadLogPBinding", phoneBinding);

        server.route("moca/Login/IsBinding", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) {
                User u = s.user(s.thirdParty.get(c.str("from") + ":" + c.str("open_id")));
                if (u == null) {
                    // No account for this identity: every field is zero or empty.
                    return Json.obj("code", "0", "register", 0, "binding", 0, "phone", "", "uid", "", "avatar", "");
                }
                return Json.obj("code", "1", "register", 1, "binding", 1, "phone", u.phone, "uid", u.uid,
                        "avatar", u.avatar);
            }
        });

        server.route("moca/Login/IsExist", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) {
                // Looks the phone up as sent, without the trimming and checking that phone() does.
                return Json.obj("status", s.byPhone(c.str("phone")) != null ? "1" : "0");
            }
        });

        server.route("moca/Login/Logout", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = s.user(c.first("uid", "login_uid"));
                String device = device(c);
                // a device the account has since left (signed in elsewhere) ends no session
                if (u != null && (device.isEmpty() || u.loginDevice.isEmpty() || u.loginDevice.equals(device))) {
                    u.online = false;
                    u.loginDevice = "";
                    // A fresh sessid and usertoken replace the old ones, so values held by the
                    // signed-out client no longer match the account's.
                    u.sessid = s.token(16);
                    u.userToken = s.token(16);
                }
                // An unknown uid is not an error: the reply is the same and nothing is changed.
                return Json.obj("uid", c.str("uid"));
            }
        });

        server.route("moca/Login/Wake", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = user(s, c.first("uid", "login_uid"));
                String device = device(c);
                // -19 only when both device ids are known and differ. Example: signed in on A and
                // then B, loginDevice is B, so Wake from A fails while Wake from B passes.
                if (!u.loginDevice.isEmpty() && !device.isEmpty() && !device.equals(u.loginDevice)) {
                    throw new ApiError(-19, "signed in on another device");
                }
                u.lastSeen = System.currentTimeMillis();
                return Json.obj("uid", u.uid);
            }
        });

        server.route("moca/session/ModiSessid", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = user(s, c.first("uid", "login_uid"));
                // Issues a new sessid for the uid with no device or password check.
                u.sessid = s.token(16);
                return Json.obj("sessid", u.sessid, "checkcode", "");
            }
        });

        server.route("moca/User/UpOnline", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = user(s, c.first("uid", "login_uid"));
                // A missing online reads as 1; any other value marks the user offline.
                u.online = c.integer("online", 1) == 1;
                u.lastSeen = System.currentTimeMillis();
                if (c.has("device_info")) {
                    u.settings.put("device_info", c.str("device_info"));
                }
                return Json.obj(
                        "is_modisessid", 0,
                        "video", Json.obj("is_auth", u.isAuth, "file_name", u.videoFile),
                        "level", u.level,
                        "ganging_time", intSetting(u, "ganging_time", 0),
                        "ganging_limit", 0,
                        "ganging_type", 0,
                        "task", Json.obj("flower_num", 0, "status", 0, "type", 0, "news_ids", new ArrayList<Object>()));
            }
        });

        server.route("moca/User/UserConfig", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = user(s, c.first("uid", "login_uid"));
                // Only these keys are stored and only when the request carries them; the others
                // keep their values.
                for (String k : new String[] { "msg", "gift", "atte", "notice", "system", "push_msg_type" }) {
                    if (c.params().containsKey(k)) {
                        u.settings.put(k, c.str(k));
                    }
                }
                // Answers a copy of all the user's settings, including ones stored elsewhere such
                // as device_info.
                return new LinkedHashMap<String, Object>(u.settings);
            }
        });

        server.route("moca/UserVip/get", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                User u = user(s, c.first("uid", "login_uid"));
                // An expiry of 0 or less means no VIP and answers an empty expire_time.
                return Json.obj("level", u.level, "expire_time", u.vipExpire > 0 ? Store.time(u.vipExpire) : "");
            }
        });

        server.route("moca/Banner/Info", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) {
                return new ArrayList<Object>(s.banners);
            }
        });

        server.route("moca/Label/List", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) {
                List<Object> groups = new ArrayList<Object>();
                for (Map.Entry<String, List<String>> e : s.labels.entrySet()) {
                    // One group per label title, in the order the labels map iterates.
                    groups.add(Json.obj("title", e.getKey(), "content", new ArrayList<Object>(e.getValue())));
                }
                return groups;
            }
        });

        server.route("moca/Feedback/add", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                String content = c.need("content");
                s.feedback.add(Json.obj("uid", c.first("uid", "login_uid"), "content", content,
                        "time", Store.time(System.currentTimeMillis())));
                return Json.obj("count", s.feedback.size());
            }
        });

        server.route("moca/Error/Index", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) {
                // Keeps every parameter of the crash report as sent.
                s.crashes.add(new LinkedHashMap<String, Object>(c.params()));
                return Json.obj("count", s.crashes.size());
            }
        });

        server.route("moca/Message/Report", new BackendServer.Handler() {
            @Override
            public Object handle(Call c) throws ApiError {
                // Called only for its check: an unknown uid fails with -2 before anything is
                // stored.
                user(s, c.first("uid", "login_uid"));
                s.reports.add(Json.obj("uid", c.first("uid", "login_uid"), "to_uid", c.str("to_uid"),
                        "did", c.str("did"), "type", c.str("type"), "content", c.str("content"),
                        "from_way", c.str("from_way")));
                return Json.obj("count", s.reports.size());
            }
        });
    }

    // ---- shared helpers ----

    static String hostPort(String base) {
        String h = base;
        if (h.startsWith("http://")) {
            h = h.substring(7);
        }
        while (h.endsWith("/")) {
            h = h.substring(0, h.length() - 1);
        }
        return h;
    }

    static String phone(String phone) throws ApiError {
        // Trimmed, then an optional leading plus and 5 to 20 digits: " +12345 " passes as
        // "+12345", while "12-345" and "1234" give -4.
        String p = phone.trim();
        if (!p.matches("\\+?[0-9]{5,20}")) {
            throw new ApiError(-4, "invalid phone");
        }
        return p;
    }

    static void checkCaptcha(Store s, String phone, String code) throws ApiError {
        // Compares only with the captcha last stored for this phone. It does not remove the
        // captcha; callers remove it once their step is done, and ValidateCode keeps it for a
        // later step.
        Store.Captcha k = s.captchas.get(phone);
        if (k == null || !k.code.equals(code)) {
            throw new ApiError(-20, "wrong captcha");
        }
        k.verified = true;
    }

    /** The user with this uid, or error -2. */
    static User user(Store s, String uid) throws ApiError {
        User u = s.user(uid);
        if (u == null) {
            throw new ApiError(-2, "no such account");
        }
        return u;
    }

    static Map<String, Object> login(Store s, Call c, User u) throws ApiError {
        // The ban check comes before any state changes, so a banned account keeps its old session
        // and devices.
        if (u.banned) {
            throw new ApiError(-21, "account banned");
        }
        u.sessid = s.token(16);
        u.online = true;
        u.lastLogin = System.currentTimeMillis();
        // The stored device_token is kept when the request sends none.
        if (c.has("device_token")) {
            u.deviceToken = c.str("device_token");
        }
        signedInFrom(c, u);
        return userJson(s, u);
    }

    /** The app's device id (HttpHelper sends it as platform_id and device_id). */
    static String device(Call c) {
        // The first of these ids the request carries; none gives an empty id.
        return c.first("platform_id", "device_id", "imei");
    }

    /** True when the account has signed in from this device (or has no device yet). */
    static boolean trusted(Call c, User u) {
        // An account with no devices accepts any device. signedInFrom never records an empty id,
        // so once a device is recorded, a request with no device id is asked for a code.
        return u.devices.isEmpty() || u.devices.contains(device(c));
    }

    static void signedInFrom(Call c, User u) {
        // A request with no device id records nothing and leaves loginDevice as it was.
        String d = device(c);
        if (!d.isEmpty()) {
            u.devices.add(d);
            u.loginDevice = d;
        }
    }

    /** The sign-in a Register/Reg reg_from stands for: 2 QQ, 3 Weibo, else "*" (phone). */
    static String fromOf(int regFrom) {
        return regFrom == 2 ? "qq" : regFrom == 3 ? "weibo" : "*";
    }

    /** The whole user as login and register answer it. */
    static Map<String, Object> userJson(Store s, User u) {
        // The black list holds only the keys of the user's blacklist map.
        List<Object> black = new ArrayList<Object>(s.blacklistOf(u.uid).keySet());
        Map<String, Object> m = Json.obj(
                "uid", u.uid,
                "phone", u.phone,
                "hx_id", u.hxId,
                "hx_password", u.hxPassword,
                "usertoken", u.userToken,
                "sessid", u.sessid,
                "checkcode", "",
                "is_auth", u.isAuth,
                "nickname", u.nickname,
                "sex", u.sex,
                "avatar", u.avatar,
                "region", u.region,
                "signature", u.signature,
                "age", Store.age(u.birthday),
                "integral", u.integral,
                "background_img", u.background,
                "birthday", u.birthday,
                "rmb", u.rmb,
                "shareCnt", 0,
                "vipArr", "",
                "message", intSetting(u, "msg", 1),
                "gift", intSetting(u, "gift", 1),
                "notice", intSetting(u, "notice", 1),
                "atte", intSetting(u, "atte", 1),
                "system", intSetting(u, "system", 1),
                "career", u.career,
                "hobby", u.hobby,
                "label", u.label,
                "file_name", u.videoFile,
                "level", u.level,
                "ganging_time", intSetting(u, "ganging_time", 0),
                "album", new ArrayList<Object>(u.album),
                "black_list", black,
                "close_notice_group", new ArrayList<Object>());
        return m;
    }

    static int intSetting(User u, String key, int dflt) {
        try {
            // A missing key gives null, and parseInt throws on null as on any non-number, so the
            // default is used: with no "msg" setting, message answers 1.
            return Integer.parseInt(u.settings.get(key));
        } catch (Exception e) {
            return dflt;
        }
    }
}
