/*
 * Provides static shortcuts from the web container to the passport module's login, account and
 * membership state. Nearly every method obtains a PassportExBean with a numeric action code and
 * either queries the module through ModuleManager or sends the bean to it, casting any result to
 * the expected type. Nothing is cached, so each call reads the module's current state. getPtid
 * combines one such lookup with platform, package and mode checks to build a fixed-layout
 * identifier string.
 */
package com.iqiyi.webcontainer.utils;

import android.text.TextUtils;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;

import org.velreren.context.QyContext;
import org.velreren.context.mode.ModeContext;
import org.velreren.context.utils.ApkInfoUtil;
import org.velreren.context.utils.PlatformUtil;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;

public class WebPassportUtils {

    /**
     * The returned Object is cast and unboxed, so a null or non-Boolean result from the module
     * throws instead of returning false; the same holds for every boolean and int getter here.
     */
    public static boolean isLogin() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(100));
    }

    public static UserInfo getUserInfo() {
        return (UserInfo) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(101));
    }

    public static String getAuthcookie() {
        return (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(102));
    }

    public static String getUserId() {
        return (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(103));
    }

    public static String getUserName() {
        return (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(104));
    }

    public static String getUserIcon() {
        return (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(105));
    }

    public static boolean isVipValid() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(107));
    }

    public static boolean isHuangjinVip() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(108));
    }

    public static boolean isTaiwanVip() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(109));
    }

    public static boolean isMainlandVip() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(110));
    }

    public static boolean isBaiyinVip() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(111));
    }

    public static boolean isBaijinVip() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(112));
    }

    public static boolean isStudentVip() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(133));
    }

    public static boolean isVipSuspended() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(113));
    }

    public static boolean isVipSuspendedNow() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(114));
    }

    public static boolean isVipSuspendedForever() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(115));
    }

    public static boolean isVipExpired() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(116));
    }

    public static String getVipDeadline() {
        return (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(119));
    }

    /**
     * Unlike most getters in this class, this one is routed through getDataFromHostProcessModule
     * rather than getDataFromModule.
     */
    public static boolean isEmailActivite() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromHostProcessModule(PassportExBean.obtain(118));
    }

    /**
     * Also uses the host-process query; a null result fails when it is unboxed to int.
     */
    public static int getLoginType() {
        return (int) ModuleManager.getInstance().getPassportModule().getDataFromHostProcessModule(PassportExBean.obtain(122));
    }

    /**
     * The info object is attached to the bean before sending, because the module reads it from the
     * bean's userInfo field.
     */
    public static void setUserInfo(UserInfo info) {
        ICommunication passportModule = ModuleManager.getInstance().getPassportModule();
        PassportExBean out = PassportExBean.obtain(300);
        out.userInfo = info;
        passportModule.sendDataToModule(out);
    }

    public static void setVipSuspendNormal() {
        ModuleManager.getInstance().getPassportModule().sendDataToModule(PassportExBean.obtain(301));
    }

    public static void setModifyPwdCallFromHitLibrary() {
        ModuleManager.getInstance().getPassportModule().sendDataToModule(PassportExBean.obtain(307));
    }

    public static boolean isBindPhone() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(117));
    }

    /**
     * isStatic is written only when the flag is true; otherwise the bean keeps whatever value
     * obtain gave it. The callback is handed to sendDataToModule together with the bean, so any
     * result arrives through it and not as a return value.
     */
    public static void handleMustVerifyPhone(Callback<Object> callback, boolean isStopRegisterPhone) {
        ICommunication passportModule = ModuleManager.getInstance().getPassportModule();
        boolean isNeedHandle = isStopRegisterPhone;
        PassportExBean out = PassportExBean.obtain(222);
        if (isNeedHandle) {
            out.isStatic = false;
        }
        passportModule.sendDataToModule(out, callback);
    }

    public static boolean isTennisVipValid() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(227));
    }

    public static boolean isFunVipValid() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(241));
    }

    public static boolean isTennisVipExpired() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(228));
    }

    public static boolean isFunVipExpired() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(242));
    }

    public static String getTennisVipDeadline() {
        return (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(229));
    }

    public static String getFunVipDeadline() {
        return (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(243));
    }

    public static boolean isTennisVipSuspended() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(230));
    }

    public static boolean isFunVipSuspended() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(244));
    }

    public static boolean isTennisVipSuspendedTem() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(231));
    }

    public static boolean isFunVipSuspendedTem() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(245));
    }

    public static boolean isTennisVipSuspendedForever() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(232));
    }

    public static boolean isFunVipSuspendedForever() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(246));
    }

    public static boolean isGetVipFailed() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(233));
    }

    /**
     * Builds the id from fixed-width segments in this order: head, "02", ptid, package flag, "00",
     * region flag, "000000". For example, on a non-pad platform with no module value, a package
     * that is not the Qiyi package and non-Taiwan mode, the result is
     * "02"+"02"+"200"+"102"+"00"+"00"+"000000" = "02022001020000000000".
     */
    public static String getPtid() {
        String headInfo = "02";
        if (PlatformUtil.isGpadPlatform()) {
            headInfo = "03";
        }
        String ptid = "200";
        // A non-empty module value replaces the default "200" as-is. A value of another length
        // shifts every later segment and changes the total length.
        String tmp = (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(314));
        if (!TextUtils.isEmpty(tmp)) {
            ptid = tmp;
        }

        String iqiyiMobileFlag = "102";
        if (ApkInfoUtil.isQiyiPackage(QyContext.getAppContext())) {
            iqiyiMobileFlag = "101";
        }
        String taiwanFlag = "00";
        if (ModeContext.isTaiwanMode()) {
            taiwanFlag = "10";
        }
        return headInfo + "02" + ptid + iqiyiMobileFlag + "00" + taiwanFlag + "000000";
    }
}
