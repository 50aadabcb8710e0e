package plasma.editor.ver2.config;

public class ControlsConfig {
	/**
	 * The view matrix as saved at exit, 9 values.
	 */
	public static float[] state_transform_matrix;
	/**
	 * BACK in the base mode: 0 asks to confirm the exit, 1 goes to the home screen.
	 */
	public static int backButtonAction = 0;
}
