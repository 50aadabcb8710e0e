/*
 * Checks the editor's start sequence. A subclass holds its asynchronous init on a latch, so the
 * starting text can be seen before init runs. The latch is then released, and the test checks that
 * the editor view appears in base mode with only the base menu group shown.
 */
package plasma.vector.editor.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.Modes;
import plasma.editor.ver2.State;
import plasma.vector.editor.app.ver2.NewVectorEditorActivity;

public class StartTest extends EditorTestBase {
	/**
	 * The latch has a count of one, so a single countDown opens it for good and later waits pass
	 * at once.
	 */
	static final CountDownLatch gate = new CountDownLatch(1);

	public static class GatedActivity extends NewVectorEditorActivity {
		@Override
		protected void onCreateAsyncInitSequence() {
			try {
				// Blocks the init until the test counts down; an interrupt is rethrown unchecked.
				gate.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			super.onCreateAsyncInitSequence();
		}
	}

	@Test
	public void showsStartingThenTheEditorInBaseMode() {
		prepareHost(true);
		GatedActivity gated = Robolectric.buildActivity(GatedActivity.class).setup().get();
		// This is checked while the gate is still closed, before any init work has run.
		assertNotNull(gated.findViewById(R.id.startingText));
		gate.countDown();
		waitForInit(gated);
		activity = gated;
		assertTrue(view() instanceof InterfaceView);
		assertEquals(Modes.BASE, State.current.currentMode);
		// Visibility is read from each button's parent container, which is shown or hidden as a
		// group.
		assertEquals(View.VISIBLE, ((View) view().findViewById(R.id.mi_base_file).getParent()).getVisibility());
		assertEquals(View.GONE, ((View) view().findViewById(R.id.mi_edit_scale_done).getParent()).getVisibility());
	}
}
