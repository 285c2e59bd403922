// Stand-in for Umeng feedback (older model API): a reply of a conversation.
package com.umeng.fb.model;

public class Reply {
}
