/*
 * Checks that Config.read on empty preferences gives the defaults, then that values stored by
 * Config.save come back through Config.init.
 */
package plasma.editor.ver2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.ControlsConfig;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
	@Test
	public void emptyPreferencesGiveDefaultsAndSavedValuesComeBack() throws Exception {
		Config.read(new PropertiesBasedSharedPreferences());
		assertNull(Config.appVersion);
		assertNull(ControlsConfig.state_transform_matrix);
		assertEquals(0, ControlsConfig.backButtonAction);
		assertFalse(Config.fileLog);
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), Config.fileSaveCurrentFolder);

		// Scale 2 with a translate of (10, 20); a clone goes into the config, so the assertion
		// compares against an untouched array.
		float[] matrix = {2, 0, 10, 0, 2, 20, 0, 0, 1};
		ControlsConfig.state_transform_matrix = matrix.clone();
		ControlsConfig.backButtonAction = 1;
		Config.appVersion = "2.0";
		Config.fileSaveCurrentFolder = "/x/docs";
		Config.save(RuntimeEnvironment.getApplication());
		// Reading empty preferences again resets the static fields, so the values asserted after
		// init can only come from what save stored.
		Config.read(new PropertiesBasedSharedPreferences());
		Config.init(RuntimeEnvironment.getApplication());
		assertArrayEquals(matrix, ControlsConfig.state_transform_matrix, 0);
		assertEquals(1, ControlsConfig.backButtonAction);
		assertEquals("2.0", Config.appVersion);
		assertEquals("/x/docs", Config.fileSaveCurrentFolder);
	}
}
