/*
 * Abstract activity base that inflates the subclass's layout in onCreate and requests the
 * MANAGE_EXTERNAL_STORAGE permission through XXPermissions. The request result is written to a
 * static flag shared by every activity and also handed to the subclass through onPermission.
 * Nothing asks for permission automatically; a subclass must call checkPermission or
 * initPermissions itself.
 */
package com.zalnerel.android.palm.demo.demo.base;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Static, so one activity's grant or denial is seen by all others; volatile because it is
     * written from the permission callback.
     */
    public volatile static boolean hasPermission = false;

    public abstract int getLayoutId();

    public abstract void onPermission(boolean hasPermission);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    public void checkPermission() {
        Log.d("BaseActivity", "check read and write permission");
        XXPermissions.with(this)
                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // A partial grant, where all is false, leaves the flag unchanged and does
                        // not call onPermission.
                        if (all) {
                            hasPermission = true;
                            onPermission(hasPermission);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // Any denial clears the flag, whether or not the never flag is set.
                        hasPermission = false;
                        onPermission(hasPermission);
                    }
                });
    }

    /**
     * Delegates straight to checkPermission.
     */
    public void initPermissions() {
        checkPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
