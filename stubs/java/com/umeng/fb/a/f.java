// Stand-in for Umeng feedback (obfuscated com.umeng.fb.a.f): the user info sent with feedback; e/a = contact map, f/b = remark map.
package com.umeng.fb.a;

import java.util.Map;

public class f {

    private Map<String, String> contact;
    private Map<String, String> remark;

    public Map<String, String> e() {
        return contact;
    }

    public void a(Map<String, String> contact) {
        this.contact = contact;
    }

    public Map<String, String> f() {
        return remark;
    }

    public void b(Map<String, String> remark) {
        this.remark = remark;
    }
}
