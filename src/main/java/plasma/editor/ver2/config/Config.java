package plasma.editor.ver2.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import plasma.editor.ver2.PropertiesBasedSharedPreferences;

/**
 * Application settings, kept as a properties file in the app's files folder.
 */
public class Config {
	public static String API_KEY;
	public static boolean fileLog = false;
	public static String longAppName = "Vector Editor";
	/**
	 * The paid build's features stay closed in this build.
	 */
	public static final boolean isPro = false;
	public static String appVersion;
	public static String currentFileName;
	public static String fileSaveCurrentFolder;
	public static final int STYLES_COUNT = 6;
	/**
	 * Saved styles as FigureStyle.toStringRepresentation(), null for an empty slot.
	 */
	public static String[] styles = new String[STYLES_COUNT];

	private static File file(Context context) {
		return new File(context.getFilesDir(), "config.properties");
	}

	public static void init(Context context) throws Exception {
		PropertiesBasedSharedPreferences sp = new PropertiesBasedSharedPreferences();
		File f = file(context);
		if (f.exists()) {
			InputStream is = new FileInputStream(f);
			try {
				sp.load(is);
			} finally {
				is.close();
			}
		}
		read(sp);
	}

	public static void read(SharedPreferences sp) {
		fileLog = sp.getBoolean("fileLog", false);
		appVersion = sp.getString("appVersion", null);
		currentFileName = sp.getString("currentFileName", null);
		fileSaveCurrentFolder = sp.getString("fileSaveCurrentFolder", Environment.getExternalStorageDirectory().getAbsolutePath());
		ControlsConfig.backButtonAction = sp.getInt("backButtonAction", 0);
		ControlsConfig.state_transform_matrix = null;
		if (sp.contains("matrix0")) {
			ControlsConfig.state_transform_matrix = new float[9];
			for (int i = 0; i < 9; i++) {
				ControlsConfig.state_transform_matrix[i] = sp.getFloat("matrix" + i, 0);
			}
		}
		for (int i = 0; i < STYLES_COUNT; i++) {
			styles[i] = sp.getString("style" + i, null);
		}
	}

	public static synchronized void save(Context context) {
		PropertiesBasedSharedPreferences sp = new PropertiesBasedSharedPreferences();
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean("fileLog", fileLog);
		e.putString("appVersion", appVersion);
		e.putString("currentFileName", currentFileName);
		e.putString("fileSaveCurrentFolder", fileSaveCurrentFolder);
		e.putInt("backButtonAction", ControlsConfig.backButtonAction);
		if (ControlsConfig.state_transform_matrix != null) {
			for (int i = 0; i < 9; i++) {
				e.putFloat("matrix" + i, ControlsConfig.state_transform_matrix[i]);
			}
		}
		for (int i = 0; i < STYLES_COUNT; i++) {
			e.putString("style" + i, styles[i]);
		}
		try {
			OutputStream os = new FileOutputStream(file(context));
			try {
				sp.store(os, null);
			} finally {
				os.close();
			}
		} catch (Exception ex) {
			android.util.Log.e("Config", "unable to save", ex);
		}
	}
}
