package com.fentenix.openid.channel.data;

/** Front data of an "oneclickpay" pay request. */
public class OneClickPayRequestB extends PayRequest {
}
