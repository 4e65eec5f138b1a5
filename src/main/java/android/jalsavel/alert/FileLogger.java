/*
 * Appends timestamped lines to a per-day log file under a fixed sdcard directory, through a lazily
 * created singleton. The file name is fixed from the date at construction, so a long-running
 * process keeps writing to the day it started on. Any failure during setup leaves writer null, and
 * log then does nothing.
 */
package android.jalsavel.alert;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {
	private static FileLogger instance;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat timeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private String logFile;
	private String logDir;
	private OutputStreamWriter writer;

	private FileLogger() {
		try {
			logDir = "/sdcard/ksonline/logs/";
			// Produces a name of the form yyyy-MM-dd.log inside logDir.
			logFile = (logDir + "/" + dateFormat.format(new Date()) + ".log");
			ensureLogFile();
			writer = new OutputStreamWriter(new FileOutputStream(logFile, true));
		} catch (Exception e) {
		}
	}

	public static FileLogger getInstance() {
		if (instance == null)
			synchronized (FileLogger.class) {
				if (instance == null) {
					instance = new FileLogger();
				}
			}
		return instance;
	}

	private void ensureLogFile() {
		File toLog = new File(logDir);
		if (!toLog.exists()) {
			if (!toLog.mkdirs()) {
				toLog.mkdir();
			}
		}
		toLog = new File(logFile);
		if (!toLog.exists())
			try {
				if (!toLog.createNewFile())
					toLog.createNewFile();
			} catch (Exception e) {
			}
	}

	public void log(String message) {
		if (writer != null)
			try {
				Date now = new Date();
				// Each line is "yyyy-MM-dd HH:mm:ss : message" and is flushed at once so it
				// reaches the file even if the process dies next.
				writer.write(timeFormat.format(now) + " : " + message);
				writer.write("\n");
				writer.flush();
			} catch (Exception e) {
			}
	}
}
