/*
 * Shows a seven-day reward dialog and runs its two server round trips. The constructor builds the
 * dialog and shows it at once. initAlertDialog inflates the layout by resource name and sizes the
 * seven day slots. It then asks ApiManager.RewardLoginInfo for the list of days and fills each
 * slot's image and status icon; the claim button is enabled only when some entry has rewardbtntype
 * 1. A click calls ApiManager.RewardLogin. A parsed result with rewardbtntype 0 goes to the
 * caller's callback, fills the big image and text views, and turns the button into a dismiss
 * button.
 */
package com.melsaro.game.apiLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;

import java.util.List;

public class RewardDialog {
    /**
     * Supplies resources, the layout inflater and the Glide context; it must be an Activity
     * because getLayoutInflater is called on it.
     */
    Activity mContext;
    /**
     * Final and created in the constructor; the click listeners close the dialog through this
     * reference.
     */
    final AlertDialog dialog;
    /**
     * May be null; it is checked before success is called with the claimed reward info.
     */
    YouloftCallBack mCallBack;
    /**
     * Constructing the object is enough to display the dialog: the layout is set and both requests
     * are set up before Show() runs.
     */
    public RewardDialog( Activity context, YouloftCallBack callBack){
        this.mContext = context;
        this.mCallBack = callBack;
        // The style is looked up by name at run time; if no style has that name, getIdentifier
        // returns 0 and the builder falls back to its default theme.
        dialog = new AlertDialog.Builder(context,getResId(mContext,"youlfot_dialog_style","style")).create();
        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog background.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        initAlertDialog(dialog);
        Show();

    }
    /**
     * Window attributes are changed after show() and written back with setAttributes, so the
     * dialog spans the full width, fits its content height and is centered.
     */
    public void Show(){
        dialog.show();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;

        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(attributes);
    }
    /**
     * Resolves a resource by name and type in the app's own package and returns 0 when nothing
     * matches, so every id below depends on those names existing in the host app.
     */
    public int getResId(Context context,String name,String type){
        return context.getResources().getIdentifier(name,type,context.getPackageName());
    }


