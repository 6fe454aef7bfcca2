/*
 * Fetches the VIP offers from the server and shows them in a dialog whose layout, style and
 * drawables are all looked up by resource name at runtime. The constructor starts the request; its
 * reply leads to initDialog, which fills up to two offer tabs, and each tab click goes through
 * vipBuyOrReward. That method stores the chosen offer's id, goods id and price in shared fields
 * and turns the one shared button into either a claim button for a VIP or a buy button for a
 * non-VIP. A successful claim is reported to the YouloftCallBack; a failed payment shows the
 * dialog again.
 */
package com.melsaro.game.apiLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class VipManager {
    /**
     * Must be an Activity, since the dialog and its layout inflater come from it.
     */
    Activity mContext;
    YouloftCallBack mCallBack;

    /**
     * Offer selected last; VipOrder reads these fields when the buy button is clicked.
     */
    int price;
    String vipId;
    String goodsId;

    public VipManager(Activity mContext, YouloftCallBack mCallBack) {
        this.mContext = mContext;
        this.mCallBack = mCallBack;
        // The dialog is built only once this request answers, so nothing appears right after
        // construction.
        ApiManager.GetVipInfo(new NetCallBack() {
            @Override
            public void success(String data) {
                // An empty reply returns here and no dialog is shown at all, unlike a failed
                // request, which still shows one.
                if (TextUtils.isEmpty(data)) return;
                List<VipInfoBean> vipBeans = null;
                try {
                    // A parse error is only printed; vipBeans stays null and the dialog opens with
                    // its offer area hidden.
                    vipBeans = JSON.parseArray(data, VipInfoBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                initDialog(vipBeans);
            }

            @Override
            public void failed(String msg) {
                initDialog(null);
            }
        });
    }

    /**
     * Resolves a resource by name and type in the app's own package; getIdentifier returns 0 when
     * no such resource exists.
     */
    public int getResId(Context context, String target, String type) {
        Resources resources = context.getResources();
        return resources.getIdentifier(target, type, context.getPackageName());
    }

    private void initDialog(List<VipInfoBean> vipBeans) {
        // The dialog uses the theme found under the style name "youlfot_dialog_style".
        final AlertDialog dialog = new AlertDialog.Builder(mContext, getResId(mContext, "youlfot_dialog_style", "style")).create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//去掉Dialog的边框
        View view = mContext.getLayoutInflater().inflate(getResId(mContext, "youloft_dialog_vip", "layout"), null);
        int tv_vip1_id = getResId(mContext, "youloft_tv_vip1", "id");
        int tv_vip2_id = getResId(mContext, "youloft_tv_vip2", "id");
        int tv_vip_content_id = getResId(mContext, "youloft_tv_vip_content", "id");
        int vip_btn_id = getResId(mContext, "youloft_vip_btn", "id");
        int vip_container_id = getResId(mContext, "youloft_vip_container", "id");
        int fl_vip2_id = getResId(mContext, "youloft_fl_vip2", "id");

        LinearLayout vip_container = view.findViewById(vip_container_id);
        TextView title_vip1 = view.findViewById(tv_vip1_id);
        TextView title_vip2 = view.findViewById(tv_vip2_id);
        TextView content_vip = view.findViewById(tv_vip_content_id);
        Button btnVip = view.findViewById(vip_btn_id);
        FrameLayout flVip2 = view.findViewById(fl_vip2_id);

        // With no offers the container is hidden, but the dialog is still shown.
        if (vipBeans == null || vipBeans.size() <= 0) {
            vip_container.setVisibility(View.GONE);
        } else {
            VipInfoBean vipInfoBean = vipBeans.get(0);
            // Cleared so a null first entry leaves no ids from an earlier selection.
            // vipBuyOrReward overwrites them otherwise.
            vipId = "";
            goodsId = "";
            if (vipInfoBean != null) {
                // The first offer is selected at start: its title, content and button state are
                // applied right away.
                title_vip1.setText(vipInfoBean.getTitle());
                content_vip.setText(vipInfoBean.getContent());
                vipBuyOrReward(dialog, btnVip, vipInfoBean);
                title_vip1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vipBuyOrReward(dialog, btnVip, vipInfoBean);
                        content_vip.setText(vipInfoBean.getContent());
                        // The selected tab turns white and the other gets the purple colour, which
                        // marks which offer the shared button now acts on.
                        title_vip1.setTextColor(Color.WHITE);
                        title_vip2.setTextColor(Color.parseColor("#7D5EFA"));
                    }
                });
            }
            // A second tab appears only when the list has two or more entries; entries past the
            // second are never shown.
            if (vipBeans.size() >= 2) {
                VipInfoBean vipInfoBean2 = vipBeans.get(1);
                // A null second entry hides the second tab, just as a one-item list does.
                if (vipInfoBean2 == null) {
                    flVip2.setVisibility(View.GONE);
                } else {
                    title_vip2.setText(vipInfoBean2.getTitle());
                    title_vip2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            vipBuyOrReward(dialog, btnVip, vipInfoBean2);
                            content_vip.setText(vipInfoBean2.getContent());
                            title_vip2.setTextColor(Color.WHITE);
                            title_vip1.setTextColor(Color.parseColor("#7D5EFA"));
                        }
                    });
                }
            } else {
                flVip2.setVisibility(View.GONE);
            }
        }
        // Width and height are set after show() on the dialog's window, which stretches it to full
        // width, sizes it to its content and centres it.
        dialog.setView(view);
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Called on every tab switch, it points the shared button at the given offer and overwrites
     * the shared id, goods id and price fields.
     */
    private void vipBuyOrReward(AlertDialog dialog, Button btnVip, final VipInfoBean vipInfoBean) {
        vipId = vipInfoBean.getVipid();
        goodsId = vipInfoBean.getGoodsid();
        price = vipInfoBean.getPrice();
        // Resets the button before each switch; without this a claimed, unclickable state from one
        // offer would carry over to the other.
        btnVip.setClickable(true);
        btnVip.setBackgroundResource(getResId(mContext, "youloft_vip_btn", "drawable"));
        // A VIP user gets a claim button; anyone else gets a buy button showing the price.
        if (vipInfoBean.isIsvip()) {
            btnVip.setText("领取");
            btnVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Claims with this offer's own vipid; on failure the button stays as it was
                    // and nothing is reported.
                    ApiManager.RewardVip(vipInfoBean.getVipid(), new NetCallBack() {
                        @Override
                        public void success(String data) {
                            // After a successful claim the button goes blank and unclickable, and
                            // the offer is marked as claimed today.
                            btnVip.setClickable(false);
                            btnVip.setText("");
                            btnVip.setBackgroundResource(getResId(mContext, "youloft_reward_btn_receive", "drawable"));
                            vipInfoBean.setIstodayreward(true);
                            mCallBack.success(data);
                        }

                        @Override
                        public void failed(String msg) {

                        }
                    });
                }
            });
            // An offer already claimed today shows the claimed look at once, although its claim
            // listener is still set.
            if (vipInfoBean.isIstodayreward()) {
                btnVip.setClickable(false);
                btnVip.setText("");
                btnVip.setBackgroundResource(getResId(mContext, "youloft_reward_btn_receive", "drawable"));
            }
        } else {
            // Price is shown in units of 100, e.g. 1800 becomes "18.0元 立即购买" and 1 becomes "0.01元
            // 立即购买".
            btnVip.setText(price / 100.0 + "元 立即购买");
            btnVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before ordering and comes back only if the pay callback
                    // reports failure.
                    dialog.dismiss();
                    // Uses the shared fields; each vipBuyOrReward call sets these and replaces
                    // this listener together, so they match the offer shown.
                    ApiManager.VipOrder(price, vipId, 0, goodsId, "", new NetCallBack() {
                        @Override
                        public void success(String data) {
                        }

                        @Override
                        public void failed(String msg) {

                        }
                    }, new PayCallBack() {
                        @Override
                        public void success(String payChannel) {
                        }

                        @Override
                        public void failed(String msg) {
                            dialog.show();
                        }
                    });
                }
            });
        }
    }


}
