/*
 * Builds a transparent full-screen FrameLayout holding two MovedImageButton views, each
 * UIUtils.dip2px(context,50) on a side. The constructor does all the work and attaches the layer
 * to the activity's android.R.id.content view. The first button opens a new RewardDialog on each
 * click with the builder's callBack. The second creates a VipManager on each click and forwards
 * its success data to the builder's vipCallBack. Builder gathers the two callbacks, and build()
 * creates and attaches the overlay at once, so each build adds another layer.
 */
package com.melsaro.game.apiLib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class RewardOpenHelper {

    public RewardOpenHelper(final Activity context, final Builder builder) {

        MovedImageButton rewardBtn = new MovedImageButton(context);
        int rewardIconId= getResId(context,"youloft_float_icon","drawable");
        rewardBtn.setBackgroundResource(rewardIconId);
        rewardBtn.setOnCustomClickListener(new OnCustomClickListener() {
            @Override
            public void onClick(View view) {
                new RewardDialog(context, builder.mCallBack);
            }
        });
        // Placed at the left edge, a third of the way down UIUtils.getRealHeight, and the same
        // point is passed to initXY. With a height of 1920 the button sits at y = 640.
        rewardBtn.setX(0);
        rewardBtn.setY(UIUtils.getRealHeight(context)/3);
        rewardBtn.initXY(0, (UIUtils.getRealHeight(context)/3));

        ViewGroup contentView = context.getWindow().getDecorView().findViewById(android.R.id.content);
        FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // One params object, 50 by 50 as converted by dip2px, is shared by both buttons.
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(UIUtils.dip2px(context,50), UIUtils.dip2px(context,50));


        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        frameLayout.addView(rewardBtn, buttonParams);


        int vipIconId = getResId(context,"youloft_float_vip","drawable");
        MovedImageButton vipBtn = new MovedImageButton(context);
        vipBtn.setBackgroundResource(vipIconId);
        vipBtn.setOnCustomClickListener(new OnCustomClickListener() {
            @Override
            public void onClick(View view) {
                // builder.mVipCallBack is called without a null check, so vipCallBack must be set
                // before build if this button can be tapped.
                new VipManager(context, new YouloftCallBack() {
                    @Override
                    public void success(String data) {
                        builder.mVipCallBack.success(data);
                    }
                });
            }
        });
        vipBtn.setX(0);
        // Half the real height: with 1920 this gives y = 960, below the reward button at 640.
        vipBtn.setY(UIUtils.getRealHeight(context)/2);
        vipBtn.initXY(0, (UIUtils.getRealHeight(context)/2));
        frameLayout.addView(vipBtn,buttonParams);
        // The overlay is added last, after both buttons, above the existing content children.
        contentView.addView(frameLayout, overlayParams);

    }

    public static class Builder{
        YouloftCallBack mCallBack;
        YouloftCallBack mVipCallBack;
        public Builder(){

        }
        public Builder callBack(YouloftCallBack callBack){
            mCallBack = callBack;
            return this;
        }
        public Builder vipCallBack(YouloftCallBack callBack){
            mVipCallBack = callBack;
            return this;
        }
        public RewardOpenHelper build(Activity context){

            return new RewardOpenHelper(context,this);
        }
    }
    public int getResId(Context context,String name,String type){
        return context.getResources().getIdentifier(name,type,context.getPackageName());
    }
}
