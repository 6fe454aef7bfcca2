/*
 * The submit button sends the trimmed card id and name to ApiManager.realNameCheck. Success
 * dismisses the dialog and calls DurationManager.start, while failure shows the message as a toast
 * and leaves the dialog open.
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
 * Real-name dialog that builds and shows itself in the constructor. It cannot be cancelled: it
 * closes only once the server accepts the name and ID number, and then starts the play timer.
 */
public class VerifyDialog {
    Activity mContext;
    final AlertDialog dialog;

    public VerifyDialog(Activity context) {
        mContext = context;
        // The style, and below it the layout and view ids, are looked up by name; getIdentifier
        // gives 0 for a missing name.
        dialog = new AlertDialog.Builder(mContext, getResId(mContext, "youlfot_dialog_style", "style")).create();
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The view is set before show(), which is when the dialog builds its content.
        initAlertDialog(dialog);
        dialog.show();
        // Applied after show() so the shown window is centred and 332 dp wide, with a height that
        // fits the content.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = UIUtils.dip2px(mContext, 332);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    public int getResId(Context context, String name, String resType) {
        return context.getResources().getIdentifier(name, resType, context.getPackageName());
    }

    public void initAlertDialog(final AlertDialog dialog) {
        View view = mContext.getLayoutInflater().inflate(getResId(mContext, "youloft_dialog_verify", "layout"), null);
        final EditText etName = view.findViewById(getResId(mContext, "youloft_et_name", "id"));
        final EditText etCardId = view.findViewById(getResId(mContext, "youloft_et_cardid", "id"));
        view.findViewById(getResId(mContext, "youloft_verify_submit", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // realNameCheck takes the card id first and the name second, the reverse of the
                // field order above.
                ApiManager.realNameCheck(etCardId.getText().toString().trim(), etName.getText().toString().trim(), new NetCallBack() {
                    @Override
                    public void success(String rs) {
                        dialog.dismiss();
                        // start reads whatever state DurationManager.init stored last, so timing
                        // and purchase limits follow that state.
                        DurationManager.start();
                    }

                    @Override
                    public void failed(String msg) {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        dialog.setView(view);
    }
}
