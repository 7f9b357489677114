/*
 * Collects device hardware figures into JSON and returns the JSON text passed through
 * StringUtils.encoding. The short form holds CPU, GPU and available memory; the longer form adds
 * screen size, gyroscope, core count, total memory and SDK level. Both return an empty string when
 * JSON building fails.
 */
package org.velreren.context.utils;

import android.content.Context;
import android.os.Build;

import com.qiyi.baselib.utils.StringUtils;
import com.qiyi.baselib.utils.device.DeviceUtil;
import com.qiyi.baselib.utils.device.HardwareConfigurationUtils;
import com.qiyi.baselib.utils.ui.ScreenTool;

import org.json.JSONException;
import org.json.JSONObject;

public class DevHdHelper {

    /**
     * Caches the parsed CPU frequency across calls. It is refilled only while it is zero or
     * negative, so a failed parse is retried on the next call.
     */
    private static long mCpuClock = 0;

    public static long getCpuClock() {
        if (mCpuClock <= 0) {
            try {
                mCpuClock = Long.valueOf(HardwareConfigurationUtils.getCPUFreq());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return mCpuClock;
    }

    public static String getDevHdInfo() {
        try {
            JSONObject hdJson = new JSONObject();
            long cpuClock = getCpuClock();
            hdJson.put("cpu", cpuClock);
            String gpuFreq = HardwareConfigurationUtils.getPhoneGpuFreq();
            hdJson.put("gpu", gpuFreq);
            long availMemorySize = DeviceUtil.getAvailMemorySize();
            // Divides by 1,048,576 and labels the formatted result MB; for example 536870912 gives
            // 512.0 before StringUtils.calXB formats it.
            float availXB = availMemorySize * 1.0f / (1024.0f * 1024.0f);
            String availXBStr = StringUtils.calXB(availXB) + "MB";
            hdJson.put("mem", availXBStr);

            return StringUtils.encoding(hdJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getMoreDevHdInfo(Context context) {
        if(context == null) {
            return "";
        }
        try {
            JSONObject hdJson = new JSONObject();
            String screenSize = ScreenTool.getScreenRealSize(context);
            hdJson.put("scrn_size", screenSize);
            String cpuFreq = HardwareConfigurationUtils.getCPUFreq();
            // Unlike getDevHdInfo, cpu here is the raw frequency string rather than the cached
            // long, and mem is total rather than available memory, left unformatted.
            hdJson.put("cpu", cpuFreq);
            boolean supportGyro = HardwareConfigurationUtils.isSupportGyro(context);
            hdJson.put("gyro", supportGyro ? 1 : 0);
            int cpuCoreNum = HardwareConfigurationUtils.getCpuNum();
            hdJson.put("cpu_core", cpuCoreNum);
            long totalMemo = HardwareConfigurationUtils.getTotalMemo();
            hdJson.put("mem", totalMemo);
            String gpuFreq = HardwareConfigurationUtils.getPhoneGpuFreq();
            hdJson.put("gpu", gpuFreq);
            // display_mem is always sent as an empty string.
            hdJson.put("display_mem", "");
            hdJson.put("platform_ver", Build.VERSION.SDK_INT);


            return StringUtils.encoding(hdJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
