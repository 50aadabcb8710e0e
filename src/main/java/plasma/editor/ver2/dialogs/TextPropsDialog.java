package plasma.editor.ver2.dialogs;

import android.content.Context;

import plasma.graphics.vectors.TextFigure;
import plasma.graphics.utils.Message;

/**
 * TODO: filled by its own issue.
 */
public class TextPropsDialog extends AbstractDialog {
	public static boolean changed;

	public static void showDialog(TextFigure figure, Runnable callback) {
		Message.sync("show_dialog", BaseDialogs.TEXT_PROPS, callback);
	}

	public TextPropsDialog(Context context) {
		super(context);
	}

	@Override
	public void init() {
	}
}
