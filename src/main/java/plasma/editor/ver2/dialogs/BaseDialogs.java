package plasma.editor.ver2.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import plasma.editor.ver2.dialogs.color.ColorPaletteDialog;
import plasma.editor.ver2.dialogs.files.FileBrowseDialog;
import plasma.vector.editor.app.common.R;

/**
 * Creates the editor's dialogs by id.
 */
public class BaseDialogs {
	public static final int FILE = 272;
	public static final int SIMPLE_ALERT = 273;
	public static final int SIMPLE_PROGRESS = 274;
	public static final int HELP = 275;
	public static final int FILE_BROWSE = 276;
	public static final int FILE_LOAD_EXAMPLE = 277;
	public static final int FILE_EXPORT = 278;
	public static final int TEXT_PROPS = 279;
	public static final int LINE_PROPERTIES = 280;
	public static final int STYLES_OPTIONS = 281;
	public static final int COLOR_PALETTE = 282;
	public static final int DONATE = 283;

	public Dialog create(int id, Context context) {
		switch (id) {
		case FILE:
			return new FileDialog(context);
		case SIMPLE_ALERT:
			return new SimpleAlertDialog(context);
		case SIMPLE_PROGRESS:
			return new SimpleProgressDialog(context);
		case HELP:
			return new HelpDialog(context);
		case FILE_BROWSE:
			return new FileBrowseDialog(context);
		case FILE_LOAD_EXAMPLE:
			return new FileLoadExampleDialog(context);
		case FILE_EXPORT:
			return new FileExportDialog(context);
		case TEXT_PROPS:
			return new TextPropsDialog(context);
		case LINE_PROPERTIES:
			return new LinePropertiesDialog(context);
		case STYLES_OPTIONS:
			return new StylesOptionsDialog(context);
		case COLOR_PALETTE:
			return new ColorPaletteDialog(context);
		case DONATE:
			return new DonateDialog(context);
		default:
			return null;
		}
	}

	/**
	 * Asks before a file is overwritten; yes runs onConfirmed.
	 */
	public static Dialog standardOverwriteDialog(Context context, final Runnable onConfirmed) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.common_warning).setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(R.string.fileOverwrite);
		builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				onConfirmed.run();
			}
		});
		builder.setNegativeButton(R.string.common_no, null);
		return builder.create();
	}
}
