// Replacement for XXPermissions (not served by any registry): checks the real current state of
// each requested permission and answers without any request screen. All granted: onGranted(all
// permissions, true) at once, inside request(). Otherwise: onDenied(the denied ones, false),
// posted to the main looper, as the library answers a refusal later, after its request screen.
package com.hjq.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * XXPermissions.with(context).permission(...).request(callback).
 */
public class XXPermissions {

    private static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String permission) {
        permissions.add(permission);
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(permissions, true);
        } else {
            // With some refused, only onDenied runs and never is always false; the library also
            // hands the granted ones to onGranted with all false and sets never for permanent
            // refusals.
            new Handler(Looper.getMainLooper()).post(() -> callback.onDenied(denied, false));
        }
    }

    private boolean isGranted(String permission) {
        if (MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            return Environment.isExternalStorageManager();
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
