/*
 * Debug-only logging: both methods do nothing unless the static DebugModus flag is set. log writes
 * to Logcat at debug level, and saveLog asks logcat to dump its buffer into capture.log on
 * external storage.
 */
package de.melrobex.signocapture.utility;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class CaptureLogger {

    private static String fileName = "/capture.log";
    private static File logFile = new File(Environment.getExternalStorageDirectory(), fileName);

    public static boolean DebugModus;

    public static void log(String tag, String message) {
        if (DebugModus) {
            Log.d(tag, message);
        }
    }

    public static void saveLog() {
        if (DebugModus) {
            String command = "logcat -d -f" + logFile.getAbsolutePath();

            try {
                // exec starts the process and returns without waiting for it to finish. Only an
                // IOException from starting it is caught.
                Runtime.getRuntime().exec(command);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
