package plasma.editor.ver2.dialogs;

import android.content.Context;

import plasma.graphics.utils.Message;

/**
 * TODO: filled by its own issue.
 */
public class HelpDialog extends AbstractDialog {
	public static void showDialog(String page) {
		Message.sync("show_dialog", BaseDialogs.HELP);
	}

	public HelpDialog(Context context) {
		super(context);
	}

	@Override
	public void init() {
	}
}
