package com.iqiyi.video.download.engine.task;

import org.velreren.video.module.download.exbean.XTaskBean;

/**
 * Runs one bean's download. The bean holds the status (see XTaskBean); subclasses do the work in
 * onStart, onPause and onAbort and report through mListener.
 */
public abstract class XBaseTaskExecutor<B extends XTaskBean> {
    /** pause result: a running task was paused. */
    public static final int PAUSE_FROM_RUNNING = 8;
    /** pause result: the task was not running and is now held. */
    public static final int PAUSE_FROM_WAITING = 10;

    protected final B mBean;
    protected ITaskListener<B> mListener;

    public XBaseTaskExecutor(B bean) {
        this.mBean = bean;
    }

    public B getBean() {
        return mBean;
    }

    public int getStatus() {
        return mBean.getStatus();
    }

    public void setStatus(int status) {
        mBean.setStatus(status);
    }

    public void setListener(ITaskListener<B> listener) {
        this.mListener = listener;
    }

    /**
     * @return 1 when the download was started
     */
    public int start() {
        return start(0);
    }

    /**
     * start() asked for by the user (reason -1) or by the queue (0); both start alike.
     */
    public synchronized int start(int reason) {
        int status = getStatus();
        if (status == 1 || status == 4 || status == 2) {
            return -1;
        }
        setStatus(4);
        if (!onStart()) {
            setStatus(3);
            return -1;
        }
        return 1;
    }

    public int pause() {
        return pause(3);
    }

    /**
     * Stops the download and leaves the bean at newStatus (3 paused, -1 stopped).
     *
     * @return PAUSE_FROM_RUNNING or PAUSE_FROM_WAITING, or -1 for a finished task
     */
    public synchronized int pause(int newStatus) {
        int status = getStatus();
        if (status == 2) {
            return -1;
        }
        setStatus(newStatus);
        if (status == 1 || status == 4) {
            onPause();
            return PAUSE_FROM_RUNNING;
        }
        return PAUSE_FROM_WAITING;
    }

    public synchronized void abort() {
        onAbort();
    }

    /**
     * Begins the download without blocking; false when it cannot begin.
     */
    protected abstract boolean onStart();

    protected abstract void onPause();

    protected abstract void onAbort();
}
