/*
 * Carries one VIP offer: whether the user already holds it, whether today's reward was claimed,
 * its ids, price and display texts. VipManager builds a list of these from the server's JSON array
 * with fastjson, then shows at most the first two entries in its dialog.
 */
package com.melsaro.game.apiLib;

public class VipInfoBean {
    private boolean isvip;
    private String goodsid;
    /**
     * Integer price that VipManager divides by 100.0 for the button text, so 1800 shows as
     * "18.0元".
     */
    private int price;
    private String title;
    private String content;
    private String vipinfo;
    private String vipextradata;

    public boolean isIstodayreward() {
        return istodayreward;
    }

    public void setIstodayreward(boolean istodayreward) {
        this.istodayreward = istodayreward;
    }

    /**
     * VipManager sets this to true after a successful RewardVip call, so switching back to this
     * offer shows the claimed state.
     */
    private boolean istodayreward;

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid;
    }

    /**
     * Sent as the id in both the RewardVip and the VipOrder calls.
     */
    private String vipid;

    public boolean isIsvip() {
        return isvip;
    }

    public void setIsvip(boolean isvip) {
        this.isvip = isvip;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVipinfo() {
        return vipinfo;
    }

    public void setVipinfo(String vipinfo) {
        this.vipinfo = vipinfo;
    }

    public String getVipextradata() {
        return vipextradata;
    }

    public void setVipextradata(String vipextradata) {
        this.vipextradata = vipextradata;
    }

}
