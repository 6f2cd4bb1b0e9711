package com.fentenix.openid.channel.dispatch;

/** The caller's callback for a channel request. */
public interface ChannelCallback {
    /** The channel's answer, or null when the request failed. */
    void run(String result);
}
