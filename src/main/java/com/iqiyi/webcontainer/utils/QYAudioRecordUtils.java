/*
 * Measures how loud the microphone input is and streams the level to a web page. getNoiseLevel
 * opens an AudioRecord on the microphone and starts a thread that reads 16-bit samples, turns each
 * read into a decibel value and passes it to the static QYWebviewCoreCallback. This continues
 * until stopAudioRecord clears the run flag and releases the recorder. One instance is shared
 * through a lazy holder, but getInstance replaces the callback on every call. The public methods
 * and each recorder step in the thread lock the instance, and the thread stops once the current
 * recorder is no longer the one it started with.
 */
package com.iqiyi.webcontainer.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.iqiyi.webcontainer.webview.QYWebviewCoreCallback;
import com.qiyi.baselib.utils.JsonUtil;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.ExceptionUtils;

public class QYAudioRecordUtils {
    private static final String TAG = "AudioRecord";
    static final int SAMPLE_RATE_IN_HZ = 44100;
    /**
     * Minimum buffer size for 44.1 kHz, default input channel and 16-bit PCM; it is also used as
     * the number of samples requested per read.
     */
    static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
    /**
     * Static and overwritten by each getInstance call, so readings go to whichever caller asked
     * last.
     */
    static QYWebviewCoreCallback mCallback;

    private QYAudioRecordUtils() {
    }

    public static QYAudioRecordUtils getInstance(QYWebviewCoreCallback callback) {
        mCallback = callback;
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final QYAudioRecordUtils INSTANCE = new QYAudioRecordUtils();
    }

    AudioRecord mAudioRecord;
    //获取麦克风数据线程是否在执行
    volatile boolean isGetVoiceRun;

    /**
     * 获取麦克风输入的分贝值
     */
    public synchronized void getNoiseLevel() {
        // A second call while a reading thread is active leaves it running and returns.
        if (isGetVoiceRun) {
            DebugLog.e(TAG, "还在录着呢");
            return;
        }
        if (mAudioRecord == null) {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
        }
        // A recorder that failed to initialize is released and dropped, so the next call builds a
        // fresh one.
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            mAudioRecord.release();
            mAudioRecord = null;
            return;
        }
        final AudioRecord record = mAudioRecord;
        isGetVoiceRun = true;
        Thread getNoiseThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts recording only if stopAudioRecord has not already replaced this recorder.
                // If starting fails, the recorder and flag are reset so that getNoiseLevel can be
                // called again.
                synchronized (QYAudioRecordUtils.this) {
                    if (mAudioRecord != record) {
                        return;
                    }
                    try {
                        record.startRecording();
                    } catch (IllegalStateException e) {
                        ExceptionUtils.printStackTrace(e);
                        record.release();
                        mAudioRecord = null;
                        isGetVoiceRun = false;
                        return;
                    }
                }
                short[] buffer = new short[BUFFER_SIZE];
                while (isGetVoiceRun) {
                    //r是实际读取的数据长度
                    int r;
                    // Reading under the lock keeps stopAudioRecord from releasing the recorder
                    // during a read; a replaced or nulled recorder ends the loop.
                    synchronized (QYAudioRecordUtils.this) {
                        if (mAudioRecord != record) {
                            break;
                        }
                        r = record.read(buffer, 0, BUFFER_SIZE);
                    }
                    if (r > 0) {
                    long v = 0;
                    // 将 buffer 内容取出，进行平方和运算
                    for (int i = 0; i < r; i++) {
                        // Each product is at most 32768 squared, which fits in an int; the running
                        // sum is kept in a long.
                        v += buffer[i] * buffer[i];
                    }
                    // 平方和除以读取的数据长度，得到音量大小
                    double mean = v / (double) r;
                    // Example: r = 4 samples of 1000 give v = 4,000,000, mean = 1,000,000 and
                    // volume = 10 × log10(1,000,000) = 60.
                    double volume = 10 * Math.log10(mean);
                    // Sends {"data": {"decibel": volume}, "result": 1}, built by
                    // createJsNeedJsonObject, with true as invoke's second argument.
                    mCallback.invoke(QYAudioRecordUtils.this.createJsNeedJsonObject(JsonUtil.createJsonWithAfferentValue(Collections.singletonList("decibel"), Collections.singletonList(volume)), 1), true);
                    DebugLog.d(TAG, "分贝值:" + volume);
                    }
                    // 大概一秒十次
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt only cuts the pause short; the loop goes on while the flag
                        // stays set.
                        ExceptionUtils.printStackTrace(e);
                    }
                }

            }
        });
        getNoiseThread.start();
    }

    /**
     * Clearing the flag lets the thread leave at its next check. Because reads hold the same lock,
     * release cannot happen during a read.
     */
    public synchronized void stopAudioRecord() {
        isGetVoiceRun = false;
        if (mAudioRecord != null) {
            mAudioRecord.stop();
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }

    private JSONObject createJsNeedJsonObject(JSONObject data, int result) {
        return JsonUtil.createJsonWithAfferentValue(Arrays.<String>asList("data", "result"), Arrays.asList(data, result));
    }

}
