// Stand-in for Umeng feedback (older model API, obfuscated com.umeng.fb.model.c): a reply from the developer side.
package com.umeng.fb.model;

public class c extends Reply {
}
