package com.mirolio.pay.paymethod;

/**
 * 城商银行支付方式
 */
public class Lzbank {

}
