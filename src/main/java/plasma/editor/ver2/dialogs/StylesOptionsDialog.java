package plasma.editor.ver2.dialogs;

import android.content.Context;

import plasma.editor.ver2.dialogs.color.FigureStyle;
import plasma.graphics.utils.Message;

/**
 * TODO: filled by its own issue.
 */
public class StylesOptionsDialog extends AbstractDialog {
	public static FigureStyle chosenStyle = new FigureStyle();

	public static void showDialog(Runnable callback) {
		Message.sync("show_dialog", BaseDialogs.STYLES_OPTIONS, callback);
	}

	public StylesOptionsDialog(Context context) {
		super(context);
	}

	@Override
	public void init() {
	}
}
