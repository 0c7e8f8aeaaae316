package com.mirolio.pay.paymethod;

/**
 * 银行账户支付方式
 */
public class Account {

}
