/*
 * Serializable holder for one redeem record's Type, Status and Goodsinfo, with getters and setters
 * for each.
 */
package com.melsaro.game.apiLib;

import java.io.Serializable;

public class RedeemConsumeBean implements Serializable {

    private int Type;
    private int Status;
    private String Goodsinfo;

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getGoodsinfo() {
        return Goodsinfo;
    }

    public void setGoodsinfo(String goodsinfo) {
        Goodsinfo = goodsinfo;
    }

    /**
     * Prints all three fields in braces, for example {Type=1, Status=0, Goodsinfo='x'}.
     */
    @Override
    public String toString() {
        return "{" +
                "Type=" + Type +
                ", Status=" + Status +
                ", Goodsinfo='" + Goodsinfo + '\'' +
                '}';
    }
}
