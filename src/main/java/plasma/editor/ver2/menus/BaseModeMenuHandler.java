/*
 * registerButtons looks up four buttons in the base menu layout. The file button opens FileDialog
 * through its show event. Text and image use MenuActions insert actions built with a null
 * InterfaceView, and save uses SaveFileAction. super.registerButtons runs first, as
 * BaseMenuHandler asks.
 */
package plasma.editor.ver2.menus;

import android.view.View;
import android.view.ViewGroup;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.dialogs.FileDialog;
import plasma.vector.editor.app.common.R;

/**
 * The base mode's menu: file dialog, new text, new image and save.
 */
public class BaseModeMenuHandler extends BaseMenuHandler {
	@Override
	protected String name() {
		return "base-menu";
	}

	@Override
	public void registerButtons(ViewGroup viewGroup, InterfaceView iv) {
		super.registerButtons(viewGroup, iv);
		viewGroup.findViewById(R.id.mi_base_file).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FileDialog.showDialog();
			}
		});
		viewGroup.findViewById(R.id.mi_base_text).setOnClickListener(new MenuActions.InsertTextAction(null));
		viewGroup.findViewById(R.id.mi_base_image).setOnClickListener(new MenuActions.InsertImageAction(null));
		viewGroup.findViewById(R.id.mi_base_save).setOnClickListener(new MenuActions.SaveFileAction());
	}
}
