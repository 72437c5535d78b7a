// Stand-in for the ProcessManager helper kept in libsuperuser's package: lists the running processes,
// here through ActivityManager.getRunningAppProcesses (a() = getRunningProcesses, Process.p = name).
package eu.chainfire.libsuperuser;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ProcessManager {

    public static List<Process> a() {
        List<Process> processes = new ArrayList<>();
        Context context = currentApplication();
        if (context == null) {
            return processes;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        if (infos != null) {
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                processes.add(new Process(info.processName));
            }
        }
        return processes;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static class Process {
        /** process name */
        public final String p;

        Process(String name) {
            this.p = name;
        }
    }
}
