/*
 * Tests SplashActivity's start-up routing and its location-permission handling. With permission
 * granted, it opens SigninActivity, or MapActivity when a user is stored in Hawk. Without
 * permission, it requests both location permissions. When the package manager says a rationale
 * should be shown, it shows a dialog before requesting.
 */
package com.ixvivan

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import com.orhanobut.hawk.Hawk
import com.ixvivan.rest.ResponseUser
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class StartTest : AppTest() {
    private val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    private val denied = intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED)

    /**
     * Sets, on Robolectric's shadow package manager, what shouldShowRequestPermissionRationale
     * answers for both permissions.
     */
    private fun rationale(shown: Boolean) = location.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, shown) }

    @Test
    fun opensSigninWithoutUserAndMapWithStoredUser() {
        grantLocation()
        launch()
        next(SigninActivity::class.java)

        Hawk.put("user", ResponseUser("token"))
        launch()
        next(MapActivity::class.java)
    }

    @Test
    fun asksForLocationAndToastsOnDenial() {
        val splash = launch()
        val request = shadowOf(splash).lastRequestedPermission
        assertArrayEquals(location, request.requestedPermissions)

        // A denial with no rationale toasts "Request". The same denial, once a rationale should be
        // shown, toasts "Denied".
        splash.onRequestPermissionsResult(request.requestCode, location, denied)
        assertEquals("Request", ShadowToast.getTextOfLatestToast())

        rationale(true)
        splash.onRequestPermissionsResult(request.requestCode, location, denied)
        assertEquals("Denied", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun rationaleAfterEarlierDenialAllowsOrDenies() {
        rationale(true)
        val splash = launch()
        val dialog = latestDialog()
        // With the rationale flag set, the splash shows a dialog first and requests nothing until
        // that dialog is answered.
        assertNull(shadowOf(splash).lastRequestedPermission)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertArrayEquals(location, shadowOf(splash).lastRequestedPermission.requestedPermissions)

        // A second launch shows a fresh dialog, and declining it toasts "Denied".
        launch()
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Denied", ShadowToast.getTextOfLatestToast())
    }
}
