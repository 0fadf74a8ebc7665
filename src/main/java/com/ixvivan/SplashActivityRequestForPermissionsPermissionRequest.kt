/*
 * Lets the location rationale either ask the system again or report a denial, and holds
 * SplashActivity only through a weak reference.
 */
package com.ixvivan

import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

internal class SplashActivityRequestForPermissionsPermissionRequest(target: SplashActivity) : PermissionRequest {
    private val weakTarget: WeakReference<SplashActivity> = WeakReference(target)

    override fun proceed() {
        // Once the activity has been garbage collected, proceed and cancel both return without
        // doing anything.
        val target = weakTarget.get() ?: return
        // same request code the dispatcher uses for the location permissions
        ActivityCompat.requestPermissions(target, PERMISSION_REQUESTFORPERMISSIONS, REQUEST_REQUESTFORPERMISSIONS)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.onLocationDenied()
    }
}
