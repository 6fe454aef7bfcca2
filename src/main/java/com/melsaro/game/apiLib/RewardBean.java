/*
 * Plain holder for one reward, with getters and setters: a button type, info, detail and extra
 * texts, an icon string, and a daytimes count. Unlike RedeemConsumeBean it does not implement
 * Serializable.
 */
package com.melsaro.game.apiLib;

public class RewardBean {

    /**
     * rewardbtntype and daytimes read 0 until set, and the string fields read null.
     */
    private int rewardbtntype;
    private String rewardinfo;
    private String rewarddetail;
    private String rewardextra;

    private String icon;

    private int daytimes;

    public int getRewardbtntype() {
        return rewardbtntype;
    }

    public void setRewardbtntype(int rewardbtntype) {
        this.rewardbtntype = rewardbtntype;
    }

    public String getRewardinfo() {
        return rewardinfo;
    }

    public void setRewardinfo(String rewardinfo) {
        this.rewardinfo = rewardinfo;
    }

    public String getRewarddetail() {
        return rewarddetail;
    }

    public void setRewarddetail(String rewarddetail) {
        this.rewarddetail = rewarddetail;
    }

    public String getRewardextra() {
        return rewardextra;
    }

    public void setRewardextra(String rewardextra) {
        this.rewardextra = rewardextra;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getDaytimes() {
        return daytimes;
    }

    public void setDaytimes(int daytimes) {
        this.daytimes = daytimes;
    }
}
