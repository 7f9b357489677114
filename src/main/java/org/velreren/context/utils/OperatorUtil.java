/*
 * Works out the mobile carrier as one of three Chinese operators or UNKNOWN. getOperatorType and
 * getOperatorTypeV2 first read a stored operator_id preference (1 Unicom, 2 Mobile, 3 Telecom, any
 * other stored value UNKNOWN). They fall back to getOperatorTypeByAPI only when no value is
 * stored; that method matches the SIM operator code prefix when READ_PHONE_STATE is granted.
 * getOperatorForMptcp maps the API result to a short label only while on Wi-Fi with mobile data
 * on, which isMobileEnabled reads by reflection.
 */
package org.velreren.context.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qiyi.baselib.net.NetWorkTypeUtils;
import com.qiyi.baselib.net.NetworkStatus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.ExceptionUtils;
import org.velreren.basecore.utils.SharedPreferencesFactory;

public class OperatorUtil {

    public static enum OPERATOR {
        UNKNOWN,
        China_Mobile,
        China_Telecom,
        China_Unicom,
    }

    private static final String TAG = "Setting_Flow";

    @SuppressLint("MissingPermission")
    public static OPERATOR getOperatorType(Context cxt) {
        OPERATOR result = OPERATOR.UNKNOWN;
        // -1 is the default for a missing preference and is the only case that consults the SIM; a
        // stored 0 or 4 yields UNKNOWN without checking the SIM.
        int id = SharedPreferencesFactory.get(cxt, "operator_id", -1);
        DebugLog.log(TAG, "operator_id:", id);
        if (id != -1) {
            switch (id) {
                case 3:
                    result = OPERATOR.China_Telecom;
                    return result;
                case 1:
                    result = OPERATOR.China_Unicom;
                    return result;
                case 2:
                    result = OPERATOR.China_Mobile;
                    return result;
                default:
                    result = OPERATOR.UNKNOWN;
                    return result;
            }
        } else {
            result = getOperatorTypeByAPI(cxt);
        }
        return result;
    }

    /**
     * Same mapping and fallback as getOperatorType; only the case order differs, so both return
     * the same result for every id.
     */
    public static OPERATOR getOperatorTypeV2(Context cxt) {
        OPERATOR result = OPERATOR.UNKNOWN;
        int id = SharedPreferencesFactory.get(cxt, "operator_id", -1);
        DebugLog.log(TAG, "operator_id:", id);
        if (id != -1) {
            switch (id) {
                case 1:
                    result = OPERATOR.China_Unicom;
                    return result;
                case 2:
                    result = OPERATOR.China_Mobile;
                    return result;
                case 3:
                    result = OPERATOR.China_Telecom;
                    return result;
                default:
                    result = OPERATOR.UNKNOWN;
                    return result;
            }
        } else {
            result = getOperatorTypeByAPI(cxt);
        }
        return result;
    }

    public static OPERATOR getOperatorTypeByAPI(Context cxt) {
        OPERATOR result = OPERATOR.UNKNOWN;
        // Without the permission the method returns UNKNOWN rather than throwing.
        if (ContextCompat.checkSelfPermission(cxt, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager manager =
                    (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager == null) {
                result = OPERATOR.UNKNOWN;
                return result;
            }
            // Starts empty so that if getSimOperator throws, op stays empty and the result stays
            // UNKNOWN.
            String op = "";
            try {
                op = manager.getSimOperator();
            } catch (Exception e) {
                // ignore
            }
            if (!TextUtils.isEmpty(op)) {
                // Matching is by prefix on the MCC+MNC string, e.g. "46007" gives China_Mobile;
                // codes from other countries and unlisted 460 codes stay UNKNOWN.
                if (op.startsWith("46001") || op.startsWith("46006") || op.startsWith("46009")) {
                    result = OPERATOR.China_Unicom;
                } else if (op.startsWith("46000") || op.startsWith("46002") || op.startsWith("46007")) {
                    result = OPERATOR.China_Mobile;
                } else if (op.startsWith("46003") || op.startsWith("46011") || op.startsWith("46005")) {
                    result = OPERATOR.China_Telecom;
                }
            }
        }
        return result;
    }

    public static String getOperatorForMptcp(Context context) {
        String mptcpOp = "";
        // Both conditions must hold: e.g. Wi-Fi with mobile data off, or a mobile-only connection,
        // returns the empty string.
        if (NetWorkTypeUtils.getNetworkStatus(context) == NetworkStatus.WIFI && isMobileEnabled(context)) {
            // Reads the SIM directly and ignores any stored operator_id.
            OPERATOR op = getOperatorTypeByAPI(context);
            switch (op) {
                case China_Mobile:
                    mptcpOp = "CMNET";
                    break;
                case China_Telecom:
                    mptcpOp = "CT";
                    break;
                case China_Unicom:
                    mptcpOp = "CNC";
                    break;
                default:
                    break;
            }
        }

        return mptcpOp;
    }

    /**
     * 使用反射获取移动数据是否开启
     *
     * @param context Context
     * @return true : 开启数据流量    false: 关闭数据流量
     */
    public static boolean isMobileEnabled(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // getMobileDataEnabled is looked up by name and made accessible; if it is absent,
            // inaccessible or throws, the catches log the exception and the method returns false.
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(cm);
        } catch (NoSuchMethodException e) {
            ExceptionUtils.printStackTrace(e);
        } catch (IllegalAccessException e) {
            ExceptionUtils.printStackTrace(e);
        } catch (InvocationTargetException e) {
            ExceptionUtils.printStackTrace(e);
        }
        return false;
    }
}
