/*
 * showDialog stores a string resource id in a static field and sends the show event. preShowInit
 * then puts that id into the text view, so the last message set before a showing is the one
 * displayed.
 */
package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.widget.TextView;

import plasma.graphics.utils.Message;
import plasma.vector.editor.app.common.R;

/**
 * A message with an OK button. showDialog may be called from any thread.
 */
public class SimpleAlertDialog extends AbstractDialog {
	private static int message;
	private TextView text;

	public static void showDialog(int msg) {
		message = msg;
		Message.sync("show_dialog", BaseDialogs.SIMPLE_ALERT);
	}

	public SimpleAlertDialog(Context context) {
		super(context);
	}

	@Override
	public void init() {
		setContentView(R.layout.dialog_message);
		setTitle(R.string.common_warning);
		text = findViewById(R.id.dialogMessageText);
		closeOn(R.id.dialogMessageOk);
	}

	@Override
	public void preShowInit() {
		// message is a resource id, so setText(int) looks up the string.
		text.setText(message);
	}
}
