/*
 * Immutable bundle that ChannelTask reads: type and front's params go to
 * ChannelManager.sendRequest, and callback receives the answer.
 */
package com.fentenix.openid.channel.dispatch;

import com.fentenix.openid.channel.data.PayRequest;

/** A request to the channel: its type ("abs", "oneclickpay"), its front data and the caller's callback. */
public class ChannelRequest {
    final String type;
    final PayRequest front;
    final ChannelCallback callback;

    public ChannelRequest(String type, PayRequest front, ChannelCallback callback) {
        this.type = type;
        this.front = front;
        this.callback = callback;
    }
}
