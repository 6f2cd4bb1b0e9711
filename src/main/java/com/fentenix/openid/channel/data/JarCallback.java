package com.fentenix.openid.channel.data;

/** Front data of an "oneclickpay" pay request. */
public class JarCallback extends PayRequest {
}
