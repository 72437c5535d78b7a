/*
 * Sets up log4j to write DEBUG-and-above messages to a rolling thailand.log inside the same
 * directory that BugReporter archives.
 */
package net.dalnebex.havana.report;

import android.content.Context;

import java.io.File;

import net.dalnebex.adpocket.R;

import org.apache.log4j.Level;


public class LogConfigurator {
	
	public static void configure(Context context) {
		de.mindpipe.android.logging.log4j.LogConfigurator logConfig = new de.mindpipe.android.logging.log4j.LogConfigurator();
		context.getString(R.string.app_name);
		String directoryPath = context.getFilesDir() + File.separator + "log" + File.separator + "thailand";
		File dir = new File(directoryPath);
		// Creates the log directory if it is missing so the file appender can open its file.
		dir.mkdirs();

		String completeFilePath = directoryPath + File.separator + "thailand.log";
		logConfig
				.setFileName(completeFilePath);
		logConfig.setFilePattern("%d [%p] %m%n");
		// 1024 * 1024 bytes, so the file rolls over at 1 MiB, with one backup kept.
		logConfig.setMaxFileSize(1024 * 1024L);
		logConfig.setMaxBackupSize(1);
		logConfig.setRootLevel(Level.DEBUG);
		logConfig.setUseFileAppender(true);
		// Messages from org.apache loggers are kept only at ERROR and above.
		logConfig.setLevel("org.apache", Level.ERROR);
		logConfig.configure();
	}

}
