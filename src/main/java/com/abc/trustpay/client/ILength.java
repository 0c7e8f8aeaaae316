/*
 * Int constants giving length limits for order, card, merchant, date and other fields, plus a
 * maximum count.
 */
package com.abc.trustpay.client;

/**
 * To define length.
 */
public interface ILength {

    int CERTIFICATENO_LEN = 30;
    int BATCHNO_LEN = 20;
    int ORDER_DESC_LEN = 100;
    int DATEYYYYMMDD_LEN = 10;
    int TIMEHHMMSS_LEN = 8;
    int ORDERID_LEN = 60;
    int MAXSUMCOUNT = 10000;
    int CARDNO_LEN = 20;
    int RESULT_NOTIFY_URL_LEN = 200;
    int MERCHANTID_LEN = 15;
}
