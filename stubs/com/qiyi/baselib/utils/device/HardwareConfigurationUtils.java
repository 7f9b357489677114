package com.qiyi.baselib.utils.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Stand-in for the maker's baselib HardwareConfigurationUtils: hardware facts from the kernel's
 * files and the sensor service.
 */
public class HardwareConfigurationUtils {

    /** Highest clock of the first CPU in kHz, "0" when unknown. */
    public static String getCPUFreq() {
        String freq = readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        return freq.isEmpty() ? "0" : freq;
    }

    /** Highest GPU clock in Hz where the kernel exposes it (Adreno), else "". */
    public static String getPhoneGpuFreq() {
        return readFirstLine("/sys/class/kgsl/kgsl-3d0/max_gpuclk");
    }

    public static boolean isSupportGyro(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sm != null && sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
    }

    public static int getCpuNum() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** Total memory in bytes (0 when unknown). */
    public static long getTotalMemo() {
        return readMemInfo("MemTotal:");
    }

    /** A /proc/meminfo entry ("Key:   123 kB") in bytes, 0 when absent. */
    static long readMemInfo(String key) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith(key)) {
                    return Long.parseLong(line.substring(key.length()).replace("kB", "").trim()) * 1024;
                }
            }
        } catch (IOException | NumberFormatException e) {
            // unknown
        }
        return 0;
    }

    private static String readFirstLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (IOException e) {
            return "";
        }
    }
}
