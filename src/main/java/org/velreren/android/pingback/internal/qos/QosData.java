/*
 * Holds one category's QoS counters for a time window: pingback counts, request outcomes, database
 * saves and deletes, and compression sizes, times and ratios. QosDataHolder creates one per
 * category and QosHandler adds to its fields. add merges another instance of the same category by
 * summing counts, keeping the earliest start and latest end, the largest cmTime and the smallest
 * cmRatio. calculate turns the compression totals into an average and clears the ratio sentinel,
 * while toJson and fromJson map the fields to and from a flat JSON object.
 */
package org.velreren.android.pingback.internal.qos;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.pingback.internal.logger.PingbackLog;

public class QosData {
    /**
     * -1 until fromJson sets it from the _id key; toJson does not write it.
     */
    public long id = -1;

    //分类
    String category = "";

    //数据总量
    int total = 0;
    //延缓
    int delay = 0;
    //即时
    int instant = 0;
    //所有类型接口成功数量
    int success = 0;
    //处理的数量
    int handled = 0;
    //真正发出去的数量
    int send = 0;
    //请求数量
    int request = 0;
    //失败数量，被discard的也计入
    int fail = 0;
    /**
     * 被丢弃数量
     */
    int discard = 0;
    /**
     * 重试次数
     */
    int retry = 0;
    //被添加到数据库的数量
    int dbSave = 0;
    //从数据库被删除的数量
    int dbDel = 0;
    //HTTP 请求成功
    int reqSuccess = 0;
    //HTTP 请求失败
    int reqFail = 0;
    //开始时间
    long startTime = System.currentTimeMillis();
    //最终更新时间
    long endTime = -1;
    //最大压缩耗时
    long cmTime = 0;
    //压缩的平均时间
    long cTime = 0;
    //原始大小
    long oSize = 0;
    //压缩后大小
    long cSize = 0;
    //压缩的最小ratio
    int cmRatio = Integer.MAX_VALUE;

    /**
     * Sum of compression times, on the same scale as the compressTime1000 figures; calculate
     * divides it by compressCount to get cTime.
     */
    int compressTimeTotal = 0;

    /**
     * Number of compressions summed into compressTimeTotal; at zero calculate leaves cTime
     * unchanged.
     */
    int compressCount = 0;

    /**
     * Package-private: instances come from QosDataHolder or fromJson.
     */
    QosData() {
    }

    /**
     * id and category are kept. startTime restarts at now, and cmRatio returns to the MAX_VALUE
     * sentinel so that the first real ratio wins the min-merge.
     */
    void reset() {
        total = 0;
        delay = 0;
        instant = 0;
        success = 0;
        handled = 0;
        send = 0;
        request = 0;
        fail = 0;
        discard = 0;
        retry = 0;
        dbSave = 0;
        dbDel = 0;
        reqSuccess = 0;
        reqFail = 0;
        startTime = System.currentTimeMillis();
        endTime = -1;
        //压缩相关信息清零
        cmTime = 0;
        cTime = 0;
        oSize = 0;
        cSize = 0;
        cmRatio = Integer.MAX_VALUE;
        compressCount = 0;
        compressTimeTotal = 0;
    }

    /**
     * add keeps the later of two end times, so a merged window ends at the latest update.
     */
    public void updateEndTime() {
        this.endTime = System.currentTimeMillis();
    }

    /**
     * 计算平均压缩时间
     */
    void calculate() {
        if (compressCount != 0) {
            // Integer division: a total of 2500 over 3 compressions gives cTime 833.
            cTime = compressTimeTotal / compressCount;
        }
        if (cmRatio == Integer.MAX_VALUE) {
            //没有压缩记录，避免上报MaxInt
            cmRatio = 0;
        }
    }

    @NonNull
    public QosData add(QosData qosData) {
        if (qosData == null) {
            // Returns this unchanged.
            return this;
        }
        //检查数据是否可以合并
        if (!TextUtils.equals(this.category, qosData.category)) {
            //数据不可合并
            PingbackLog.e("PingbackQosData", "category not match! ", this.category, " vs ", qosData.category);
            return this;
        }

        //初始化开始时间
        if (this.startTime <= 0) {
            // A non-positive start counts as unset and is replaced by the other's start, even when
            // that is unset too.
            this.startTime = qosData.startTime;
        } else if (qosData.startTime > 0){
            // Both set: keep the earlier, so 1000 against 900 gives 900.
            this.startTime = this.startTime > qosData.startTime ? qosData.startTime : this.startTime;
        }

        //计算结束时间
        if (this.endTime <= 0) {
            // An unset end, such as the -1 after reset, takes the other's end; both set keeps the
            // later.
            this.endTime = qosData.endTime;
        } else if (qosData.endTime > 0){
            this.endTime = this.endTime < qosData.endTime ? qosData.endTime : this.endTime;
        }

        //数据合并
        this.total += qosData.total;
        this.delay += qosData.delay;
        this.instant += qosData.instant;
        this.success += qosData.success;
        this.handled += qosData.handled;
        this.send += qosData.send;
        this.request += qosData.request;
        this.fail += qosData.fail;
        this.discard += qosData.discard;
        this.retry += qosData.retry;
        this.dbSave += qosData.dbSave;
        this.dbDel += qosData.dbDel;
        this.reqSuccess += qosData.reqSuccess;
        this.reqFail += qosData.reqFail;

        //耗费的大小信息
        this.oSize += qosData.oSize;
        this.cSize += qosData.cSize;
        // cmTime is a maximum, so it merges by max rather than by sum.
        this.cmTime = this.cmTime < qosData.cmTime ? qosData.cmTime : this.cmTime;
        // cmRatio merges by min, so the MAX_VALUE sentinel loses to any real ratio.
        this.cmRatio = this.cmRatio > qosData.cmRatio ? qosData.cmRatio : this.cmRatio;
        // Raw totals and counts are summed so calculate can recompute cTime over both; cTime
        // itself is not merged.
        this.compressTimeTotal += qosData.compressTimeTotal;
        this.compressCount += qosData.compressCount;
        return this;
    }

