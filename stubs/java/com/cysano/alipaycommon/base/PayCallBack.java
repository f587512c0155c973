/*
 * Stand-in for the maker's Alipay library (a billing service that no registry serves, not rebuilt
 * here): the answer of one payment.
 */
package com.cysano.alipaycommon.base;

public interface PayCallBack {
    void paySuccess();

    void payFailure(String errorCode);
}
