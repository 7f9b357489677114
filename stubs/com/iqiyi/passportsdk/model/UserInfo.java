package com.iqiyi.passportsdk.model;

/**
 * Stand-in for the sign-in SDK's user: sign-in state and the login answer with the user's id,
 * name and cookie.
 */
public class UserInfo {

    public enum USER_STATUS {
        LOGOUT, LOGIN
    }

    private USER_STATUS mUserStatus = USER_STATUS.LOGOUT;
    private LoginResponse mLoginResponse;

    public USER_STATUS getUserStatus() {
        return mUserStatus;
    }

    public void setUserStatus(USER_STATUS status) {
        mUserStatus = status;
    }

    public LoginResponse getLoginResponse() {
        return mLoginResponse;
    }

    public void setLoginResponse(LoginResponse loginResponse) {
        mLoginResponse = loginResponse;
    }

    public static class LoginResponse {
        public String uname;
        public String cookie_qencry;
        private String mUserId;

        public String getUserId() {
            return mUserId;
        }

        public void setUserId(String userId) {
            mUserId = userId;
        }
    }
}
