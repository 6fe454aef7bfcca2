/*
 * Drives LoginDialog through each way out: a stored phone with a saved MD5, the QQ and WeChat
 * buttons, phone sign-in with the code the server printed, a wrong code, and skip. Each test reads
 * the outcome from the callback, from the dialog's showing state and from what was saved in
 * SPUtils.
 */
package com.melsaro.game.apiLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ApiTestBase {
    /**
     * Only its success is handed to the dialog, so done() tells whether the dialog reported a
     * sign-in.
     */
    private final Result loggedIn = new Result();

    @Test
    public void aStoredPhoneWhoseMd5MatchesSkipsTheDialog() {
        SPUtils.getInstance().put("USER_PHONE", "13800000000");
        // With an MD5 that does not match the stored phone, the phone counts for nothing: the
        // dialog shows and no result is given.
        SPUtils.getInstance().put("USER_PHONE_MD5", "not its md5");
        new LoginDialog(activity, "device-1", loggedIn::success);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(loggedIn.done());

        SPUtils.getInstance().put("USER_PHONE_MD5", MD5Util.getMD5String("13800000000"));
        // Forgets the first dialog, so the null check below sees only what the second one did.
        ShadowDialog.reset();
        new LoginDialog(activity, "device-1", loggedIn::success);
        assertEquals("13800000000", loggedIn.ok);
        // With a matching MD5 the result is given during construction, with no wait, and no dialog
        // is created at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void qqAndWeChatBindTheirIdSaveItAndClose() {
        // Both buttons follow the same path. Each pass clears USER_PHONE at its end, because a
        // stored phone with a matching MD5 would make the next dialog answer at once, as in the
        // first test.
        for (String choice : new String[]{"youloft_qq", "youloft_wx"}) {
            Result result = new Result();
            new LoginDialog(activity, "device-1", result::success);
            Dialog dialog = dialogWith(choice);
            dialog.findViewById(id(choice)).performClick();
            until(result::done);
            assertFalse(dialog.isShowing());
            // The id that the sign-in returns is saved as the phone, together with its MD5, and
            // that pair is what lets a later dialog skip itself.
            assertEquals(result.ok, SPUtils.getInstance().getString("USER_PHONE"));
            assertEquals(MD5Util.getMD5String(result.ok), SPUtils.getInstance().getString("USER_PHONE_MD5"));
            assertFalse(SPUtils.getInstance().getString("USER_ID").isEmpty());
            SPUtils.getInstance().put("USER_PHONE", "");
        }
    }

    /**
     * Opens the phone form and asks for a code for 13900000000. Returns once the server has
     * printed a code for that number, with the dialog still open.
     */
    private Dialog phoneDialog() {
        new LoginDialog(activity, "device-1", loggedIn::success);
        dialogWith("youloft_phone").findViewById(id("youloft_phone")).performClick();
        Dialog dialog = dialogWith("youloft_et_phone");
        ((EditText) dialog.findViewById(id("youloft_et_phone"))).setText("13900000000");
        dialog.findViewById(id("youloft_send_code")).performClick();
        until(() -> smsCode("13900000000") != null);
        return dialog;
    }

    @Test
    public void phoneSignInWithTheSentCodeSavesThePhone() {
        Dialog dialog = phoneDialog();
        ((EditText) dialog.findViewById(id("youloft_et_code"))).setText(smsCode("13900000000"));
        dialog.findViewById(id("youloft_login")).performClick();
        until(loggedIn::done);
        assertEquals("13900000000", loggedIn.ok);
        assertEquals("13900000000", SPUtils.getInstance().getString("USER_PHONE"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aWrongCodeShowsTheErrorAndTheDialogStays() {
        Dialog dialog = phoneDialog();
        ((EditText) dialog.findViewById(id("youloft_et_code"))).setText("wrong");
        dialog.findViewById(id("youloft_login")).performClick();
        until(() -> ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
        assertEquals("登录失败：验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // A failed sign-in gives the caller no answer, and the dialog stays open for another try.
        assertFalse(loggedIn.done());
    }

    @Test
    public void skipReportsTheOldIdAndStoresNothing() {
        new LoginDialog(activity, "device-1", loggedIn::success);
        Dialog dialog = dialogWith("youloft_skip");
        dialog.findViewById(id("youloft_skip")).performClick();
        // Skip answers at once with the device id that was passed in: nothing is awaited before
        // this check.
        assertEquals("device-1", loggedIn.ok);
        assertFalse(dialog.isShowing());
        assertEquals("", SPUtils.getInstance().getString("USER_PHONE"));
    }
}
