/*
 * Stand-in for the maker's Alipay library, a billing service that no registry serves and that is
 * not rebuilt here. It takes no money, so every payment answers unpaid: payFailure with Alipay's
 * code "6001" (payment cancelled). Only a test may make it answer paid, through
 * setAnswerPaidForTest, which the app never calls. It keeps the last subject and price asked.
 */
package com.cysano.alipaycommon.base;

import android.app.Activity;

public class AliPayCommonConfig {
    public static final String ERROR_NOT_PAID = "6001";
    public static AliPayCommonConfig sharedCommonConfig = new AliPayCommonConfig();

    private static boolean answerPaid;
    private static String lastSubject;
    private static double lastPrice;

    /** For tests only: true makes the next payments answer paid. */
    public static void setAnswerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    public static String getLastSubject() {
        return lastSubject;
    }

    public static double getLastPrice() {
        return lastPrice;
    }

    public void pay(String subject, double price, Activity activity, PayCallBack callBack) {
        lastSubject = subject;
        lastPrice = price;
        if (answerPaid) {
            callBack.paySuccess();
        } else {
            callBack.payFailure(ERROR_NOT_PAID);
        }
    }
}
