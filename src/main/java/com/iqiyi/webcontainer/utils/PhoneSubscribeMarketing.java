/*
 * Signs a user up for a reminder about an event described by a web page, either as an entry in the
 * phone's calendar or, as a fallback, by a GET request to a marketing server that carries the
 * user's phone number. subscribeMarketing stores and checks the event fields, then picks a path
 * from the calendar permission and a stored flag recording an earlier refusal. The permission
 * dialog and the system prompt can switch to the phone-number path. The fields set by
 * subscribeMarketing are read later by the asynchronous callbacks, and each outcome reaches the
 * host through SubscribeResultCallback.onResult with an integer code, plus a toast or dialog for
 * the user.
 */
package com.iqiyi.webcontainer.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.iqiyi.qywebcontainer.R;
import com.iqiyi.webcontainer.commonwebview.CommonWebView;
import com.iqiyi.webcontainer.model.CalendarEvent;
import com.qiyi.baselib.utils.JsonUtil;
import com.qiyi.baselib.utils.StringUtils;
import com.qiyi.net.adapter.HttpRequest;
import com.qiyi.net.adapter.INetworkCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.basecore.widget.CustomDialog;
import org.velreren.basecore.widget.ToastUtils;
import org.velreren.basecore.widget.ui.IPermissionsCallBack;
import org.velreren.context.QyContext;

/**
 * H5活动预约工具类
 */

public class PhoneSubscribeMarketing {

    private final String TAG = "PhoneSubscribeMarketing";
    /**
     * The endpoint is read from the system property velreren.marketing.url, with a built-in
     * default used when the property is unset.
     */
    private final String URL = System.getProperty("velreren.marketing.url", "http://marketing.example/api/process.action");
    /**
     * Passed to checkPermissions and compared again in the permission result, so that only this
     * class's request leads to a calendar insert or the phone-number fallback.
     */
    public static final int REQUEST_CALENDAR_PERMISSION = 100;
    /**
     * Stored in the webview_sp preferences. It is set to true only after a refusal in the system
     * permission prompt, and it is cleared whenever the permission is found to be granted.
     */
    public static final String SP_HAS_REJECTED_CALENDAR_PERMISSSION = "SP_HAS_REJECTED_CALENDAR_PERMISSSION";
    /**
     * The last phone number that passed validation, used to prefill the phone-number dialog next
     * time.
     */
    public static final String SP_USER_PHONE_FOR_SUBSCRIBE = "SP_USER_PHONE_FOR_SUBSCRIBE";

    /**
     * Compared against the value CalendarUtils reports on success; addCalendarEvent treats any
     * other value as an earlier booking of the same event.
     */
    public static final int SUCCESS = 1; // 成功
    public static final int SUCCESS_BUT_DUPLICATION = 2; // 已经预约过

    /**
     * Must be a CommonWebView for the permission request, because
     * showRequestCalendarPermissionDialog casts it to that type.
     */
    private Activity mActivity;
    /**
     * Called without a null check on every reported outcome, so it must be non-null.
     */
    private SubscribeResultCallback mResultCallback;
    /**
     * The event fields below hold the latest subscribeMarketing request. They are read later by
     * addCalendarEvent and requestNotifyUserBySMS, possibly after dialogs or network replies, so a
     * new call before those finish replaces them.
     */
    private String mAllDay;
    private long mStartTime;
    private long mEndTime;
    private long mAlertTime;
    private String mTitle;
    private String mDescription;
    private String mInterfaceCode;

    public PhoneSubscribeMarketing(Activity mActivity, SubscribeResultCallback mResultCallback) {
        this.mActivity = mActivity;
        this.mResultCallback = mResultCallback;
    }


