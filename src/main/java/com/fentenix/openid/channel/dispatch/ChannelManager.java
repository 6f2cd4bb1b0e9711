/*
 * Dispatches pay requests through a singleton: each overload wraps its request and callback in a
 * ChannelRequest tagged "abs" or "oneclickpay" and runs it in a new ChannelTask built with this
 * manager. sendRequest keeps connectMode across calls. The first successful route, direct or the
 * default proxy, fixes the route used by every later request. The overloads differ only in the
 * request type they accept.
 */
package com.fentenix.openid.channel.dispatch;

import com.fentenix.openid.common.SdkConfig;
import com.fentenix.openid.core.net.NetworkSettings.ConnectMode;
import com.fentenix.openid.core.net.NetworkSettings.ProxyConfig;

/**
 *
 *         渠道管理分发者，通过该类去拉起渠道
 */
public class ChannelManager {
	static final String TAG = ChannelManager.class.getSimpleName();
	/** 记录本次连接网络是何种方式 */
	ConnectMode connectMode = ConnectMode.NeverTry;

	public long lastTime;

	/**
	 * Created eagerly when the class loads, so getInstance only returns it; the synchronized
	 * modifier adds locking but not lazy creation.
	 */
	private static ChannelManager instance = new ChannelManager();

	private ChannelManager() {

	}

	public static synchronized ChannelManager getInstance() {
		return instance;
	}

	/** 按记录的连接方式发送请求；首次请求先直连，失败后尝试代理，并记录成功的方式 */
	String sendRequest(RequestSender sender, String path, String params) {
		String result = null;
		switch (connectMode) {
		case NeverTry:
			result = sender.send(path, params, null);
			// A null result counts as failure; a non-null one fixes Direct for all later requests.
			if (result != null) {
				connectMode = ConnectMode.Direct;
				break;
			}
			// If the direct attempt fails and the proxy is disabled or also fails, the mode stays
			// NeverTry, so the next request repeats the full probe.
			if (SdkConfig.isProxyEnabled()) {
				result = sender.send(path, params, ProxyConfig.DEFAULT);
				if (result != null) {
					connectMode = ConnectMode.ViaProxy;
				}
			}
			break;
		// Once a mode is fixed, the other route is never tried again; a later failure simply
		// returns null.
		case Direct:
			result = sender.send(path, params, null);
			break;
		case ViaProxy:
			result = sender.send(path, params, ProxyConfig.DEFAULT);
			break;
		// Reached only for a ConnectMode other than these three, and returns null.
		default:
			break;
		}
		return result;
	}

	/**
	 * Nothing is returned to the caller; every call builds a fresh ChannelTask carrying the
	 * request, its callback and the "abs" tag.
	 */
	public final void payAbs(com.fentenix.openid.channel.data.PayRequestA front, ChannelCallback callback) {
		new ChannelTask(this, new ChannelRequest("abs", front, callback)).execute();
	}

	public final void payAbs(com.fentenix.openid.channel.data.PayRequestB front, ChannelCallback callback) {
		new ChannelTask(this, new ChannelRequest("abs", front, callback)).execute();
	}

	public final void payAbs(com.fentenix.openid.channel.data.PayRequestC front, ChannelCallback callback) {
		new ChannelTask(this, new ChannelRequest("abs", front, callback)).execute();
	}

	public final void payAbs(com.fentenix.openid.channel.data.PayRequestD front, ChannelCallback callback) {
		new ChannelTask(this, new ChannelRequest("abs", front, callback)).execute();
	}

	public final void payAbs(com.fentenix.openid.channel.data.PayRequestE front, ChannelCallback callback) {
		new ChannelTask(this, new ChannelRequest("abs", front, callback)).execute();
	}

	/**
	 * One-click requests carry the "oneclickpay" tag instead of "abs" but are otherwise dispatched
	 * the same way.
	 */
	public final void payOneClick(com.fentenix.openid.channel.data.OneClickPayRequest front, ChannelCallback callback) {
		new ChannelTask(this, new ChannelRequest("oneclickpay", front, callback)).execute();
	}

	public final void payAbs(com.fentenix.openid.channel.data.PayRequestF front, ChannelCallback callback) {
		new ChannelTask(this, new ChannelRequest("abs", front, callback)).execute();
	}

	public final void payAbs(com.fentenix.openid.channel.data.PayRequestG front, ChannelCallback callback) {
		new ChannelTask(this, new ChannelRequest("abs", front, callback)).execute();
	}

	public final void payOneClick(com.fentenix.openid.channel.data.OneClickPayRequestB front, ChannelCallback callback) {
		new ChannelTask(this, new ChannelRequest("oneclickpay", front, callback)).execute();
	}
}