    public void initAlertDialog(AlertDialog dialog) {

        // Inflated with a null parent; the view is later handed to dialog.setView.
        int layoutId = getResId(mContext,"youloft_dialog_reward","layout");
        View view = mContext.getLayoutInflater().inflate(layoutId,null);

        // Every day slot gets height w, which is the screen width less
        // UIUtils.dip2px(mContext,115), divided by four. For example, a width of 1080 with dip2px
        // returning 345 gives (1080-345)/4 = 183.
        int w = (UIUtils.getScreenWidth(mContext)-UIUtils.dip2px(mContext,115))/4;
        // showIcon uses iconId for entries of rewardbtntype 0 and iconGrayId for type 1; btnId and
        // btnConfirmId are the two backgrounds of the claim button.
        int iconId = getResId(mContext,"youloft_reward_receive","drawable");
        int iconGrayId = getResId(mContext,"youloft_reward_unreceive","drawable");
        int btnId = getResId(mContext,"youloft_reward_btn","drawable");
        int btnConfirmId = getResId(mContext,"youloft_reward_btn_confirm","drawable");

        int containerId = getResId(mContext,"youloft_reward_container","id");
        int confirmId = getResId(mContext,"youloft_reward_confirm","id");
        int rewardBtnId = getResId(mContext,"youloft_reward_btn","id");
        int tvDayId = getResId(mContext,"youloft_tv_day","id");
        int bigImgId = getResId(mContext,"youloft_iv_big","id");
        int tvMsgId = getResId(mContext,"youloft_tv_msg","id");

        // Each of the seven slots has the same five views: a frame, an image, an _up image, a
        // cover and a status icon.
        int fl5Id = getResId(mContext,"youloft_fl5","id");
        int iv5Id = getResId(mContext,"youloft_iv5","id");
        int iv5UpId = getResId(mContext,"youloft_iv5_up","id");
        int iv5CoverId = getResId(mContext,"youloft_iv5_cover","id");
        int iv5StatusId= getResId(mContext,"youloft_iv5_status","id");

        int fl6Id = getResId(mContext,"youloft_fl6","id");
        int iv6Id= getResId(mContext,"youloft_iv6","id");
        int iv6UpId = getResId(mContext,"youloft_iv6_up","id");
        int iv6CoverId = getResId(mContext,"youloft_iv6_cover","id");
        int iv6StatusId = getResId(mContext,"youloft_iv6_status","id");

        int fl7Id = getResId(mContext,"youloft_fl7","id");
        int iv7Id = getResId(mContext,"youloft_iv7","id");
        int iv7UpId = getResId(mContext,"youloft_iv7_up","id");
        int iv7CoverId = getResId(mContext,"youloft_iv7_cover","id");
        int iv7StatusId = getResId(mContext,"youloft_iv7_status","id");

        int fl1Id = getResId(mContext,"youloft_fl1","id");
        int iv1Id = getResId(mContext,"youloft_iv1","id");
        int iv1UpId = getResId(mContext,"youloft_iv1_up","id");
        int iv1CoverId = getResId(mContext,"youloft_iv1_cover","id");
        int iv1StatusId = getResId(mContext,"youloft_iv1_status","id");

        int fl2Id= getResId(mContext,"youloft_fl2","id");
        int iv2Id = getResId(mContext,"youloft_iv2","id");
        int iv2UpId = getResId(mContext,"youloft_iv2_up","id");
        int iv2CoverId = getResId(mContext,"youloft_iv2_cover","id");
        int iv2StatusId = getResId(mContext,"youloft_iv2_status","id");

        int fl3Id = getResId(mContext,"youloft_fl3","id");
        int iv3Id = getResId(mContext,"youloft_iv3","id");
        int iv3UpId = getResId(mContext,"youloft_iv3_up","id");
        int iv3CoverId = getResId(mContext,"youloft_iv3_cover","id");
        int iv3StatusId= getResId(mContext,"youloft_iv3_status","id");

        int fl4Id = getResId(mContext,"youloft_fl4","id");
        int iv4Id = getResId(mContext,"youloft_iv4","id");
        int iv4UpId = getResId(mContext,"youloft_iv4_up","id");
        int iv4CoverId = getResId(mContext,"youloft_iv4_cover","id");
        int iv4StatusId= getResId(mContext,"youloft_iv4_status","id");





        View container = view.findViewById(containerId);
        View confirm = view.findViewById(confirmId);

        View rewardBtn =view.findViewById(rewardBtnId);
        TextView tvDay = view.findViewById(tvDayId);
        TextView tvMsg = view.findViewById(tvMsgId);
        ImageView imgBig = view.findViewById(bigImgId);

        // The frame, image, _up image and cover all get height w; the status icon keeps its layout
        // height.
        FrameLayout fl5 = view.findViewById(fl5Id);
        ImageView iv5 = view.findViewById(iv5Id);
        ImageView iv5Up = view.findViewById(iv5UpId);
        ImageView iv5Status = view.findViewById(iv5StatusId);
        View iv5Cover = view.findViewById(iv5CoverId);
        fl5.getLayoutParams().height = w;
        iv5Cover.getLayoutParams().height = w;
        iv5.getLayoutParams().height = w;
        iv5Up.getLayoutParams().height = w;

        FrameLayout fl6 = view.findViewById(fl6Id);
        ImageView iv6 = view.findViewById(iv6Id);
        ImageView iv6Up= view.findViewById(iv6UpId);
        ImageView iv6Status = view.findViewById(iv6StatusId);
        View iv6Cover= view.findViewById(iv6CoverId);
        fl6.getLayoutParams().height = w;
        iv6Cover.getLayoutParams().height= w;
        iv6.getLayoutParams().height = w;
        iv6Up.getLayoutParams().height = w;

        FrameLayout fl7 = view.findViewById(fl7Id);
        ImageView iv7 = view.findViewById(iv7Id);
        ImageView iv7Up = view.findViewById(iv7UpId);
        ImageView iv7Status = view.findViewById(iv7StatusId);
        View iv7Cover = view.findViewById(iv7CoverId);
        fl7.getLayoutParams().height = w;
        iv7Cover.getLayoutParams().height = w;
        iv7.getLayoutParams().height = w;
        iv7Up.getLayoutParams().height = w;

        FrameLayout fl1 = view.findViewById(fl1Id);
        ImageView iv1 = view.findViewById(iv1Id);
        ImageView iv1Up = view.findViewById(iv1UpId);
        ImageView iv1Status = view.findViewById(iv1StatusId);
        View iv1Cover = view.findViewById(iv1CoverId);
        fl1.getLayoutParams().height = w;
        iv1Cover.getLayoutParams().height =w;
        iv1.getLayoutParams().height = w;
        iv1Up.getLayoutParams().height = w;

        FrameLayout fl2 = view.findViewById(fl2Id);
        ImageView iv2 = view.findViewById(iv2Id);
        ImageView iv2Up = view.findViewById(iv2UpId);
        ImageView iv2Status = view.findViewById(iv2StatusId);
        View iv2Cover = view.findViewById(iv2CoverId);
        fl2.getLayoutParams().height = w;
        iv2Cover.getLayoutParams().height = w;
        iv2.getLayoutParams().height = w;
        iv2Up.getLayoutParams().height = w;

        FrameLayout fl3 = view.findViewById(fl3Id);
        ImageView iv3 = view.findViewById(iv3Id);
        ImageView iv3Up = view.findViewById(iv3UpId);
        ImageView iv3Status = view.findViewById(iv3StatusId);
        View iv3Cover = view.findViewById(iv3CoverId);
        fl3.getLayoutParams().height = w;
        iv3Cover.getLayoutParams().height = w;
        iv3.getLayoutParams().height = w;
        iv3Up.getLayoutParams().height =w;

        FrameLayout fl4 = view.findViewById(fl4Id);
        ImageView iv4 = view.findViewById(iv4Id);
        ImageView iv4Up = view.findViewById(iv4UpId);
        ImageView iv4Status = view.findViewById(iv4StatusId);
        View iv4Cover = view.findViewById(iv4CoverId);
        fl4.getLayoutParams().height = w;
        iv4Cover.getLayoutParams().height = w;
        iv4.getLayoutParams().height =w;
        iv4Up.getLayoutParams().height = w;

        // The view is attached before the listeners and requests are set up, and before the
        // constructor calls Show().
        dialog.setView(view);


        // First click handler, which claims the reward. The button is disabled at once so repeated
        // taps cannot start a second RewardLogin while one is pending.
        rewardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rewardBtn.setClickable(false);
                ApiManager.RewardLogin(new NetCallBack() {
                    @Override
                    public void success(String data) {
                        // bean stays null if fastjson throws, and parseObject also returns null
                        // for empty input, so both cases take the re-enable path below.
                        RewardBean bean = null;
                        try{
                            bean = JSON.parseObject(data,RewardBean.class);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // If parsing fails the button is re-enabled as on failure. If rewardbtntype
                        // is not 0, nothing on screen changes and the button stays unclickable.
                        if (bean == null) {
                            rewardBtn.setClickable(true);
                            return;
                        }
                        if (bean.getRewardbtntype() != 0){
                            return;
                        }

                        // The callback receives only the rewardinfo field, not the whole response.
                        if (mCallBack != null) mCallBack.success(bean.getRewardinfo());

                        showImg(bean,imgBig);
                        // The day label wraps the daytimes value in fixed text.
                        tvDay.setText("第"+bean.getDaytimes()+"天");
                        tvMsg.setText(bean.getRewarddetail());

                        // Hiding the container and showing confirm switches the dialog from the
                        // seven-day grid to the result view.
                        container.setVisibility(View.GONE);
                        rewardBtn.setBackgroundResource(btnConfirmId);
                        confirm.setVisibility(View.VISIBLE);
                        // The listener is replaced so the next tap dismisses instead of claiming
                        // again; the button is re-enabled only after this swap.
                        rewardBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        rewardBtn.setClickable(true);
                    }

                    @Override
                    public void failed(String msg) {

                        // A failure re-enables the button so the claim can be tried again.
                        rewardBtn.setClickable(true);
                    }
                });
            }
        });

        // Starts unclickable; only the info response below can enable it, so a failed or empty
        // response leaves the claim button unclickable.
        rewardBtn.setClickable(false);
        // Loads the state of all days. Each entry is routed by daytimes 1 to 7 to its slot; other
        // values get no slot but are still checked for type 1.
        ApiManager.RewardLoginInfo(new NetCallBack() {
            @Override
            public void success(String data) {
                List<RewardBean> list = null;
                try{
                    list = JSON.parseArray(data, RewardBean.class);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // A parse error, a null list or an empty list leaves the slots with their layout
                // images and the button disabled.
                if (list == null || list.size()<=0) return;
                for (RewardBean b:list){


                    switch (b.getDaytimes()){
                        case 1:
                            showImg(b,iv1);
                            showIcon(b,iv1Status,iconId,iv1Cover,iconGrayId);
                            break;
                        case 2:
                            showImg(b,iv2);
                            showIcon(b,iv2Status,iconId,iv2Cover,iconGrayId);
                            break;
                        case 3:
                            showImg(b,iv3);
                            showIcon(b,iv3Status,iconId,iv3Cover,iconGrayId);
                            break;
                        case 4:
                            showImg(b,iv4);
                            showIcon(b,iv4Status,iconId,iv4Cover,iconGrayId);
                            break;
                        case 5:
                            showImg(b,iv5);
                            showIcon(b,iv5Status,iconId,iv5Cover,iconGrayId);
                            break;
                        case 6:
                            showImg(b,iv6);
                            showIcon(b,iv6Status,iconId,iv6Cover,iconGrayId);
                            break;
                        case 7:
                            showImg(b,iv7);
                            showIcon(b,iv7Status,iconId,iv7Cover,iconGrayId);
                            break;
                        default:
                            break;
                    }
                    // Any entry with type 1 enables the button, whatever its daytimes; several
                    // such entries just repeat the same two calls.
                    if (b.getRewardbtntype() == 1){
                        rewardBtn.setBackgroundResource(btnId);
                        rewardBtn.setClickable(true);
                    }
                }
            }

            // On failure nothing changes: the slots keep their layout defaults and the button
            // stays unclickable.
            @Override
            public void failed(String msg) {

            }
        });

    }

    /**
     * Type 0 sets iconId and makes the cover visible; type 1 sets iconGrayId and leaves the cover
     * as laid out; any other type changes nothing.
     */
    private void showIcon(RewardBean bean, ImageView status, int iconId, View cover,int iconGrayId) {
        if (bean.getRewardbtntype() == 0){
            status.setImageResource(iconId);
            cover.setVisibility(View.VISIBLE);
        }else if (bean.getRewardbtntype() == 1){
            status.setImageResource(iconGrayId);
        }
    }

    /**
     * Loads the bean's icon value as a bitmap through a CornerTransform built with
     * UIUtils.dip2px(mContext,5) into the given view; a new transform is made on each call.
     */
    private void showImg(RewardBean bean, ImageView imv) {
        CornerTransform transformation = new CornerTransform(mContext, UIUtils.dip2px(mContext, 5));
        Glide.with(mContext).load(bean.getIcon()).asBitmap().transform(transformation).into(imv);
    }

    private void showLoginFailed(String msg){
        Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();

    }
}
