/*
 * Tests inserting a picture file into the drawing. Each test writes a blank PNG of a chosen size
 * into a cache folder and makes that folder the current file folder. It then clicks an insert menu
 * item and picks the file by name in the dialog that opens. Finally it checks the size and place
 * of the inserted ImageFigure, or the error shown when the file cannot be read.
 */
package plasma.vector.editor.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.dialogs.SimpleAlertDialog;
import plasma.graphics.vectors.ImageFigure;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InsertImageTest extends EditorTestBase {
	private File dir;

	/**
	 * Only the bitmap's width and height matter, because its pixels are left blank; pointing
	 * Config.fileSaveCurrentFolder at dir lets pick name the file without a path.
	 */
	private void startWith(int width, int height) throws Exception {
		start();
		dir = new File(activity.getCacheDir(), "pictures");
		dir.mkdirs();
		Config.fileSaveCurrentFolder = dir.getPath();
		FileOutputStream out = new FileOutputStream(new File(dir, "pic.png"));
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private ImageFigure pick(int button, String file) {
		view().findViewById(button).performClick();
		idle();
		FileJobsTest.pick(ShadowDialog.getLatestDialog(), file);
		// Gives null when the pick left nothing selected, as after a failed load, and otherwise
		// the single selected figure.
		return State.current.selection.isEmpty() ? null : (ImageFigure) State.current.selection.getOneFigure();
	}

	/**
	 * One drag gesture from (20,20) to (120,70), which marks a 100 by 50 area that
	 * imageFillsTheMarkedArea expects back exactly.
	 */
	private void markArea() {
		long t = SystemClock.uptimeMillis();
		view().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		view().dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 70, 0));
		view().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 70, 0));
		idle();
	}

	@Test
	public void largeImageIsScaledToThreeQuartersOfTheViewAndCentred() throws Exception {
		startWith(500, 600);
		// Three quarters of 640 by 940 is 480 by 705; scaling 500 by 600 by 480/500 = 0.96 gives
		// 480 by 576, which fits within 705, and the centre (320,470) is half the screen size.
		GraphicsConfig.screenWidth = 640;
		GraphicsConfig.screenHeight = 940;
		ImageFigure img = pick(R.id.mi_base_image, "pic.png");
		assertEquals(480, img.rect.width(), 0.01);
		assertEquals(576, img.rect.height(), 0.01);
		// The bounds are recalculated from rect before they are read.
		img.calculateBounds();
		assertEquals(320, img.getBounds().centerX(), 0.01);
		assertEquals(470, img.getBounds().centerY(), 0.01);
	}

	@Test
	public void imageFillsTheMarkedArea() throws Exception {
		startWith(10, 10);
		markArea();
		ImageFigure img = pick(R.id.mi_area_image, "pic.png");
		// A 10 by 10 image is stretched to the 100 by 50 area, so its aspect ratio is not kept.
		assertEquals(new RectF(20, 20, 120, 70), img.rect);
	}

	@Test
	public void fileThatIsNoImageInsertsNothing() throws Exception {
		startWith(10, 10);
		// The text bytes carry a .png name, so the load fails on the content rather than on the
		// extension.
		FileOutputStream out = new FileOutputStream(new File(dir, "text.png"));
		out.write("not a picture".getBytes());
		out.close();
		markArea();
		pick(R.id.mi_area_image, "text.png");
		assertTrue(State.current.drawing.isEmpty());
		assertTrue(ShadowDialog.getLatestDialog() instanceof SimpleAlertDialog);
		assertEquals(activity.getString(R.string.fileLoadError),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessageText)).getText().toString());
	}
}
