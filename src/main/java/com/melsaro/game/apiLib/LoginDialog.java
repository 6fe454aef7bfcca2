/*
 * Shows a bottom-anchored login dialog with QQ, WeChat, phone and skip choices, unless a saved
 * phone passes its digest check, in which case the caller's callback gets that phone at once. The
 * constructor builds the dialog, wires its views in initAlertDialog, then calls Show. QQ and
 * WeChat results come back through a listener kept in the static LoginManager.mLoginCallBack. Each
 * such result is bound on the server with ApiManager.bindLogin together with oldId, then saved in
 * SPUtils and passed on. Phone login hands over to LoginPhoneDialog, and skip returns oldId
 * unchanged.
 */
package com.melsaro.game.apiLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.melsaro.game.InAppChannel.LoginManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginDialog {

    Activity mContext;
    final AlertDialog dialog;
    /**
     * May be null; each place here that calls it checks first.
     */
    LoginCallBack mLoginCallBack;
    /**
     * Sent along with every bindLogin, passed to LoginPhoneDialog, and returned as the result when
     * the user skips.
     */
    String oldId;

    public LoginDialog(Activity context, String oldId, LoginCallBack loginCallBack) {
        mContext = context;
        this.oldId = oldId;
        this.mLoginCallBack = loginCallBack;
        // The style is looked up by name at runtime, so renaming the resource changes the theme
        // without a compile error.
        dialog = new AlertDialog.Builder(mContext, getResId(mContext, "youlfot_dialog_style", "style")).create();
        // Back and outside taps cannot close it; only a bound login, the phone choice or skip
        // dismiss it.
        dialog.setCancelable(false);
        // Clears the window's own background so only the inflated layout's background is drawn.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        initAlertDialog(dialog);
        // Building a LoginDialog is enough to show it; callers make no separate Show call.
        Show();
    }

    public void Show() {
        String phone = SPUtils.getInstance().getString(SpConfig.USER_PHONE);
        String phoneMd5 = SPUtils.getInstance().getString("USER_PHONE_MD5");
        // Both checks must hold: a stored phone whose saved digest is missing or differs from
        // MD5Util.getMD5String(phone) falls through to the dialog.
        if (!TextUtils.isEmpty(phone) && TextUtils.equals(phoneMd5, MD5Util.getMD5String(phone))) {
            Log.e("phone", phone);
            if (mLoginCallBack != null) mLoginCallBack.success(phone);
        } else {
            dialog.show();
            // The window attributes are changed after show(), once the dialog's window is in use,
            // to pin it to the bottom at a width of 332 dip.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = UIUtils.dip2px(mContext, 332);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
        }
    }


    /**
     * getIdentifier returns 0 when no resource of that name and type exists.
     */
    public int getResId(Context context, String name, String resType) {
        return context.getResources().getIdentifier(name, resType,
                context.getPackageName());
    }

    /**
     * The layout must contain all four view ids, because each found view gets a click listener
     * with no null check.
     */
    public void initAlertDialog(final AlertDialog dialog) {
        int rid = getResId(mContext, "youloft_dialog_login_home", "layout");
        View view = mContext.getLayoutInflater().inflate(rid, null);
        int qqId = getResId(mContext, "youloft_qq", "id");
        int wxId = getResId(mContext, "youloft_wx", "id");
        int phoneId = getResId(mContext, "youloft_phone", "id");
        int skipId = getResId(mContext, "youloft_skip", "id");

        View qqView = view.findViewById(qqId);
        View wxView = view.findViewById(wxId);
        View phoneView = view.findViewById(phoneId);
        View skipView = view.findViewById(skipId);

        // This is a static slot on LoginManager. Building another LoginDialog replaces this
        // listener, so only the latest dialog receives QQ and WeChat results. Dismissing the
        // dialog clears its own listener.
        final YouloftListener listener = LoginManager.mLoginCallBack = new YouloftListener() {
            @Override
            public void success(int type, final String msg) {
                // Nothing is stored until the server accepts the binding of this account to oldId.
                ApiManager.bindLogin(msg, type, oldId, new NetCallBack() {
                    @Override
                    public void success(String rs) {
                        // Saving the phone and its digest together lets the next Show skip the
                        // dialog.
                        SPUtils.getInstance().put(SpConfig.USER_PHONE, msg);
                        SPUtils.getInstance().put("USER_PHONE_MD5", MD5Util.getMD5String(msg));
                        if (mLoginCallBack != null) mLoginCallBack.success(msg);
                        // Dismissing also fires the listener below, which frees the static slot.
                        dialog.dismiss();
                    }

                    @Override
                    public void failed(String error) {
                        // On failure the dialog stays open, so the user can try again.
                        showLoginFailed("登录失败：" + error);
                    }
                });
            }

            @Override
            public void fail(String msg) {

            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Only this dialog's own listener is cleared, so dismissing an older dialog leaves
                // a newer one's listener in place.
                if (LoginManager.mLoginCallBack == listener) LoginManager.mLoginCallBack = null;
            }
        });

        qqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.loginQQ(mContext, "YOUR_QQ_APP_ID");
            }
        });
        wxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.loginWx(mContext, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
            }
        });
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first clears the static listener, so late QQ or WeChat results no
                // longer reach this dialog.
                dialog.dismiss();
                new LoginPhoneDialog(mContext, oldId, mLoginCallBack);
            }
        });
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip calls no server and saves nothing, so the next Show opens the dialog again.
                if (mLoginCallBack != null) mLoginCallBack.success(oldId);
                dialog.dismiss();
            }
        });
        // The view has to be set before the dialog is shown, which the constructor does by calling
        // this before Show.
        dialog.setView(view);
    }

    private boolean isPhoneNum(String phoneNum) {
        String num = "^[1]([3-9])[0-9]{9}$";
        Pattern pattern = Pattern.compile(num);
        Matcher matcher = pattern.matcher(phoneNum);
        return matcher.find();
    }

    private void showLoginFailed(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
