/*
 * Describes one red-dot place, keyed by page, block and place strings. It carries three
 * independent kinds of dot (function, social and marketing), each with its own id and strength
 * string, plus string-typed start, end and disappear times and a next_req_time value. Getters and
 * setters only hold the data. getID joins the three keys into one string, and toString builds a
 * readable dump on top of getID.
 */
package org.velreren.video.module.message.exbean.reddot;

import android.support.annotation.NonNull;

public class ReddotPlace {
    private String reddotPage;//当前页的标识
    private String reddotBlock;//当前区域的标识
    private String reddotPlace;//当前格子的标识
    private boolean functionReddot;//功能红点是否有未消除的红点(前畅后清，如果当前有未消除红点，只能等到红点消除再下发新红点，且不支持叠加)
    /**
     * Each dot kind keeps its own id field, so ids of different kinds are set and read
     * independently of their flags.
     */
    private long functionReddotId;
    private String functionStrength;//功能红点强度，高、中、低，由运营端控制设置
    /**
     * Unlike functionReddot and marketingReddot this is an int, so compare it against 1 rather
     * than treating it as a boolean.
     */
    private int socialReddot;//社交红点：1-显示社交红点;0-不显示社交红点
    private long socialReddotId;
    private String socialStrength;//社交红点强度，高、中、低，由运营端控制设置
    private boolean marketingReddot;//marketing运营位红点：true-显示独立运营位置红点;false-不显示独立运营位置红点
    private long marketingReddotId;
    private String marketingStrength;//marketing红点特性配置，以后新增的红点类型可能会有新的特性
    /**
     * The time type and time fields are Strings, so values like "0" and "1" are compared as text,
     * and any time must be parsed by whoever reads it.
     */
    private String reddotStartTimeType;//基于客户端本地时区，0表示立即，1表示指定时间
    private String reddotStartTime;//如果 reddotStartTimeType为0,则可不存在
    private String reddotEndTimeType;//基于客户端本地时区，0表示永不超时，1表示指定时间（但是超过结束时间，服务端会自动删除这条记录）
    private String reddotEndTime;//如果reddotEndTimeType为0,则可不存在
    private String reddotDisappearTime;//单位秒（默认是0:表示不消失）。用户触发打开操作后,红点超过配置的时间后自动消失
    /**
     * This is the only snake_case field, and its accessors keep that form as getNext_req_time and
     * setNext_req_time.
     */
    private long next_req_time;

    public String getReddotPage() {
        return reddotPage;
    }

    public void setReddotPage(String reddotPage) {
        this.reddotPage = reddotPage;
    }

    public String getReddotBlock() {
        return reddotBlock;
    }

    public void setReddotBlock(String reddotBlock) {
        this.reddotBlock = reddotBlock;
    }

    public String getReddotPlace() {
        return reddotPlace;
    }

    public void setReddotPlace(String reddotPlace) {
        this.reddotPlace = reddotPlace;
    }

    /**
     * Boolean getters here use a get prefix rather than is, and the same holds for
     * getMarketingReddot.
     */
    public boolean getFunctionReddot() {
        return functionReddot;
    }

    public void setFunctionReddot(boolean functionReddot) {
        this.functionReddot = functionReddot;
    }

    public long getFunctionReddotId() {
        return functionReddotId;
    }

    public void setFunctionReddotId(long functionReddotId) {
        this.functionReddotId = functionReddotId;
    }

    public String getFunctionStrength() {
        return functionStrength;
    }

    public void setFunctionStrength(String functionStrength) {
        this.functionStrength = functionStrength;
    }

    public int getSocialReddot() {
        return socialReddot;
    }

    public void setSocialReddot(int socialReddot) {
        this.socialReddot = socialReddot;
    }

    public long getSocialReddotId() {
        return socialReddotId;
    }

    public void setSocialReddotId(long socialReddotId) {
        this.socialReddotId = socialReddotId;
    }

    public String getSocialStrength() {
        return socialStrength;
    }

    public void setSocialStrength(String socialStrength) {
        this.socialStrength = socialStrength;
    }

    public boolean getMarketingReddot() {
        return marketingReddot;
    }

    public void setMarketingReddot(boolean marketingReddot) {
        this.marketingReddot = marketingReddot;
    }

    public long getMarketingReddotId() {
        return marketingReddotId;
    }

    public void setMarketingReddotId(long marketingReddotId) {
        this.marketingReddotId = marketingReddotId;
    }

    public String getMarketingStrength() {
        return marketingStrength;
    }

    public void setMarketingStrength(String marketingStrength) {
        this.marketingStrength = marketingStrength;
    }

    public String getReddotStartTimeType() {
        return reddotStartTimeType;
    }

    public void setReddotStartTimeType(String reddotStartTimeType) {
        this.reddotStartTimeType = reddotStartTimeType;
    }

    public String getReddotStartTime() {
        return reddotStartTime;
    }

    public void setReddotStartTime(String reddotStartTime) {
        this.reddotStartTime = reddotStartTime;
    }

    public String getReddotEndTimeType() {
        return reddotEndTimeType;
    }

    public void setReddotEndTimeType(String reddotEndTimeType) {
        this.reddotEndTimeType = reddotEndTimeType;
    }

    public String getReddotEndTime() {
        return reddotEndTime;
    }

    public void setReddotEndTime(String reddotEndTime) {
        this.reddotEndTime = reddotEndTime;
    }

    public String getReddotDisappearTime() {
        return reddotDisappearTime;
    }

    public void setReddotDisappearTime(String reddotDisappearTime) {
        this.reddotDisappearTime = reddotDisappearTime;
    }

    public long getNext_req_time() {
        return next_req_time;
    }

    public void setNext_req_time(long next_req_time) {
        this.next_req_time = next_req_time;
    }

    /**
     * Joins page, block and place with underscores: page "home", block "top" and place "vip" give
     * "home_top_vip". A null block or place appends the text "null". A null reddotPage makes new
     * StringBuilder(null) throw NullPointerException.
     */
    public String getID() {
        StringBuilder sb = new StringBuilder(reddotPage);
        sb.append("_").append(reddotBlock).append("_").append(reddotPlace);
        return sb.toString();
    }

    @Override
    @NonNull
    public String toString() {
        // Calls getID first, so it throws the same NullPointerException when reddotPage is null.
        // Every other field prints as text, null strings included.
        return "{getID=" + getID()
                + ",functionReddot=" + functionReddot
                + ",functionReddotId=" + functionReddotId
                + ",functionStrength=" + functionStrength
                + ",socialReddot=" + socialReddot
                + ",socialReddotId=" + socialReddotId
                + ",socialStrength=" + socialStrength
                + ",marketingReddot=" + marketingReddot
                + ",marketingReddotId=" + marketingReddotId
                + ",marketingStrength=" + marketingStrength
                + ",reddotStartTimeType=" + reddotStartTimeType
                + ",reddotStartTime=" + reddotStartTime
                + ",reddotEndTimeType=" + reddotEndTimeType
                + ",reddotEndTime=" + reddotEndTime
                + ",reddotDisappearTime=" + reddotDisappearTime
                + ",next_req_time=" + next_req_time
                + "}";
    }
}
