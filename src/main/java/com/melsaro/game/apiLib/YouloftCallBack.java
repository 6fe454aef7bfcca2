/*
 * Callback with one success method; VipManager passes it the RewardVip reply.
 */
package com.melsaro.game.apiLib;

public interface YouloftCallBack {
    void success(String message);
}
