/*
 * The colours button switches to EDIT_COLORS mode and then sends reset to the edit-colors-menu
 * processor. The styles button sends show-properties to that same processor without switching
 * mode. The done button returns to BASE mode.
 */
package plasma.editor.ver2.menus;

import android.view.View;
import android.view.ViewGroup;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.Modes;
import plasma.editor.ver2.actions.SendInstructionOnClickListener;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.common.R;

/**
 * The menu of a selected figure: colours, styles and done.
 */
public class EditScaleMenuHandler extends BaseMenuHandler {
	@Override
	protected String name() {
		return "edit-scale-menu";
	}

	@Override
	public void registerButtons(ViewGroup viewGroup, InterfaceView iv) {
		super.registerButtons(viewGroup, iv);
		viewGroup.findViewById(R.id.mi_edit_scale_colors).setOnClickListener(new SwitchModeOnClickListener(Modes.EDIT_COLORS) {
			@Override
			public void realOnClick(View v) {
				// Message.sync runs every listener before it returns, so all mode_changed
				// listeners have run before reset is sent.
				super.realOnClick(v);
				Message.sync("instruction_to_processor_edit-colors-menu", "reset");
			}
		});
		viewGroup.findViewById(R.id.mi_edit_scale_styles).setOnClickListener(new SendInstructionOnClickListener("edit-colors-menu", "show-properties"));
		viewGroup.findViewById(R.id.mi_edit_scale_done).setOnClickListener(new SwitchModeOnClickListener(Modes.BASE));
	}
}
