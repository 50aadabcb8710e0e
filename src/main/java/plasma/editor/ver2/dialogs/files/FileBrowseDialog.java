package plasma.editor.ver2.dialogs.files;

import android.content.Context;

import java.io.File;
import plasma.editor.ver2.dialogs.AbstractDialog;
import plasma.editor.ver2.dialogs.BaseDialogs;
import plasma.graphics.utils.Message;

/**
 * TODO: filled by its own issue.
 */
public class FileBrowseDialog extends AbstractDialog {
	public static final int SHOW_SVG_FILES = 0;
	public static final int SHOW_SVGz_FILES = 1;
	public static final int SHOW_RASTER_FILES = 2;

	public static int titleResId;
	public static File currentFolder;
	public static boolean readonly;
	public static int filterType;
	public static boolean chosen;
	public static String chosenFileNameString;

	public static void showDialog(Runnable callback) {
		Message.sync("show_dialog", BaseDialogs.FILE_BROWSE, callback);
	}

	public FileBrowseDialog(Context context) {
		super(context);
	}

	@Override
	public void init() {
	}
}
