/*
 * Called by LoginPhoneDialog with the phone number after a successful sign-in.
 */
package com.melsaro.game.apiLib;

/**
 * Sign-in result: the id the user signed in with (phone, third-party id, or the old id on skip).
 */
public interface LoginCallBack {
    void success(String msg);
}
