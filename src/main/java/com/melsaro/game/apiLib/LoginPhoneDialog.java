/*
 * Builds, fills and shows the phone dialog in its constructor. The send button asks ApiManager for
 * a code, and the sign-in button sends the phone, code and oldId to msgLogin. Only a successful
 * sign-in stores the phone, tells the callback and dismisses the dialog.
 */
package com.melsaro.game.apiLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Phone sign-in, opened from LoginDialog with the same oldId and callback. A sign-in saves the
 * phone with its MD5, as LoginDialog does, so the next LoginDialog skips itself.
 */
public class LoginPhoneDialog {

    Activity mContext;
    final AlertDialog dialog;
    LoginCallBack mLoginCallBack;
    /**
     * Passed on to msgLogin unchanged.
     */
    String oldId;

    public LoginPhoneDialog(Activity context, String oldId, LoginCallBack loginCallBack) {
        mContext = context;
        this.oldId = oldId;
        this.mLoginCallBack = loginCallBack;
        // The style is looked up by name at run time, and an unknown name gives id 0.
        dialog = new AlertDialog.Builder(mContext, getResId(mContext, "youlfot_dialog_style", "style")).create();
        // Back and outside taps cannot close it, so a successful sign-in is the only way out.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The view must be set before show() builds the dialog's content.
        initAlertDialog(dialog);
        dialog.show();
        // Position and size are set after show() so they apply to the window as shown: at the
        // bottom, 332 dp wide, with a height that fits the content.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = UIUtils.dip2px(mContext, 332);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Returns 0 when the package has no resource of that name and type.
     */
    public int getResId(Context context, String name, String resType) {
        return context.getResources().getIdentifier(name, resType, context.getPackageName());
    }

    public void initAlertDialog(final AlertDialog dialog) {
        View view = mContext.getLayoutInflater().inflate(getResId(mContext, "youloft_dialog_login_phone", "layout"), null);
        final EditText etPhone = view.findViewById(getResId(mContext, "youloft_et_phone", "id"));
        final EditText etCode = view.findViewById(getResId(mContext, "youloft_et_code", "id"));
        view.findViewById(getResId(mContext, "youloft_send_code", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed phone goes out as it is; an empty one is answered by failed with
                // ApiManager's message, which is shown as a toast.
                ApiManager.sendMsg(etPhone.getText().toString().trim(), new NetCallBack() {
                    @Override
                    public void success(String rs) {
                        showMsg("验证码已发送");
                    }

                    @Override
                    public void failed(String msg) {
                        showMsg(msg);
                    }
                });
            }
        });
        view.findViewById(getResId(mContext, "youloft_login", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured before the request so the value stored on success is the one that was
                // sent, even if the field changes meanwhile.
                final String phone = etPhone.getText().toString().trim();
                ApiManager.msgLogin(phone, etCode.getText().toString().trim(), oldId, new NetCallBack() {
                    @Override
                    public void success(String rs) {
                        SPUtils.getInstance().put(SpConfig.USER_PHONE, phone);
                        SPUtils.getInstance().put("USER_PHONE_MD5", MD5Util.getMD5String(phone));
                        // The callback may be null; the phone is still stored and the dialog still
                        // closed.
                        if (mLoginCallBack != null) mLoginCallBack.success(phone);
                        dialog.dismiss();
                    }

                    @Override
                    public void failed(String error) {
                        // The dialog stays open so the user can correct the code.
                        showMsg("登录失败：" + error);
                    }
                });
            }
        });
        dialog.setView(view);
    }

    private void showMsg(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
