/*
 * Keeps one shared list of SDK service objects and passes each activity lifecycle call to them in
 * the order project.json lists them. init reads the asset, creates each named class by reflection,
 * initializes it, and hands it the GL view if one was set earlier. setGLSurfaceView also reaches
 * services that are already loaded, so the two calls work in either order. Lifecycle calls made
 * before init reach no services.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hands the activity's lifecycle on to the SDK service classes that the game's project.json lists
 * under "serviceClassPath" (none when the asset or the key is absent).
 */
public class SDKWrapper {
    private static final String TAG = "SDKWrapper";
    private static final SDKWrapper instance = new SDKWrapper();
    /**
     * Only init fills this list, and it clears the list first, so it holds the services from the
     * latest init.
     */
    private final List<SDKClass> sdkClasses = new ArrayList<>();
    private GLSurfaceView glSurfaceView;

    /** One SDK service, as the game's project.json names it. */
    public interface SDKClass {
        void init(Context context);
        void setGLSurfaceView(GLSurfaceView view);
        void onResume();
        void onPause();
        void onDestroy();
        void onActivityResult(int requestCode, int resultCode, Intent data);
        void onNewIntent(Intent intent);
        void onRestart();
        void onStop();
        void onBackPressed();
        void onConfigurationChanged(Configuration newConfig);
        void onRestoreInstanceState(Bundle savedInstanceState);
        void onSaveInstanceState(Bundle outState);
        void onStart();
    }

    public static SDKWrapper getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Clearing keeps a second init from adding every service twice.
        sdkClasses.clear();
        try (InputStream in = context.getAssets().open("project.json")) {
            // The "\\A" delimiter makes the Scanner return the whole stream as one token. An empty
            // asset throws NoSuchElementException, which the catch below handles.
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            JSONArray names = new JSONObject(json).optJSONArray("serviceClassPath");
            // The null check is part of the loop condition, so a missing "serviceClassPath" key
            // ends init with an empty list and no error.
            for (int i = 0; names != null && i < names.length(); i++) {
                // Each name must be a class with an accessible no-argument constructor that
                // implements SDKClass. Otherwise the exception stops the loop, and later names are
                // skipped while services already added stay in the list.
                SDKClass sdk = (SDKClass) Class.forName(names.getString(i)).newInstance();
                sdk.init(context);
                // Each service gets init before setGLSurfaceView.
                if (glSurfaceView != null) sdk.setGLSurfaceView(glSurfaceView);
                sdkClasses.add(sdk);
            }
        } catch (Exception e) {
            // Every failure, including a missing asset, is logged only at verbose level.
            Log.v(TAG, "no SDK services: " + e);
        }
    }

    /** The engine's view is made before init, so it is kept for the services that init loads. */
    public void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
        // The view is stored so that services loaded by a later init receive it too.
        for (SDKClass sdk : sdkClasses) sdk.setGLSurfaceView(view);
    }

    public void onResume() {
        for (SDKClass sdk : sdkClasses) sdk.onResume();
    }

    public void onPause() {
        for (SDKClass sdk : sdkClasses) sdk.onPause();
    }

    public void onDestroy() {
        for (SDKClass sdk : sdkClasses) sdk.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (SDKClass sdk : sdkClasses) sdk.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        for (SDKClass sdk : sdkClasses) sdk.onNewIntent(intent);
    }

    public void onRestart() {
        for (SDKClass sdk : sdkClasses) sdk.onRestart();
    }

    public void onStop() {
        for (SDKClass sdk : sdkClasses) sdk.onStop();
    }

    public void onBackPressed() {
        for (SDKClass sdk : sdkClasses) sdk.onBackPressed();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (SDKClass sdk : sdkClasses) sdk.onConfigurationChanged(newConfig);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (SDKClass sdk : sdkClasses) sdk.onRestoreInstanceState(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        for (SDKClass sdk : sdkClasses) sdk.onSaveInstanceState(outState);
    }

    public void onStart() {
        for (SDKClass sdk : sdkClasses) sdk.onStart();
    }
}
