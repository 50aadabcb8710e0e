/*
 * A click listener that announces a switch to the mode given at construction, by sending
 * mode_changed through Message from realOnClick. Subclasses that override realOnClick and call
 * super first can add steps after the switch, as the edit-scale menu does.
 */
package plasma.editor.ver2.menus;

import android.view.View;

import plasma.editor.ver2.Modes;
import plasma.editor.ver2.SafeOnClickListener;
import plasma.graphics.utils.Message;

public class SwitchModeOnClickListener extends SafeOnClickListener {
	private final Modes mode;

	public SwitchModeOnClickListener(Modes mode) {
		this.mode = mode;
	}

	@Override
	public void realOnClick(View v) {
		Message.sync("mode_changed", mode);
	}
}
