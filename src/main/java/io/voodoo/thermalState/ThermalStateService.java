/*
 * Reports the device's thermal status as an integer. The constructor looks up the PowerManager and
 * records the SDK level once, and tryGetThermalStateValue then returns -1 if that lookup failed,
 * -2 below Android Q, or otherwise the status the PowerManager reports.
 */
package io.voodoo.thermalState;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

public class ThermalStateService {
    private static final String TAG = "ThermalStateService";
    private PowerManager powerManager;
    private boolean powerManagerHasError = false;
    private int androidSdkLevel = 0;

    public ThermalStateService(Context context) {
        initializePowerManager(context);
        initializeAndroidSdkLevel();
    }

    private void initializeAndroidSdkLevel() {
        if (androidSdkLevel > 0) return;
        androidSdkLevel = Build.VERSION.SDK_INT;
    }

    private void initializePowerManager(Context context) {
        // The error flag stops a failed lookup from being retried, so a null service keeps
        // yielding -1 for this instance.
        if (powerManager == null && !powerManagerHasError) {
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager == null) {
                Log.e(TAG, "Could not read Power Manager: Android native function 'getSystemService' returns null");
                powerManagerHasError = true;
            }
        }
    }

    public int tryGetThermalStateValue() {
        if (powerManagerHasError) {
            return -1;
        }
        else if (androidSdkLevel < Build.VERSION_CODES.Q) {
            return -2;
        }
        else {
            return powerManager.getCurrentThermalStatus();
        }
    }
}
