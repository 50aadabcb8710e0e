package plasma.editor.ver2;

/**
 * Editor modes; each has its own menu.
 */
public enum Modes {
	BASE, EDIT_SCALE, EDIT_COLORS, AREA, VIDEO_BASE;

	public boolean isVideoMode() {
		return this == VIDEO_BASE;
	}
}
