package com.mirolio.pay.paymethod;

/**
 * 微信支付方式
 * 
 */
public class Wechat {

}
