// Stand-in for the Xiaomi push SDK: a pushed message (content, title, description, pass-through flag); only a run's own broadcast carries one.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String content;
    private final String title;
    private final String description;
    private final int passThrough;

    public MiPushMessage(String content, String title, String description, int passThrough) {
        this.content = content;
        this.title = title;
        this.description = description;
        this.passThrough = passThrough;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getPassThrough() {
        return passThrough;
    }

    @Override
    public String toString() {
        return "title={" + title + "}, description={" + description + "}, passThrough={"
                + passThrough + "}, content={" + content + "}";
    }
}
