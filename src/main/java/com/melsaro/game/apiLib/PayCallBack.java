/*
 * Reports a payment's outcome, success or failure, each with a message.
 */
package com.melsaro.game.apiLib;

public interface PayCallBack {
    void success(String msg);
    void failed(String msg);
}
