/*
 * Plain data holder for one user's state: a system switch, whether external jumps and purchases
 * are allowed, real-name and adult status, a countdown, a limited-period flag and two spending
 * limits. Each is a private field with a plain getter and setter; boolean getters prefix the field
 * name with "is", giving names such as isIssysopen.
 */
package com.melsaro.game.apiLib;

public class UserStateBean {
    /**
     * Until a setter runs, every boolean here reads false and every int reads 0, so an unfilled
     * bean reads as system closed, no purchases allowed, not real-name verified and all limits
     * zero.
     */
    private boolean issysopen;//系统总开关

    public boolean isIssysopen() {
        return issysopen;
    }

    public void setIssysopen(boolean issysopen) {
        this.issysopen = issysopen;
    }

    private boolean isallowjump;//是否允许跳转外链

    public boolean isIsallowjump() {
        return isallowjump;
    }

    public void setIsallowjump(boolean isallowjump) {
        this.isallowjump = isallowjump;
    }

    private boolean canbuy;//是否可内购

    public boolean isCanbuy() {
        return canbuy;
    }

    public void setCanbuy(boolean canbuy) {
        this.canbuy = canbuy;
    }

    private int timelimitSeconds;//倒计时秒数

    public int getTimelimitSeconds() {
        return timelimitSeconds;
    }

    public void setTimelimitSeconds(int timelimitSeconds) {
        this.timelimitSeconds = timelimitSeconds;
    }

    private boolean isrealname;//是否已实名

    public boolean isIsrealname() {
        return isrealname;
    }

    public void setIsrealname(boolean isrealname) {
        this.isrealname = isrealname;
    }

    private boolean isadult;//是否成年

    public boolean isIsadult() {
        return isadult;
    }

    public void setIsadult(boolean isadult) {
        this.isadult = isadult;
    }

    private boolean islimithour;//当前是否处于限制时段

    public boolean isIslimithour() {
        return islimithour;
    }

    public void setIslimithour(boolean islimithour) {
        this.islimithour = islimithour;
    }

    /**
     * No unit is fixed by this class; the value is stored and returned exactly as set.
     */
    private int moneylimit;//内购限额

    public int getMoneylimit() {
        return moneylimit;
    }

    public void setMoneylimit(int moneylimit) {
        this.moneylimit = moneylimit;
    }


    private int moneylimittotal;//消费总额限制

    public int getMoneylimittotal() {
        return moneylimittotal;
    }

    public void setMoneylimittotal(int moneylimittotal) {
        this.moneylimittotal = moneylimittotal;
    }
}
