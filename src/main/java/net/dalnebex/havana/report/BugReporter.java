/*
 * Gathers the app's log files and a small device-information file into one zip under the log
 * directory, and separately uploads such a file to the server. A caller first runs
 * buildReportArchive, which clears the previous archive and info file, writes a fresh info.txt,
 * and zips it with every file whose name starts with thailand.log; the returned path is then
 * handed to sendBugReport or sendBugReportWithException. The upload's outcome only reaches a
 * listener that logs it.
 */
package net.dalnebex.havana.report;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.b.a.a.util.LogUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.request.HttpRequestSender;
import net.dalnebex.havanacore.request.LogUploadRequest;
import net.dalnebex.havanacore.request.ResultListener;

public class BugReporter {
    public String buildReportArchive(Context context, String userCode) throws IOException {

        // Archiving is allowed only while file logging is on; otherwise the method throws an
        // IOException without touching the directory.
        if (LogUtil.isFileLogEnabled()) {
            // [App Files Directory]/log/thailand
            // 証拠ファイル作成
            String directoryPath = context.getFilesDir() + File.separator + "log" + File.separator + "thailand";

            // Must run before writeDeviceInfo, since it deletes info.txt and would otherwise
            // remove the file just written; it also drops earlier zip archives so only the new one
            // remains.
            deleteOldFiles(directoryPath);

            String userInformatinFile = null;
            try {
                userInformatinFile = writeDeviceInfo(context, directoryPath);
            } catch (IOException e) {
                LogUtil.logErrorWithThrowable("mergeBugReportFiles", e);
                // The failure is logged and then rethrown, so the caller still sees it.
                throw e;
            }
            String timestamp = HavanaUtils.getUtcTimestamp(context);
            // Named from the user code and the value of AppPreferences.getAdId; for example user
            // code U1 and value abc give .../log/thailand/U1_abc.zip.
            String destinFilePath = directoryPath + File.separator + userCode + "_" + AppPreferences.getAdId(context) + ".zip";
            ArrayList<String> debugFiles = new ArrayList<String>();
            File[] files = new File(directoryPath).listFiles();

            for (File file : files) {
                // The prefix match takes the current thailand.log and its rolled-over backups such
                // as thailand.log.1, but skips info.txt and any zip.
                if (file.getName().startsWith("thailand.log")) {
                    debugFiles.add(file.getAbsolutePath());
                }
            }
            if (userInformatinFile != null) {
                debugFiles.add(userInformatinFile);
            }
            LogUtil.logVerbose("files.size() = " + debugFiles.size());
            if (debugFiles.size() > 0) {
                // ZipCompressor stores each entry under the part of its path after the last slash,
                // so the archive holds flat names like thailand.log and info.txt.
                ZipCompressor compressor = new ZipCompressor(debugFiles.toArray(new String[debugFiles.size()]),
                        destinFilePath);
                try {
                    compressor.compress();
                } catch (IOException e) {
                    LogUtil.logError("BugReporter mergeBugReportFiles = " + e);
                    throw e;
                }
                return destinFilePath;
            } else {
                throw new IOException("LogFile size is 0byte.");
            }
        } else {
            throw new IOException("ConfigureLog4J.configure() function threw Exception.");
        }
    }

    /**
     * Overwrites info.txt with one key-value line per field; the writer is closed in finally so
     * the file is released even if a write fails.
     */
    private String writeDeviceInfo(Context context, String directoryPath) throws IOException {
        File infoFile = new File(directoryPath, "info.txt");
        BufferedWriter bw = new BufferedWriter(new FileWriter(infoFile));
        try {
            bw.write("ID = " + AppPreferences.getEmail(context));
            bw.newLine();
            bw.write("UserCD = " + AppPreferences.getUserCode(context));
            bw.newLine();
            bw.write("UDID = " + AppPreferences.getAdId(context));
            bw.newLine();
            bw.write("DeviceModel = " + AppPreferences.getDeviceModel());
            bw.newLine();
            bw.write("Android Version = " + Build.VERSION.RELEASE);
            bw.newLine();
        } finally {
            bw.close();
        }
        return infoFile.getAbsolutePath();
    }

    /**
     * Removes every .zip file and info.txt in the directory, leaving log files in place.
     */
    private void deleteOldFiles(String directoryPath) {
        File[] list = new File(directoryPath).listFiles();
        for (File file : list) {
            if (file.getName().endsWith(".zip")) {
                file.delete();
            } else if (file.getName().contentEquals("info.txt")) {
                file.delete();
            }
        }
    }
    public void sendBugReport(Context context, String logFilePath, String description) {
        sendBugReportWithException(context, logFilePath, description, null);
    }

    /**
     * Builds one upload request for the file at logFilePath and sends it; nothing is returned, and
     * results only go to the logging listener below.
     */
    public void sendBugReportWithException(Context context, String logFilePath, String description, Exception exception) {
        HttpRequestSender sender = new HttpRequestSender();
        sender.setListener(new ResultListener() {

            @Override
            public void onSuccess(Object request, Object response) {
                LogUtil.logDebugText("sendBugReportFile success");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil.logError("sendBugReportFile onRequestInfoFail errorCode = " + errorCode
                        + ", errorMsg = " + errorMsg);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                LogUtil.logError("sendBugReportFile onNeedUpdate errorCode = " + errorCode
                        + ", errorMsg = " + errorMsg);
            }
        });
        LogUploadRequest request = new LogUploadRequest();
        // The description is carried in the request's session id field.
        request.setSessionId(description);
        request.setLogFilePath(logFilePath);
        String timestamp = HavanaUtils.getUtcTimestamp(context);
        request.setTimestamp(timestamp);
        // Computed from the same timestamp string that is sent, so both must come from the single
        // getUtcTimestamp call above.
        request.setHash(HavanaUtils.hashWithSalt(timestamp));
        // Log.getStackTraceString turns the exception and its cause chain into text; sendBugReport
        // passes null here.
        request.setExceptionInfo(Log.getStackTraceString(exception));
        sender.setJsonMode(false);
        sender.setPostData(request);
        sender.setUrl(request.getUrl(), true);
        sender.send(request);
    }

}
