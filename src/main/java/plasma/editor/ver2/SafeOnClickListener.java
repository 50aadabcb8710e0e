package plasma.editor.ver2;

import android.view.View;

import plasma.graphics.utils.Message;

/**
 * A click listener that reports anything its action throws to the activity instead of crashing.
 */
public abstract class SafeOnClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		try {
			realOnClick(v);
		} catch (Throwable tr) {
			Message.sync("instruction_to_processor_activity", "error", tr);
		}
	}

	public abstract void realOnClick(View v);
}