    /**
     * 订阅营销
     *
     * @param interfaceCode     营销服务器的接口code
     * @param allDay            是否全天事件
     * @param startTime         事件开始时间（秒）
     * @param endTime           事件结束时间（秒）
     * @param alertTime         事件提醒时间（秒）
     * @param title             事件标题
     * @param description            事件描述
     */
    public void subscribeMarketing(String interfaceCode, String allDay, String startTime, String endTime,
                                   String alertTime, String title, String description) {
        this.mInterfaceCode = interfaceCode;
        this.mAllDay = allDay;
        // A null, empty or non-numeric time becomes 0, which the validity check below refuses.
        this.mStartTime = convertTimeFormat(startTime);
        this.mEndTime = convertTimeFormat(endTime);
        this.mAlertTime = convertTimeFormat(alertTime);
        this.mTitle = title;
        this.mDescription = description;

        if (!ifParameterValid()) {
            ToastUtils.defaultToast(mActivity, R.string.phone_calendar_event_add_failure);
            // Code 12 is also what the calendar-insert failure, the request error and an
            // unrecognised server code report.
            mResultCallback.onResult(12, null);
            return;
        }

        //1. 首先检查日历权限
        if (hasCalendarPermission(mActivity)) {
            // Clearing the stored refusal here means that if the permission is later revoked, the
            // request dialog is shown again instead of going straight to the phone-number path.
            DebugLog.d(TAG, "有日历权限");

            //1.1 有日历权限：添加事件到日历
            SharedPreferencesFactory.set(QyContext.getAppContext(), SP_HAS_REJECTED_CALENDAR_PERMISSSION, false, "webview_sp");
            addCalendarEvent();
        } else {
            // Only a refusal in the system prompt sets this flag. The dialog's own negative button
            // does not, so after that choice the dialog appears again on the next subscription.
            if (SharedPreferencesFactory.get(mActivity, SP_HAS_REJECTED_CALENDAR_PERMISSSION, false, "webview_sp")) {
                //1.2 用户已经拒绝过日历权限，走短信通知流程
                DebugLog.d(TAG, "用户拒绝过日历权限，直接短信提醒");
                notifyUserBySMS();
            } else {
                //1.3 没权限：弹出权限请求弹框
                DebugLog.d(TAG, "没有日历权限，弹出权限请求弹框");
                showRequestCalendarPermissionDialog();
            }
        }
    }