    @Nullable
    public static QosData fromJson(String json) {
        // Null or empty input gives null; a JSONException prints its trace and also gives null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            QosData data = new QosData();
            // optLong and optInt give 0 for missing keys, so a missing startTime or endTime reads
            // as 0, which add treats as unset.
            data.id = object.optLong("_id");
            data.startTime = object.optLong("startTime");
            data.endTime = object.optLong("endTime");
            data.total = object.optInt("total");
            data.delay = object.optInt("delay");
            data.instant = object.optInt("instant");
            data.success = object.optInt("success");
            data.handled = object.optInt("handled");
            data.send = object.optInt("send");
            data.request = object.optInt("request");
            data.fail = object.optInt("fail");
            data.discard = object.optInt("discard");
            data.retry = object.optInt("retry");
            data.dbSave = object.optInt("dbSave");
            data.dbDel = object.optInt("dbDel");
            data.reqSuccess = object.optInt("reqSuccess");
            data.reqFail = object.optInt("reqFail");
            data.category = object.optString("category");

            data.cmTime = object.optInt("cmTime");
            data.cTime = object.optInt("cTime");
            data.oSize = object.optInt("oSize");
            data.cSize = object.optInt("cSize");
            // A missing cmRatio reads as 0, not the MAX_VALUE sentinel.
            data.cmRatio = object.optInt("cmRatio");
            data.compressCount = object.optInt("compressCount");
            data.compressTimeTotal = object.optInt("compressTimeTotal");
            return data;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String toJson() {
        // id is not written, so reading this output back with fromJson gives id 0.
        return "{" +
                "\"total\": " + total +
                ", \"delay\": " + delay +
                ", \"instant\": " + instant +
                ", \"success\": " + success +
                ", \"handled\": " + handled +
                ", \"send\": " + send +
                ", \"request\": " + request +
                ", \"fail\": " + fail +
                ", \"discard\": " + discard +
                ", \"retry\": " + retry +
                ", \"dbSave\": " + dbSave +
                ", \"dbDel\": " + dbDel +
                ", \"reqFail\": " + reqFail +
                ", \"reqSuccess\": " + reqSuccess +
                ", \"startTime\": " + startTime +
                ", \"endTime\": " + endTime +
                ", \"category\": \"" + category + '\"' +
                ", \"cmTime\": " + cmTime +
                ", \"cTime\": " + cTime +
                ", \"oSize\": " + oSize +
                ", \"cSize\": " + cSize +
                ", \"cmRatio\": " + cmRatio +
                ", \"compressCount\": " + compressCount +
                ", \"compressTimeTotal\": " + compressTimeTotal +
                '}';
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Ignores category and times. cmRatio counts as clean at 0 and at the MAX_VALUE sentinel that
     * a fresh or reset instance holds.
     */
    boolean isClean() {
        return this.total == 0 &&
                this.delay == 0 &&
                this.instant == 0 &&
                this.success == 0 &&
                this.handled == 0 &&
                this.send == 0 &&
                this.request == 0 &&
                this.fail == 0 &&
                this.discard == 0 &&
                this.retry == 0 &&
                this.dbSave == 0 &&
                this.dbDel == 0 &&
                this.reqSuccess == 0 &&
                this.reqFail == 0 &&
                this.cmTime == 0 &&
                this.cTime == 0 &&
                this.oSize == 0 &&
                this.cSize == 0 &&
                (this.cmRatio == 0 || this.cmRatio == Integer.MAX_VALUE) &&
                this.compressCount == 0 &&
                this.compressTimeTotal == 0;
    }

    @Override
    public String toString() {
        // Unlike toJson, this text leaves out the start and end times.
        return "QosData{" +
                "category=" + category +
                ", total=" + total +
                ", delay=" + delay +
                ", instant=" + instant +
                ", success=" + success +
                ", handled=" + handled +
                ", send=" + send +
                ", request=" + request +
                ", fail=" + fail +
                ", discard=" + discard +
                ", retry=" + retry +
                ", dbSave=" + dbSave +
                ", dbDel=" + dbDel +
                ", reqSuccess=" + reqSuccess +
                ", reqFail=" + reqFail +
                ", cmTime: " + cmTime +
                ", cTime: " + cTime +
                ", oSize: " + oSize +
                ", cSize: " + cSize +
                ", cmRatio: " + cmRatio +
                ", compressCount: " + compressCount +
                ", compressTimeTotal: " + compressTimeTotal +
                '}';
    }
}
