package plasma.editor.ver2.config;

public class GraphicsConfig {
	/**
	 * Display density.
	 */
	public static float scaleFactor = 1;
	public static int screenWidth;
	public static int screenHeight;
}
