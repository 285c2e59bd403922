// Stand-in for Umeng feedback (older model API): a reply from the developer side.
package com.umeng.fb.model;

public class DevReply extends Reply {
}
