// Replacement for XXPermissions' OnPermissionCallback (the library is not served by any registry):
// same interface, onGranted abstract and onDenied a default that does nothing, as in the library.
package com.hjq.permissions;

import java.util.List;

/**
 * Answer to {@link XXPermissions#request(OnPermissionCallback)}.
 */
public interface OnPermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    default void onDenied(List<String> permissions, boolean never) {
    }
}
