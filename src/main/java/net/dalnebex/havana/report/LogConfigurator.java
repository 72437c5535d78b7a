package net.dalnebex.havana.report;

import android.content.Context;

import java.io.File;

import net.dalnebex.adpocket.R;

import org.apache.log4j.Level;

import b.a.a.a.a.b_2;

public class LogConfigurator {
	
	public static void configure(Context context) {
		b_2 logConfig = new b_2();
		context.getString(R.string.app_name);
		// This directory and the "thailand.log" name must match what BugReporter collects.
		String directoryPath = context.getFilesDir() + File.separator + "log" + File.separator + "thailand";
		File dir = new File(directoryPath);
		dir.mkdirs();

		String completeFilePath = directoryPath + File.separator + "thailand.log";
		logConfig
				.b(completeFilePath);
		logConfig.a("%d [%p] %m%n");
		// 1024 * 1024L is 1,048,576.
		logConfig.a(1024 * 1024L);
		logConfig.a(1);
		logConfig.a(Level.DEBUG);
		logConfig.a(true);
		logConfig.a("org.apache", Level.ERROR);
		logConfig.a();
	}

}
