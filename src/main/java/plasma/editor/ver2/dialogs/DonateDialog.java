package plasma.editor.ver2.dialogs;

import android.content.Context;

import plasma.graphics.utils.Message;

/**
 * TODO: filled by its own issue.
 */
public class DonateDialog extends AbstractDialog {
	public static void showDialog() {
		Message.sync("show_dialog", BaseDialogs.DONATE);
	}

	public DonateDialog(Context context) {
		super(context);
	}

	@Override
	public void init() {
	}
}
