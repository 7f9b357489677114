/*
 * Logs each lifecycle callback of a support-library Fragment, tagged with the concrete subclass's
 * name, and otherwise keeps the standard behaviour. Creation-side callbacks call super first and
 * log afterwards. Teardown-side callbacks log first and then call super.
 */
package org.velreren.basecore.widget.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * This class adds logging logic on the standard Fragment, used for monitoring lifecycle callbacks
 */
public class BaseFragment extends Fragment {
    /**
     * getClass() is resolved at runtime, so a subclass instance logs under its own fully qualified
     * class name rather than BaseFragment's.
     */
    private final String TAG = getClass().getName();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logLifeCycle(TAG, "onCreate");
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.logLifeCycle(TAG, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugLog.logLifeCycle(TAG, "onStart");
    }

    @Override
    public void onPause() {
        // Teardown hooks log before calling super, so the message is recorded while the fragment
        // is still in the state it is leaving.
        DebugLog.logLifeCycle(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        DebugLog.logLifeCycle(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        DebugLog.logLifeCycle(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        DebugLog.logLifeCycle(TAG, "onAttach");
    }

    @Override
    public void onDetach() {
        DebugLog.logLifeCycle(TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The flag is appended to the message, for example "onHiddenChanged=true" when a
        // transaction hides the fragment.
        DebugLog.logLifeCycle(TAG, "onHiddenChanged=" + hidden);
        super.onHiddenChanged(hidden);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        DebugLog.logLifeCycle(TAG, "onCreateView");
        // The Fragment base implementation returns null, so a subclass that needs a view must
        // override this.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        DebugLog.logLifeCycle(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }
}
