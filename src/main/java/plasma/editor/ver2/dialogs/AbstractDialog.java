package plasma.editor.ver2.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A dialog that the activity creates once by id and shows through the "show_dialog" message.
 * callBackListener runs each time it closes.
 */
public abstract class AbstractDialog extends Dialog {
	public Runnable callBackListener;

	public AbstractDialog(Context context) {
		super(context);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (callBackListener != null) {
					callBackListener.run();
				}
			}
		});
	}

	/**
	 * Builds the content, once.
	 */
	public abstract void init();

	/**
	 * Refreshes the content before each show.
	 */
	public void preShowInit() {
	}

	/**
	 * Makes the view close the dialog.
	 */
	protected void closeOn(int viewId) {
		findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
