/*
 * Draws the editor view into a bitmap to check that figures pass through the view matrix, then
 * taps and presses back to check selection, mode and menu changes.
 */
package plasma.editor.ver2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import plasma.graphics.vectors.ImageFigure;
import plasma.vector.editor.app.common.EditorTestBase;
import plasma.vector.editor.app.common.R;

/**
 * Native graphics, so drawing fills real pixels that getPixel can read.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingAndSelectionTest extends EditorTestBase {
	private void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		view().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up 50 ms apart at one point make a tap.
		view().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private int menuVisibility(int buttonId) {
		// A menu's visibility is that of the button's parent.
		return ((View) view().findViewById(buttonId).getParent()).getVisibility();
	}

	@Test
	public void figuresShowThroughTheMatrixAndTapsSelect() {
		start();
		ImageFigure red = new ImageFigure();
		red.bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		red.bitmap.eraseColor(Color.RED);
		red.rect.set(10, 10, 30, 30);
		State.current.drawing.addFigure(red);
		State.current.matrix_transform.setScale(2, 2);
		// The rect from 10 to 30, scaled by 2 and moved by 5, covers 25 to 65 on screen, so (45,
		// 45) is red and (70, 45) is background.
		State.current.matrix_transform.postTranslate(5, 5);
		plasma.graphics.utils.Message.sync("imagecache_invalidated");

		Bitmap screen = Bitmap.createBitmap(view().getWidth(), view().getHeight(), Bitmap.Config.ARGB_8888);
		view().draw(new Canvas(screen));
		assertEquals(Color.RED, screen.getPixel(45, 45));
		assertEquals(Color.WHITE, screen.getPixel(70, 45));

		tap(45, 45);
		assertTrue(State.current.selection.contains(red));
		assertEquals(Modes.EDIT_SCALE, State.current.currentMode);
		assertEquals(View.VISIBLE, menuVisibility(R.id.mi_edit_scale_done));
		assertEquals(View.GONE, menuVisibility(R.id.mi_base_file));

		// (100, 100) lies outside the image, so this tap clears the selection.
		tap(100, 100);
		assertTrue(State.current.selection.isEmpty());
		assertEquals(Modes.BASE, State.current.currentMode);
		assertEquals(View.VISIBLE, menuVisibility(R.id.mi_base_file));

		tap(45, 45);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back is consumed while in edit mode and returns to BASE.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		idle();
		assertEquals(Modes.BASE, State.current.currentMode);
		assertEquals(View.VISIBLE, menuVisibility(R.id.mi_base_file));
	}
}
