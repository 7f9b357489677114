/*
 * Applies QoS counter updates on one Looper thread: messages carry pooled Payload or
 * PayloadCompress objects, and handleMessage applies them to the current QosDataHolder. Message 1
 * saves a dirty holder, swaps in a fresh one and asks QosMonitor to schedule the next dump;
 * message 2 adds a count to one category's counter; message 3 zeroes a dirty holder without
 * saving; message 4 merges compression figures into the normal category. The holder is private and
 * touched only from handleMessage, so all access runs on this Looper's thread.
 */
package org.velreren.android.pingback.internal.qos;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.util.Pools;

import org.velreren.android.pingback.internal.logger.PingbackLog;

class QosHandler extends Handler {
    /**
     * OP_ codes go in Payload.op and name the QosData counter doMath adds to; they are separate
     * from the message codes 1 to 4 in handleMessage.
     */
    final static int OP_ADD_TOTAL = 1;
    final static int OP_ADD_INSTANT = 2;
    final static int OP_ADD_DELAY = 3;
    final static int OP_SUCCESS = 4;
    final static int OP_RETRY = 5;
    final static int OP_FAILED = 6;
    final static int OP_DISCARD_AND_FAILED = 7;
    final static int OP_SEND = 8;
    final static int OP_HANDLED = 9;
    final static int OP_REQUEST = 10;
    final static int OP_DB_SAVE = 11;
    final static int OP_DB_DEL = 12;
    //HTTP 请求成功
    final static int OP_REQ_SUCCESS = 13;
    //HTTP 请求失败
    final static int OP_REQ_FAIL = 14;
    /**
     * Replacing this holder on save, instead of resetting it, leaves the QosData objects queued
     * for writing untouched.
     */
    private QosDataHolder mDataHolder;
    QosHandler(Looper looper) {
        super(looper);
        mDataHolder = new QosDataHolder();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // 保存并重新调度下一次dump
                if (!mDataHolder.isClean()) {
                    //脏了，直接cleanup流程开始了，保存数据，并重置
                    mDataHolder.save();
                    // The fresh holder takes a new start time, so the next window begins now.
                    mDataHolder = new QosDataHolder();
                }
                QosMonitor.getInstance().reScheduleDump();
                break;
            case 2:
                // 更新统计计数
                handleUpdate((Payload) msg.obj);
                break;
            case 3:
                // Drops the current window's counts without saving; the holder object stays in
                // place.
                if (!mDataHolder.isClean()) {
                    //脏了，直接reset
                    mDataHolder.reset();
                }
                break;
            case 4:
                // 更新压缩信息
                handleUpdateCompressInfo((PayloadCompress) msg.obj);
                break;
            default:
                break;
        }
    }

    private void handleUpdate(@NonNull Payload ops) {
        QosData data = mDataHolder.getByCategory(ops.category);
        doMath(data, ops.op, ops.count);
        // The payload goes back to its pool here, so the sender must not use it after posting.
        ops.recycle();
    }

    private void handleUpdateCompressInfo(@NonNull PayloadCompress payload) {
        // A zero count would divide by zero in the average below.
        if (payload.count <= 0) {
            //如果压缩次数是0，不处理
            return;
        }
        // Compression figures always go to the normal category.
        QosData data = mDataHolder.getByCategory(QosDataHolder.Category.NORMAL);
        data.oSize += payload.originSize;
        data.cSize += payload.compressSize;
        // Keeps the smallest ratio seen; the MAX_VALUE start value loses to the first real one.
        data.cmRatio = data.cmRatio > payload.ratio1000 ? payload.ratio1000 : data.cmRatio;
        //这里的压缩时间是总时间，统计平均时间需要处理一下
        int average = payload.compressTime1000 / payload.count;
        data.cmTime = data.cmTime < average ? average : data.cmTime;
        data.compressCount += payload.count;
        // Raw total and count are kept so QosData.calculate can form the overall average.
        data.compressTimeTotal += payload.compressTime1000;
        payload.recycle();
    }

    /**
     * Unknown op codes, including the -1 of a recycled Payload, change nothing.
     */
    private static void doMath(QosData data, int op, int count) {
        switch (op) {
            case OP_ADD_TOTAL:
                data.total += count;
                break;
            case OP_ADD_INSTANT:
                data.instant += count;
                break;
            case OP_ADD_DELAY:
                data.delay += count;
                break;
            case OP_SUCCESS:
                data.success += count;
                break;
            case OP_RETRY:
                data.retry += count;
                break;
            case OP_FAILED:
                data.fail += count;
                break;
            case OP_DISCARD_AND_FAILED:
                // This op raises both discard and fail by the same count.
                data.discard += count;
                data.fail += count;
                break;
            case OP_SEND:
                data.send += count;
                break;
            case OP_HANDLED:
                data.handled += count;
                break;
            case OP_REQUEST:
                data.request += count;
                break;
            case OP_DB_SAVE:
                data.dbSave += count;
                break;
            case OP_DB_DEL:
                data.dbDel += count;
                break;
            case OP_REQ_SUCCESS:
                data.reqSuccess += count;
                break;
            case OP_REQ_FAIL:
                data.reqFail += count;
                break;
            default:
                break;
        }
    }

    private static void logUpdateOp(String tag, int op, int count) {
        // Logs one update at error level with the op name, count and a System.nanoTime() stamp.
        PingbackLog.e("HANDLER", tag, ", ", op2text(op), ", Count: ", Integer.valueOf(count), ", " + System.nanoTime());
    }

    private static String op2text(int op) {
        // Unknown codes map to N/A.
        switch (op) {
            case 1:
                return "OP_ADD_TOTAL";
            case 2:
                return "OP_ADD_INSTANT";
            case 3:
                return "OP_ADD_DELAY";
            case 4:
                return "OP_SUCCESS";
            case 5:
                return "OP_RETRY";
            case 6:
                return "OP_FAILED";
            case 7:
                return "OP_DISCARD_AND_FAILED";
            case 8:
                return "OP_SEND";
            case 9:
                return "OP_HANDLED";
            case 10:
                return "OP_REQUEST";
            case 11:
                return "OP_DB_SAVE";
            case 12:
                return "OP_DB_DEL";
            case 13:
                return "OP_REQ_SUCCESS";
            case 14:
                return "OP_REQ_FAIL";
        }
        return "N/A";
    }

    /**
     * Message payload for one counter update: a Category index, an OP_ code and the amount to add.
     */
    static class Payload {
        int category;
        int op;
        int count;

        private static final int POOL_SIZE = 5;
        /**
         * Keeps up to five spare instances; SynchronizedPool lets senders on other threads obtain
         * while the handler thread recycles.
         */
        private final static Pools.Pool<Payload> POOL = new Pools.SynchronizedPool<>(POOL_SIZE);

        public static Payload obtain(int category, int op, int count) {
            // Reuses a pooled instance when one is free, otherwise allocates.
            Payload payload = POOL.acquire();
            if (payload == null) {
                payload = new Payload(category, op, count);
            } else {
                payload.init(category, op, count);
            }
            return payload;
        }

        private Payload(int category, int op, int count) {
            init(category, op, count);
        }

        void recycle() {
            // SynchronizedPool.release throws IllegalStateException for an instance already in the
            // pool; swallowing it makes a second recycle do nothing, and a full pool simply drops
            // the instance.
            try {
                reset();
                POOL.release(this);
            } catch (IllegalStateException ignored) {}
        }

        private void reset() {
            this.category = 0;
            // op and count of -1 mark a recycled payload.
            this.op = -1;
            this.count = -1;
        }

        private void init(int category, int op, int count) {
            this.category = category;
            this.op = op;
            this.count = count;
        }
    }

    /**
     * Message payload for one batch of compression figures, all ints, with time and ratio on the
     * thousandfold scale noted on their fields.
     */
    static class PayloadCompress {
        //压缩次数
        private int count;
        //oSize: compress前的大小
        private int originSize;
        //cSize：compress后的大小
        private int compressSize;
        //压缩消耗的时间，1000位倍率
        private int compressTime1000;
        //cmRatio：压缩比，1000位倍率
        private int ratio1000;

        private static final int POOL_SIZE = 5;
        private final static Pools.Pool<PayloadCompress> POOL = new Pools.SynchronizedPool<>(POOL_SIZE);

        public static PayloadCompress obtain(int count, int originSize, int compressSize,
                                             int compressTime1000, int ratio1000) {
            // Same pooling as Payload: reuse a spare instance when there is one, else allocate.
            PayloadCompress payload = POOL.acquire();
            if (payload == null) {
                payload = new PayloadCompress(count, originSize, compressSize, compressTime1000, ratio1000);
            } else {
                payload.init(count, originSize, compressSize, compressTime1000, ratio1000);
            }
            return payload;
        }

        private PayloadCompress(int count, int originSize, int compressSize,
                                int compressTime1000, int ratio1000) {
            init(count, originSize, compressSize, compressTime1000, ratio1000);
        }

        void recycle() {
            // Same double-release handling as Payload.recycle.
            try {
                reset();
                POOL.release(this);
            } catch (IllegalStateException ignored) {
            }
        }

        private void reset() {
            this.count = 0;
            this.originSize = 0;
            this.compressSize = 0;
            this.compressTime1000 = 0;
            this.ratio1000 = 0;
        }

        private void init(int count, int originSize, int compressSize,
                          int compressTime1000, int ratio1000) {
            this.count = count;
            this.originSize = originSize;
            this.compressSize = compressSize;
            this.compressTime1000 = compressTime1000;
            this.ratio1000 = ratio1000;
        }
    }
}
