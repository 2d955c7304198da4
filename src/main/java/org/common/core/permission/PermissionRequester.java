package org.common.core.permission;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * Asks for storage access with request code 5000; the answer comes back to the activity's
 * onRequestPermissionsResult.
 */
public class PermissionRequester {
    public static final int REQUEST_CODE = 5000;

    public void request(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_CODE);
    }
}
