package plasma.graphics.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import plasma.editor.ver2.State;

/**
 * Appends lines to a log file in the external files folder. Used only while Config.fileLog is on.
 */
public class FileLog {
	private static PrintWriter out;

	private static synchronized PrintWriter out() throws IOException {
		if (out == null) {
			File file = new File(State.context.getExternalFilesDir(null), "log.txt");
			file.getParentFile().mkdirs();
			out = new PrintWriter(new FileWriter(file, true), true);
		}
		return out;
	}

	public static synchronized void d(String text) {
		d(text, null);
	}

	public static synchronized void d(String text, Throwable tr) {
		try {
			PrintWriter pw = out();
			pw.println(new Date() + " " + text);
			if (tr != null) {
				tr.printStackTrace(pw);
			}
		} catch (Exception e) {
			// nowhere left to report it (no storage, or no context yet)
		}
	}

	public static synchronized void close() {
		if (out != null) {
			out.close();
			out = null;
		}
	}
}
