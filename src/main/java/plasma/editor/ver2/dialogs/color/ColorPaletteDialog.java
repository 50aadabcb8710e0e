package plasma.editor.ver2.dialogs.color;

import android.content.Context;

import plasma.editor.ver2.dialogs.AbstractDialog;
import plasma.editor.ver2.dialogs.BaseDialogs;
import plasma.graphics.utils.Message;

/**
 * TODO: filled by its own issue.
 */
public class ColorPaletteDialog extends AbstractDialog {
	public static int chosenColor;
	public static boolean isColorChosen;

	public static void showDialog(Runnable callback) {
		Message.sync("show_dialog", BaseDialogs.COLOR_PALETTE, callback);
	}

	public ColorPaletteDialog(Context context) {
		super(context);
	}

	@Override
	public void init() {
	}
}
