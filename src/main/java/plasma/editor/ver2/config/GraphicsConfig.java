package plasma.editor.ver2.config;

public class GraphicsConfig {
	/**
	 * Display density.
	 */
	public static float scaleFactor = 1;
	/**
	 * The editor view's size, the visible drawing area, kept by its layout.
	 */
	public static int screenWidth;
	public static int screenHeight;
}
