/*
 * Listener with a success carrying a code and message, and a failure carrying a message.
 */
package com.melsaro.game.apiLib;

public interface YouloftListener {
    public void success(int code, String msg);
    public void fail(String msg);
}
