/*
 * Drives BasePermissionActivity through three permission requests under Robolectric and records
 * every callback into one list, so the final assertion checks both which callback fired and in
 * what order. A request that needs the system goes out through checkPermissions or checkPermission
 * and is answered by calling onRequestPermissionsResult with the same request code, while a
 * permission already granted is answered at once without any request.
 */
package org.velreren.basecore.widget.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The base screen's runtime-permission requests and where their results go. */
@RunWith(RobolectricTestRunner.class)
public class BasePermissionActivityTest {

    @Test
    public void permissionResultsReachTheCallbackOfTheirRequest() {
        BasePermissionActivity activity = Robolectric.buildActivity(BasePermissionActivity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        // One listener serves two requests, and the expected list shows the denied RECORD_AUDIO
        // request reaching onNeverAskAgainChecked only, with no onRequestPermissionsResult entry.
        IPermissionCallBack single = new IPermissionCallBack() {
            public void onRequestPermissionsResult(String perm, boolean granted, boolean requested) {
                heard.add(perm + " " + granted + " " + requested);
            }

            public void onNeverAskAgainChecked(boolean before, boolean now) {
                heard.add("never " + before + " " + now);
            }
        };

        activity.checkPermissions(7, new String[] {Manifest.permission.CAMERA},
                (perms, results, code) -> heard.add(perms[0] + " " + results[0] + " " + code));
        // The shadow records the code the activity passed to the system, proving the request was
        // issued before its answer is fed back by hand.
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(7, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});

        activity.checkPermission(Manifest.permission.RECORD_AUDIO, 8, single);
        activity.onRequestPermissionsResult(8, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_DENIED});

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // CAMERA is granted by now, so the callback fires immediately with granted true and
        // requested false.
        activity.checkPermission(Manifest.permission.CAMERA, 9, single);

        // The first entry comes from the lambda: results[0] is PERMISSION_GRANTED, whose value is
        // 0, followed by request code 7.
        assertEquals("[android.permission.CAMERA 0 7, never false false, android.permission.CAMERA true false]", heard.toString());
    }
}
