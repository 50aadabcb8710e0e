/*
 * Wires the area menu's text and image buttons to MenuActions insert actions that are given the
 * InterfaceView; the base menu passes null there. name returns this handler's key, area-menu.
 */
package plasma.editor.ver2.menus;

import android.view.ViewGroup;

import plasma.editor.ver2.InterfaceView;
import plasma.vector.editor.app.common.R;

/**
 * The menu of a marked area: text or image placed into it.
 */
public class AreaMenuHandler extends BaseMenuHandler {
	@Override
	protected String name() {
		return "area-menu";
	}

	@Override
	public void registerButtons(ViewGroup viewGroup, InterfaceView iv) {
		super.registerButtons(viewGroup, iv);
		viewGroup.findViewById(R.id.mi_area_text).setOnClickListener(new MenuActions.InsertTextAction(iv));
		viewGroup.findViewById(R.id.mi_area_image).setOnClickListener(new MenuActions.InsertImageAction(iv));
	}
}
