// Stand-in for the LinkedME deep-link SDK, with no link server: a short link carries its properties in
// its query ("linkedme", "channel", "feature", "stage", "h5_url", "title", and "cp_<key>" for each
// control parameter). When the activity that a link opened resumes in immediate mode, the properties
// are handed to the registered handle activity under the extra "lmLinkProperties".
package com.microquation.linkedme.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.microquation.linkedme.android.util.LinkProperties;

import java.util.Map;
import java.util.UUID;

public class LinkedME {
    public static final String LM_LINKPROPERTIES = "lmLinkProperties";
    private static final String LINK_BASE = "https://lkme.example/";
    private static LinkedME sInstance;
    private Context context;
    private boolean immediate;
    private String handleActivity;
    private LinkProperties pending;

    public static synchronized LinkedME getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LinkedME();
        }
        sInstance.context = context.getApplicationContext();
        return sInstance;
    }

    public static LinkedME getInstance() {
        return sInstance;
    }

    public void setHandleActivity(String className) {
        handleActivity = className;
    }

    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
        deliver();
    }

    public String getDeviceId() {
        SharedPreferences sp = prefs();
        String id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public void onLMCreated(Activity activity) {
    }

    public void onLMStarted(Activity activity) {
    }

    public void onLMResumed(Activity activity) {
        Uri uri = activity.getIntent() == null ? null : activity.getIntent().getData();
        if (uri != null && uri.isHierarchical() && uri.getQueryParameter("linkedme") != null) {
            activity.getIntent().setData(null);
            pending = parse(uri);
            deliver();
        }
    }

    public void onLMPaused(Activity activity) {
    }

    public void onLMStoped(Activity activity) {
    }

    public void onLMDestoryed(Activity activity) {
    }

    public String createLink(String title, LinkProperties p) {
        Uri.Builder b = Uri.parse(LINK_BASE + Long.toString(System.nanoTime(), 36)).buildUpon()
                .appendQueryParameter("linkedme", "1").appendQueryParameter("channel", p.getChannel())
                .appendQueryParameter("feature", p.getFeature()).appendQueryParameter("stage", p.getStage())
                .appendQueryParameter("h5_url", p.getH5Url()).appendQueryParameter("title", title);
        for (Map.Entry<String, String> e : p.getControlParams().entrySet()) {
            b.appendQueryParameter("cp_" + e.getKey(), e.getValue());
        }
        return b.build().toString();
    }

    private LinkProperties parse(Uri uri) {
        LinkProperties p = new LinkProperties();
        p.setChannel(uri.getQueryParameter("channel"));
        p.setFeature(uri.getQueryParameter("feature"));
        p.setStage(uri.getQueryParameter("stage"));
        p.setH5Url(uri.getQueryParameter("h5_url"));
        for (String name : uri.getQueryParameterNames()) {
            if (name.startsWith("cp_")) {
                p.addControlParameter(name.substring(3), uri.getQueryParameter(name));
            }
        }
        String link = uri.buildUpon().clearQuery().build().toString();
        p.setLMLink(link);
        // a new user is one whose first link this is
        p.setLMNewUser(!prefs().getBoolean("opened", false));
        prefs().edit().putBoolean("opened", true).apply();
        return p;
    }

    private void deliver() {
        if (!immediate || pending == null || handleActivity == null) {
            return;
        }
        Intent intent = new Intent().setClassName(context, handleActivity)
                .putExtra(LM_LINKPROPERTIES, pending).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pending = null;
        context.startActivity(intent);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("linkedme", Context.MODE_PRIVATE);
    }
}
