/*
 * Host stand-in for tests: Robolectric's activity manager answers getProcessMemoryInfo with null.
 * This shadow does the system's part from the kernel's own figures: each pid's resident memory,
 * its anonymous (private) part and its file-backed (shared) part, in kB, from /proc/<pid>/status.
 */
package com.lantavia.tuneup.host;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] result = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            result[i] = new Debug.MemoryInfo();
            try {
                for (String line : Files.readAllLines(Paths.get("/proc/" + pids[i] + "/status"))) {
                    if (line.startsWith("VmRSS:")) {
                        // Android fills otherPss with the proportional set size; this stub stores
                        // the resident size instead, which counts every shared page in full, so
                        // its figure runs higher.
                        result[i].otherPss = kilobytes(line);
                    } else if (line.startsWith("RssAnon:")) {
                        result[i].otherPrivateDirty = kilobytes(line);
                    } else if (line.startsWith("RssFile:")) {
                        result[i].otherSharedDirty = kilobytes(line);
                    }
                }
            } catch (IOException e) {
                // no such process: its figures stay 0, as the system reports them
            }
        }
        return result;
    }

    private static int kilobytes(String line) {
        return Integer.parseInt(line.replaceAll("[^0-9]", ""));
    }
}
