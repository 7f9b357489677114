// Stand-in for JPush's PushActivityUiTask (vendor AAR): closes the push screen on the UI thread.
package cn.jpush.android.ui;

final class PushActivityUiTask implements Runnable {
    private final PushActivity activity;

    PushActivityUiTask(PushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finishTaskIfTop();
    }
}
