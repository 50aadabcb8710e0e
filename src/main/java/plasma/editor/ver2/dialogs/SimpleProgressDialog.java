/*
 * Works like the alert, but the OK button is hidden and the dialog cannot be cancelled, so only
 * close ends it. init records the dialog in the static instance. close posts a runnable through
 * the post_runnable event, which dismisses that instance and does nothing if none has been built
 * yet.
 */
package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.widget.TextView;

import plasma.graphics.utils.Message;
import plasma.vector.editor.app.common.R;

/**
 * A message shown while work goes on. showDialog and close may be called from any thread.
 */
public class SimpleProgressDialog extends AbstractDialog {
	private static int message;
	private static SimpleProgressDialog instance;
	private TextView text;

	public static void showDialog(int msg) {
		message = msg;
		Message.sync("show_dialog", BaseDialogs.SIMPLE_PROGRESS);
	}

	public static void close() {
		Message.sync("post_runnable", new Runnable() {
			public void run() {
				if (instance != null) {
					instance.dismiss();
				}
			}
		});
	}

	public SimpleProgressDialog(Context context) {
		super(context);
	}

	@Override
	public void init() {
		instance = this;
		setCancelable(false);
		setContentView(R.layout.dialog_message);
		text = findViewById(R.id.dialogMessageText);
		findViewById(R.id.dialogMessageOk).setVisibility(TextView.GONE);
	}

	@Override
	public void preShowInit() {
		text.setText(message);
	}
}
