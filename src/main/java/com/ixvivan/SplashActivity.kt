/*
 * Gates app start on runtime permissions through PermissionsDispatcher, whose annotation processor
 * generates the checked request call and the result dispatcher from the annotations here. Once
 * every listed permission is granted, the app routes to MapActivity if a user is stored in Hawk,
 * or otherwise to SigninActivity, and the splash finishes. A rationale dialog lets the user
 * proceed with or cancel the request. Denial and never-ask-again only show a toast, and the splash
 * stays open.
 */
package com.ixvivan

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.orhanobut.hawk.Hawk

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This generated helper runs requestForPermissions at once if all permissions are granted;
        // otherwise it asks the system, or shows the rationale first.
        requestForPermissionsWithPermissionCheck()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result to the generated dispatcher, which calls the annotated method that
        // matches the outcome.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * The same nine permissions are listed on all four annotated methods, so the library ties them
     * to one request.
     */
    @NeedsPermission(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE
    )
    fun requestForPermissions() {
        // The user key is written by SigninActivity after a successful login.
        if(Hawk.contains("user")){
            startActivity(Intent(this, MapActivity::class.java))

        }
        else{
            startActivity(Intent(this, SigninActivity::class.java))

        }
        // Finishing removes the splash, so Back from the next screen does not come here.
        finish()
    }

    @OnShowRationale(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE
    )
    fun showRationaleForLocation(request: PermissionRequest) {
        showRationaleDialog("request for permission", request)
    }

    @OnPermissionDenied(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE
    )
    fun onLocationDenied() {
        Toast.makeText(this, "Denied", Toast.LENGTH_SHORT).show()

    }

    @OnNeverAskAgain(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE
    )
    fun onLocationNeverAskAgain() {
        Toast.makeText(this, "Request", Toast.LENGTH_SHORT).show()
    }

    /**
     * The dialog cannot be dismissed, so the user must pick: Allow resumes the request, and Deny
     * cancels it, which leads to onLocationDenied.
     */
    private fun showRationaleDialog(message: String, request: PermissionRequest) {
        AlertDialog.Builder(this)
            .setPositiveButton("Allow", DialogInterface.OnClickListener { dialog, button -> request.proceed() })
            .setNegativeButton("Deny", DialogInterface.OnClickListener { dialog, button -> request.cancel() })
            .setCancelable(false)
            .setMessage(message)
            .show()
    }
}
