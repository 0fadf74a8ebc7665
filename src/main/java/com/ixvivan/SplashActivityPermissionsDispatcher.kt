/*
 * Gates SplashActivity's requestForPermissions behind both the fine and coarse location
 * permissions. requestForPermissionsWithPermissionCheck runs it at once when both are held;
 * otherwise it shows the rationale through a request object or asks the system directly. The
 * activity must forward the system's result to onRequestPermissionsResult. There a grant runs
 * requestForPermissions, and a denial calls either onLocationNeverAskAgain or onLocationDenied.
 */
@file:JvmName("SplashActivityPermissionsDispatcher")

package com.ixvivan

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

/**
 * Results with this code are the only ones onRequestPermissionsResult handles. The rationale
 * request's proceed() passes the same code.
 */
internal const val REQUEST_REQUESTFORPERMISSIONS = 0

@JvmField
internal val PERMISSION_REQUESTFORPERMISSIONS = arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")

fun SplashActivity.requestForPermissionsWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_REQUESTFORPERMISSIONS)) {
        requestForPermissions()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_REQUESTFORPERMISSIONS)) {
            showRationaleForLocation(SplashActivityRequestForPermissionsPermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_REQUESTFORPERMISSIONS, REQUEST_REQUESTFORPERMISSIONS)
        }
    }
}

fun SplashActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_REQUESTFORPERMISSIONS -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                requestForPermissions()
            } else {
                // After a denial, a rationale that is no longer due means the user chose not to be
                // asked again.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_REQUESTFORPERMISSIONS)) {
                    onLocationNeverAskAgain()
                } else {
                    onLocationDenied()
                }
            }
        }
        else -> {
        }
    }
}