    /**
     * Seconds to milliseconds, e.g. "90" becomes 90000; an unreadable time becomes 0.
     */
    private long convertTimeFormat(String time) {
        try {
            return Long.parseLong(time) * 1000;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Needs an activity, a non-empty title, all three times positive and alertTime ≤ startTime ≤
     * endTime. Example: start 100 s, end 200 s and alert 50 s pass (50000 ≤ 100000 ≤ 200000); the
     * same request with alert 150 s fails. allDay and description are not checked.
     */
    private boolean ifParameterValid() {
        if (mActivity == null) {
            DebugLog.d(TAG, "H5传入的参数不合法！");
            return false;
        }

        if (TextUtils.isEmpty(mTitle) || mStartTime <= 0 || mEndTime <= 0 || mAlertTime <= 0) {
            DebugLog.d(TAG, "H5传入的参数不合法！");
            return false;
        }

        if (mStartTime > mEndTime || mAlertTime > mStartTime) {
            DebugLog.d(TAG, "H5传入的参数不合法！");
            return false;
        }

        DebugLog.d(TAG, "H5传入的参数合法");
        return true;
    }

    /**
     * Asks the user in the app's own dialog before the system prompt. Allow goes on to the system
     * permission request, while Forbid goes to the phone-number path.
     */
    private void showRequestCalendarPermissionDialog() {
        new CustomDialog.Builder(mActivity)
                .setTitle(R.string.phone_iqiyi_want_to_access_calendar)
                .setMessage(R.string.phone_iqiyi_want_to_access_calendar)
                .setPositiveButton(R.string.phone_allow_permission_request, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        // Both read and write are requested, and the result handler adds the event
                        // only when both are granted.
                        String[] permissions = {
                                Manifest.permission.READ_CALENDAR,
                                Manifest.permission.WRITE_CALENDAR
                        };
                        ((CommonWebView) mActivity).checkPermissions(REQUEST_CALENDAR_PERMISSION, permissions, new IPermissionsCallBack() {
                            @Override
                            public void onRequestPermissionsResult(String[] strings, int[] ints, int requestCode) {
                                // A result with fewer than two entries goes to the phone-number
                                // path without storing a refusal; a result carrying another
                                // request code is ignored and reports nothing.
                                if (strings.length >= 2 && ints.length >= 2) {
                                    if (requestCode == REQUEST_CALENDAR_PERMISSION) {
                                        if (ints[0] == PackageManager.PERMISSION_GRANTED && ints[1] == PackageManager.PERMISSION_GRANTED) {
                                            //用户授予日历读写权限：添加事件到日历
                                            DebugLog.d(TAG, "用户授予日历读写权限");
                                            addCalendarEvent();
                                        } else {
                                            //用户拒绝授予日历读写权限
                                            DebugLog.d(TAG, "用户拒绝授予日历权限");
                                            //记录用户拒绝过日历权限请求，下次直接走短信提醒流程
                                            SharedPreferencesFactory.set(QyContext.getAppContext(), SP_HAS_REJECTED_CALENDAR_PERMISSSION, true, "webview_sp");
                                            notifyUserBySMS();
                                        }
                                    }
                                } else {
                                    DebugLog.d(TAG, "onRequestPermissionsResult invalid，走短信通知逻辑");
                                    notifyUserBySMS();
                                }
                            }
                        });

                    }
                })
                .setNegativeButton(R.string.phone_forBid_permission_request, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //用户拒绝了请求日历权限，直接走短信提醒逻辑
                        DebugLog.d(TAG, "取消权限请求");
                        // No refusal is stored on this path, which is what lets the dialog return
                        // next time.
                        notifyUserBySMS();
                    }
                })
                .showDialog();

    }

    /**
     * Below API 23 (M), permissions are granted at install time, so no runtime check is needed.
     * From M onward, a null context counts as no permission, and both calendar permissions must be
     * granted.
     */
    private boolean hasCalendarPermission(Context context) {
        DebugLog.d(TAG, "首先检查日历权限");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (context == null) {
            return false;
        }

        return ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows a message with a single confirm button that only dismisses it; it is used for both the
     * added and the already-subscribed messages.
     */
    private void showAddSuccessDialog(String text) {
        new CustomDialog.Builder(mActivity)
                .setMessage(text)
                .setPositiveButton(R.string.phone_affirm_info, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                })
                .showDialog();
    }

    /**
     * Builds the event from the stored fields, with times already in milliseconds, and hands it to
     * CalendarUtils, which reports back through AddCalendarEventCallback.
     */
    private void addCalendarEvent() {
        DebugLog.d(TAG, "添加活动到日历-----开始");

        CalendarEvent calendarEvent = new CalendarEvent.Builder()
                .setAllDay(mAllDay)
                .setStartTime(mStartTime)
                .setEndTime(mEndTime)
                .setAlertTime(mAlertTime)
                .setTitle(mTitle)
                .setDescription(mDescription)
                .createCalendarEvent();
        DebugLog.d(TAG, "待添加的CalendarEvent：", calendarEvent.toString());

        CalendarUtils.addCalendarEvent(mActivity, calendarEvent, new AddCalendarEventCallback() {

                    @Override
                    public void onSuccess(int result) {
                        // Only SUCCESS notifies the host, with code 10; the already-subscribed
                        // branch only shows its dialog.
                        if (result == SUCCESS) {
                            DebugLog.d(TAG, "添加活动到日历-----成功！");

                            showAddSuccessDialog(mActivity.getResources().getString(R.string.phone_calendar_event_add_sucsess));
                            mResultCallback.onResult(10, null);
                        } else {
                            //已经预约过了
                            DebugLog.d(TAG, "已经日历预约过了！");
                            showAddSuccessDialog(mActivity.getResources().getString(R.string.phone_has_subscribed));
                        }
                    }

                    @Override
                    public void onFailure(String reason) {
                        DebugLog.d(TAG, "添加活动到日历-----失败！");
                        DebugLog.d(TAG, "失败信息：", reason);

                        //添加活动到日历失败
                        mResultCallback.onResult(12, null);

                        ToastUtils.defaultToast(QyContext.getAppContext(), R.string.phone_calendar_event_add_failure);
                    }
                });
    }

    /**
     * Shared entry to the fallback path, reached from the stored refusal, the dialog's Forbid
     * button and a refused or malformed permission result.
     */
    private void notifyUserBySMS() {
        DebugLog.d(TAG, "走短信通知逻辑");

        showPhoneNumInputDialog();
    }

    private void showPhoneNumInputDialog() {

        final View phoneNumInputView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_input_phone_num, null);
        final EditText editText = (EditText) phoneNumInputView.findViewById(R.id.phone_num_edittext);
        // A saved number prefills the field only if it still passes validation, with the cursor
        // placed after its last digit.
        String previousPhone = SharedPreferencesFactory.get(QyContext.getAppContext(), SP_USER_PHONE_FOR_SUBSCRIBE, "", "webview_sp");
        if (isPhoneNumValid(previousPhone)) {
            editText.setText(previousPhone);
            editText.requestFocus();
            editText.setSelection(previousPhone.length());
        }
        // create() is used instead of showDialog() so that the show listener can be attached
        // before the dialog appears.
        CustomDialog customDialog = new CustomDialog.Builder(mActivity)
                .setContentView(phoneNumInputView)
                .setPositiveButton(R.string.phone_affirm_info, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The number is saved before the request is sent, so it prefills the next
                        // dialog even if the request fails.
                        String phoneNum = editText.getText().toString();
                        if (!isPhoneNumValid(phoneNum)) {
                            ToastUtils.defaultToast(mActivity, R.string.phone_phone_num_is_invalid);
                        } else {
                            SharedPreferencesFactory.set(QyContext.getAppContext(), SP_USER_PHONE_FOR_SUBSCRIBE, phoneNum, "webview_sp");
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            requestNotifyUserBySMS(phoneNum);
                        }
                    }
                })
                .setNegativeButton(R.string.phone_cancel, new DialogInterface.OnClickListener() {
                    // Cancelling only dismisses the dialog; the host callback is not called on
                    // this path.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DebugLog.d(TAG, "取消输入手机号");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                })
                .create();

        customDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                showSoftKeyboard(mActivity);
            }
        });

        customDialog.show();
    }

    private void showSoftKeyboard(Activity activity) {
        // Does nothing unless the activity has a focused view to attach the keyboard to.
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(activity.getCurrentFocus(), InputMethodManager.SHOW_FORCED);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Requires exactly 11 characters, all digits: "12345678901" passes, while "1234567890" (10
     * characters) and "1234567890a" fail.
     */
    private boolean isPhoneNumValid(String phoneNum) {
        if (StringUtils.isEmpty(phoneNum)) {
            return false;
        }

        if (phoneNum.length() != 11) {
            return false;
        }

        return isOnlyDigital(phoneNum);
    }

    private boolean isOnlyDigital(String phoneNum) {
        // matches() applies the pattern to the whole string, so one non-digit anywhere fails. An
        // empty string would match, but isPhoneNumValid rejects it first.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(phoneNum);
        if (!isNum.matches()) {
            return false;
        }

        return true;
    }

    /**
     * Sends a GET request to the marketing URL with interfaceCode from the current request and the
     * phone number as uid. The reply goes to parseResponse, and a network error reports code 12
     * with a failure toast.
     */
    private void requestNotifyUserBySMS(String phoneNum) {
        HttpRequest<JSONObject> httpRequest = new HttpRequest.Builder<JSONObject>()
                .url(URL)
                .method(HttpRequest.Method.GET)
                .addParam("interfaceCode", mInterfaceCode)
                .addParam("uid", phoneNum)
                .genericType(JSONObject.class)
                .build();
        DebugLog.d(TAG, "营销后台URL：", httpRequest.getUrl());

        httpRequest.sendRequest(new INetworkCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                DebugLog.d(TAG, "请求营销后台成功！");
                parseResponse(jsonObject);
            }

            @Override
            public void onErrorResponse(Exception e) {
                mResultCallback.onResult(12, null);
                ToastUtils.defaultToast(mActivity, R.string.phone_calendar_event_add_failure);
                DebugLog.d(TAG, e.getMessage());
            }
        });
    }

    /**
     * msg and data.ruleId are only logged; the outcome depends on code alone. Both the success
     * code and the already-subscribed code report 11 together with the code, and any other code,
     * including a missing one, reports 12.
     */
    private void parseResponse(JSONObject jsonObject) {
        String code = JsonUtil.readString(jsonObject, "code");
        String msg = JsonUtil.readString(jsonObject, "msg");
        JSONObject json_data = JsonUtil.readObj(jsonObject, "data");
        String ruleId = JsonUtil.readString(json_data, "ruleId");

        DebugLog.d(TAG, "onResponse # code-->", code);
        DebugLog.d(TAG, "onResponse # msg-->", msg);
        DebugLog.d(TAG, "onResponse # ruleId-->", ruleId);

        if (StringUtils.equals(code, "A00000")) {
            //成功
            mResultCallback.onResult(11, code);
            showAddSuccessDialog(mActivity.getResources().getString(R.string.phone_calendar_event_add_sucsess));
        } else if (StringUtils.equals(code, "Q00382")) {
            //已经预约过:服务器错误码：Q00382
            mResultCallback.onResult(11, code);
            showAddSuccessDialog(mActivity.getResources().getString(R.string.phone_has_subscribed));
        } else {
            //失败
            mResultCallback.onResult(12, code);
            ToastUtils.defaultToast(mActivity, R.string.phone_calendar_event_add_failure);
        }
    }

    /**
     * Implemented inline by addCalendarEvent and passed to CalendarUtils.addCalendarEvent.
     * onSuccess carries SUCCESS or another value, and onFailure carries a reason string that is
     * only logged.
     */
    public interface AddCalendarEventCallback {
        void onSuccess(int result);

        void onFailure(String reason);
    }

}
