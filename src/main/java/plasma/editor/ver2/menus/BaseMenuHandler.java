package plasma.editor.ver2.menus;

import android.view.ViewGroup;

import plasma.editor.ver2.InterfaceView;

/**
 * Wires the buttons of one menu layout. Each handler is registered once, on its own layout.
 */
public abstract class BaseMenuHandler {
	protected abstract String name();

	/**
	 * Subclasses look up their buttons in viewGroup and call this first; the base has none.
	 */
	public void registerButtons(ViewGroup viewGroup, InterfaceView iv) {
	}
}
