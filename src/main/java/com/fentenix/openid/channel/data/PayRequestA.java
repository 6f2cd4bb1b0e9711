package com.fentenix.openid.channel.data;

/** Front data of an "abs" pay request. */
public class PayRequestA extends PayRequest {
}
