package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;

import plasma.editor.ver2.NumberWithDimension;
import plasma.graphics.utils.Message;

/**
 * TODO: filled by its own issue.
 */
public class LinePropertiesDialog extends AbstractDialog {
	public static Cap strokeCap;
	public static Join strokeJoin;
	public static float strokeWidthPx;
	public static NumberWithDimension strokeWidth;
	public static float mitter;
	public static boolean changed;

	public static void showDialog(Runnable callback) {
		Message.sync("show_dialog", BaseDialogs.LINE_PROPERTIES, callback);
	}

	public LinePropertiesDialog(Context context) {
		super(context);
	}

	@Override
	public void init() {
	}
}
