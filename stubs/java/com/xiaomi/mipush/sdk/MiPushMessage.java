// Stand-in for the push SDK's message model (push SDK not served): the getters the app reads.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private String content;
    /**
     * These are always null here; the SDK fills them for pushes to a topic or alias.
     */
    private String topic;
    private String alias;
    private String description;
    // shown as a notification by the push service (arrived / clicked), else passed through
    private boolean notified;

    MiPushMessage(String content, String description, boolean notified) {
        this.content = content;
        this.description = description;
        this.notified = notified;
    }

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public String getDescription() {
        return description;
    }

    public boolean isNotified() {
        return notified;
    }
}
