package com.pelnenix.util.security

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build

import androidx.annotation.VisibleForTesting

import com.pelnenix.bearing.R
import com.scottyab.rootbeer.RootBeer

/**
 * Utility class for anti-tampering methods
 */
object AntiTamperingUtility {

    /**
     * Verifies that the package name of the app starts with the expected PelneNix prefix
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun verifyPackageNameValid(packageName: String): Boolean =
            packageName.startsWith("com.pelnenix.appsrByx6uIp6")

    /**
     * Returns true only when no build property matches any of the emulator or SDK image patterns
     * below; a single match gives false.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun verifyRunningOnRealDevice(): Boolean {
        val verified = ((!Build.FINGERPRINT.startsWith("generic"))
                && (!Build.FINGERPRINT.startsWith("unknown"))
                && (!Build.MODEL.contains("google_sdk"))
                && (!Build.MODEL.contains("Emulator"))
                && (!Build.MODEL.contains("Android SDK built for x86"))
                && (!Build.MANUFACTURER.contains("Genymotion"))
                && (!Build.BRAND.startsWith("generic") && !Build.DEVICE.startsWith("generic"))
                && (!"google_sdk".equals(Build.PRODUCT)))
        return verified
    }

    /**
     * Verifies that the device is/has not been rooted
     */
    fun verifyDeviceNotRooted(context: Context): Boolean {
        val rootbeer = RootBeer(context)

        // True only when every RootBeer check comes back negative; a single positive check marks
        // the device as rooted.
        return !(rootbeer.detectRootManagementApps() ||
                rootbeer.detectPotentiallyDangerousApps() ||
                rootbeer.checkForBinary("busybox") ||
                rootbeer.checkForRWPaths() ||
                rootbeer.detectTestKeys() ||
                rootbeer.checkSuExists() ||
                rootbeer.checkForRootNative() ||
                rootbeer.checkForMagiskBinary())
    }

    // A device counts as safe if it is both a real device and not rooted
    fun verifyRunningOnSafeDevice(context: Context): Boolean {
        return verifyRunningOnRealDevice() && verifyDeviceNotRooted(context)
    }

    /**
     * Verifies that the debuggable flag is set to false.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun verifyDebuggableFlagOff(applicationInfo: ApplicationInfo): Boolean =
            (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0

    /**
     * Runs all anti-tampering methods and returns true if the application was tampered with
     */
    private fun wasApplicationTamperedWith(context: Application): Boolean {
        val packageName = context.packageName
        // Checks run in order and stop at the first failure, so the device and root checks are
        // skipped when the package name already fails.
        return when {
            !verifyPackageNameValid(packageName) -> true
            // Needs a Context because RootBeer is built from it to scan for root apps and
            // binaries.
            !verifyRunningOnSafeDevice(context) -> true
            !verifyDebuggableFlagOff(context.applicationInfo) -> true
            else -> false
        }
    }

    /**
     * Blocks application and alerts user that app was tampered with
     */
    private fun triggerTamperingAlert(activity: Activity) {
        // The dialog cannot be dismissed with back or an outside touch, and its only button ends
        // the process, so the app stays blocked.
        AlertDialog.Builder(activity)
                .setTitle(R.string.security_anti_tampering_alert_title)
                .setMessage(R.string.security_anti_tampering_alert_message)
                .setCancelable(false)
                .setNegativeButton(R.string.universal_ok, { _, _ -> System.exit(0) })
                .setOnCancelListener {
                    System.exit(0)
                }
                .create()
                .show()
    }

    @JvmStatic
    fun startDetection(activity: Activity?) {
        // A null activity skips detection entirely and no alert is shown.
        if (activity != null && wasApplicationTamperedWith(activity.application)) {
            triggerTamperingAlert(activity)
        }
    }
}
