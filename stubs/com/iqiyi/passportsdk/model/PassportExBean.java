package com.iqiyi.passportsdk.model;

/**
 * Stand-in for the sign-in SDK's request bean: a request to the passport module, with the action
 * code that says what is asked (see com.iqiyi.passportsdk.PassportModule).
 */
public class PassportExBean {

    public final int action;
    public String authcookie;
    public UserInfo userInfo;
    public boolean isStatic = true;

    private PassportExBean(int action) {
        this.action = action;
    }

    public static PassportExBean obtain(int action) {
        return new PassportExBean(action);
    }
}
