/*
 * Shared Robolectric base that resets the global State and Config before each test. start then
 * binds the billing service intent, grants storage, builds the activity through setup, and pumps
 * the main looper until the activity reports that its background creation is done. Subclasses
 * reach the editor through view and run posted work with idle.
 */
package plasma.vector.editor.app.common;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.PropertiesBasedSharedPreferences;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.vector.editor.app.ver2.NewVectorEditorActivity;
import plasma.vector.editor.stubs.UnpaidBillingService;

/**
 * Starts the editor as the host does: billing stand-in bound, storage granted, init finished.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EditorTestBase {
	protected ActivityController<NewVectorEditorActivity> controller;
	protected NewVectorEditorActivity activity;

	@Before
	public void resetState() {
		// State.current and Config are static, so without this reset, figures and settings would
		// leak from one test into the next.
		State.current = new State();
		Config.read(new PropertiesBasedSharedPreferences());
	}

	public static void prepareHost(boolean grantStorage) {
		// Registers a service for the billing bind intent so that binding during startup resolves
		// to a local object.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "BillingService"), new UnpaidBillingService());
		if (grantStorage) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
	}

	/**
	 * Runs the main looper until the init thread has installed the editor view.
	 */
	public static void waitForInit(VectorEditorActivity activity) {
		// Polls for up to 20 s, idling the looper between 5 ms sleeps so that work posted by the
		// init thread can run. On timeout it does not fail; it only does one last idle and
		// returns.
		long end = System.currentTimeMillis() + 20000;
		while (!activity.asyncCreationDone && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected NewVectorEditorActivity start(Intent intent) {
		prepareHost(true);
		// setup takes the activity through create, start and resume before the wait for async
		// creation.
		controller = Robolectric.buildActivity(NewVectorEditorActivity.class, intent).setup();
		activity = controller.get();
		waitForInit(activity);
		return activity;
	}

	protected NewVectorEditorActivity start() {
		return start(null);
	}

	protected InterfaceView view() {
		// The editor view is the first child of the content frame.
		return (InterfaceView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
