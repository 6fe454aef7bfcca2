/*
 * Receives a request's outcome: response text, or a failure message.
 */
package com.melsaro.game.apiLib;

public interface NetCallBack {
    void success(String rs);
    void failed(String msg);
}
