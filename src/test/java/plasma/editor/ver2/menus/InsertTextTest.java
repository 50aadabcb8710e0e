/*
 * Opens the text dialog from the base menu and from an area menu, types text and confirms, then
 * checks what was inserted and the figure's size and position.
 */
package plasma.editor.ver2.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import plasma.editor.ver2.Modes;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.graphics.vectors.TextFigure;
import plasma.vector.editor.app.common.EditorTestBase;
import plasma.vector.editor.app.common.R;

public class InsertTextTest extends EditorTestBase {
	/**
	 * Returns the size shown when the dialog opened, before any text is typed.
	 */
	private String typeAndConfirm(String text) {
		idle();
		EditText size = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.textPropsSize);
		String opened = size.getText().toString();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.textPropsText)).setText(text);
		ShadowDialog.getLatestDialog().findViewById(R.id.textPropsOk).performClick();
		idle();
		return opened;
	}

	@Test
	public void centredTextIsSizedByTheScaleAndEmptyTextInsertsNothing() {
		start();
		State.current.matrix_transform.setScale(0.5f, 0.5f);
		State.current.refreshCurrentMatrix();
		view().findViewById(R.id.mi_base_text).performClick();
		// The default 32 px is divided by the view scale: with scaleFactor 1 and scale 0.5 the
		// field shows 64.0.
		assertEquals(String.valueOf(Math.round(32f * GraphicsConfig.scaleFactor / 0.5f)) + ".0", typeAndConfirm(""));
		// Confirming with empty text adds no figure.
		assertTrue(State.current.drawing.isEmpty());

		view().findViewById(R.id.mi_base_text).performClick();
		typeAndConfirm("Hello");
		TextFigure tf = (TextFigure) State.current.selection.getOneFigure();
		assertTrue(State.current.drawing.contains(tf));
		assertEquals(Modes.EDIT_SCALE, State.current.currentMode);
		tf.calculateBounds();
		// The screen centre, width / 2, is drawing coordinate width at scale 0.5, so the text is
		// centred on the screen.
		assertEquals(view().getWidth(), tf.getBounds().centerX(), 0.5);
		assertEquals(view().getHeight(), tf.getBounds().centerY(), 0.5);
	}

	@Test
	public void dragMarksAnAreaAndTextFillsIt() {
		start();
		long t = SystemClock.uptimeMillis();
		view().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		// The drag marks an area from (20, 20) to (120, 60).
		view().dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 60, 0));
		view().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 60, 0));
		idle();
		assertEquals(Modes.AREA, State.current.currentMode);
		view().findViewById(R.id.mi_area_text).performClick();
		typeAndConfirm("A");
		TextFigure tf = (TextFigure) State.current.selection.getOneFigure();
		// The text starts at the area's left, 20, its baseline is the area's bottom, 60, and its
		// size is the height, 60 - 20 = 40.
		assertEquals(20, tf.x, 0);
		assertEquals(60, tf.y, 0);
		assertEquals(40, tf.getFontSizeInPx(), 0);
	}
}
