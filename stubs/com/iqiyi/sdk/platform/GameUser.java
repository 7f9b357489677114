// Stand-in for the game SDK's GameUser: the signed-in account.
package com.iqiyi.sdk.platform;

public class GameUser {
    public String uid;
    public String name;
    public String sign;
    public String nickName;
    public String isAdult;
    public String phone;
    public String timestamp;
}
