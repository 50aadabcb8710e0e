/*
 * Robolectric tests that drive the editor's colour mode through its menu buttons, palette dialogs,
 * gradient toggles, stroke-properties dialog and style-slot dialog, then check the figures'
 * colours, gradients and stroke values, and in places the rendered pixels. Each test adds figures
 * through open, which starts the activity on its first call in a test and switches to EDIT_COLORS.
 * click and pick then act on the editor view and on the latest dialog, and each of them ends with
 * idle so that work posted to the main looper has run before the asserts. shows and drawn render
 * into bitmaps and search the pixels. The style test also re-reads Config to check that a stored
 * slot string is kept.
 */
package plasma.vector.editor.app.common;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import plasma.editor.ver2.Modes;
import plasma.editor.ver2.PropertiesBasedSharedPreferences;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.dialogs.color.FigureStyle;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.Gradient;
import plasma.graphics.vectors.GroupFigure;
import plasma.graphics.vectors.TextFigure;
import plasma.graphics.views.CheckableImageButton;
import plasma.graphics.views.StyleSampleView;

/**
 * Native graphics mode makes drawing into a Bitmap produce real pixels, which shows and drawn
 * depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditColorsTest extends EditorTestBase {
	/**
	 * Builds a text figure with fixed text and a 60 px font at the given position, so that every
	 * test starts from the same default colours.
	 */
	static TextFigure text(float x, float y) {
		TextFigure t = new TextFigure();
		t.setText("MMMM");
		t.setFontSizeInPx(60);
		t.x = x;
		t.y = y;
		return t;
	}

	/**
	 * Adds the figures to a new group in argument order.
	 */
	static GroupFigure group(AbstractFigure... figures) {
		GroupFigure g = new GroupFigure();
		for (AbstractFigure f : figures) {
			g.addFigure(f);
		}
		return g;
	}

	/** Selects the figure and opens the colours menu. */
	<T extends AbstractFigure> T open(T f) {
		// JUnit creates a new instance for each test, so the first open in a test starts the
		// activity and any later open in the same test reuses it.
		if (activity == null) {
			start();
		}
		State.current.addNewFigure(f);
		idle();
		// The colours item of the scale menu switches the mode, and the assert ensures that the
		// later clicks reach the colour menu and not some other menu.
		click(R.id.mi_edit_scale_colors);
		assertEquals(Modes.EDIT_COLORS, State.current.currentMode);
		return f;
	}

	/**
	 * Looks the id up under the editor's InterfaceView, clicks it, and then runs whatever the
	 * click posted.
	 */
	void click(int id) {
		view().findViewById(id).performClick();
		idle();
	}

	/** Picks the swatch of that colour, or closes the palette for null. */
	void pick(Integer color) {
		// The palette must already be open; a null colour closes it without choosing anything.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		if (color == null) {
			d.dismiss();
		} else {
			// Swatches are found by a tag that equals the boxed colour, so for example Color.RED
			// matches a view whose tag is the same Integer value.
			d.findViewById(android.R.id.content).findViewWithTag(color).performClick();
		}
		idle();
	}

	/**
	 * Sends two down/up pairs at point (5,5), 100 ms apart, with each up 10 ms after its down. The
	 * times are based on uptimeMillis so that the view treats the pairs as a quick double tap.
	 */
	static void doubleTap(View v) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 2; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100, MotionEvent.ACTION_DOWN, 5, 5, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100 + 10, MotionEvent.ACTION_UP, 5, 5, 0));
		}
		idle();
	}

	/** Whether the drawing shows a pixel near that colour. */
	static boolean shows(int color) {
		// Draws the whole drawing with an identity matrix into a 600x400 bitmap that starts fully
		// transparent, so only painted pixels can pass the alpha test.
		Bitmap b = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		State.current.drawing.draw(new Canvas(b), new android.graphics.Matrix());
		int[] px = new int[600 * 400];
		b.getPixels(px, 0, 600, 0, 0, 600, 400);
		for (int p : px) {
			// A pixel matches only if it is fully opaque and the sum of its channel differences is
			// under 60. For example, (240,10,10) against red gives 15+10+10=35, a match, while
			// (200,20,20) gives 95, no match. Partly transparent edge pixels are skipped.
			if (Color.alpha(p) == 255 && Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color)) + Math.abs(Color.blue(p) - Color.blue(color)) < 60) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void paletteAndNoColourOnFigureAndGroupThenExit() {
		TextFigure a = open(text(10, 100));
		click(R.id.mi_edit_colors_fill);
		// Closing the palette without a pick leaves the defaults: black fill and a transparent
		// stroke.
		pick(null);
		click(R.id.mi_edit_colors_strokecolor);
		pick(null);
		assertEquals(Color.BLACK, a.getFillColor());
		assertEquals(Color.TRANSPARENT, a.getColor());
		click(R.id.mi_edit_colors_fill);
		pick(Color.RED);
		click(R.id.mi_edit_colors_strokecolor);
		pick(Color.BLUE);
		assertEquals(Color.RED, a.getFillColor());
		assertEquals(Color.BLUE, a.getColor());
		// Gradients are set directly here so that the no-fill and no-stroke buttons are shown to
		// clear the gradient as well as the colour.
		a.setFillGradient(new Gradient());
		a.setStrokeGradient(new Gradient());
		click(R.id.mi_edit_colors_nofill);
		click(R.id.mi_edit_colors_nostroke);
		assertEquals(Color.TRANSPARENT, a.getFillColor());
		assertEquals(Color.TRANSPARENT, a.getColor());
		assertNull(a.getFillGradient());
		assertNull(a.getStrokeGradient());

		TextFigure b = text(10, 200), c = text(10, 300);
		// For a group, the palette and no-fill buttons act on every child. No-fill clears the fill
		// of both b and c but leaves their stroke blue.
		open(group(b, c));
		click(R.id.mi_edit_colors_fill);
		pick(Color.GREEN);
		click(R.id.mi_edit_colors_strokecolor);
		pick(Color.BLUE);
		assertEquals(Color.GREEN, c.getFillColor());
		assertEquals(Color.BLUE, c.getColor());
		click(R.id.mi_edit_colors_nofill);
		assertEquals(Color.TRANSPARENT, b.getFillColor());
		assertEquals(Color.TRANSPARENT, c.getFillColor());
		assertEquals(Color.BLUE, c.getColor());

		click(R.id.mi_edit_colors_exit);
		assertEquals(Modes.EDIT_SCALE, State.current.currentMode);
		// After exit, the container of the scale menu's done button has to be visible again.
		assertEquals(View.VISIBLE, ((View) view().findViewById(R.id.mi_edit_scale_done).getParent()).getVisibility());
	}

	@Test
	public void gradientButtonsOnGroupAndFigure() {
		TextFigure a = text(10, 100), b = text(200, 200);
		open(group(a, b));
		CheckableImageButton fill = (CheckableImageButton) view().findViewById(R.id.mi_edit_colors_grad);
		CheckableImageButton stroke = (CheckableImageButton) view().findViewById(R.id.mi_edit_colors_grad_stroke);
		// Checking the fill gradient gives each child a gradient across its own gradient bounds:
		// start x at the left edge and end x at the right edge.
		fill.performClick();
		idle();
		assertTrue(fill.isChecked());
		for (TextFigure t : new TextFigure[] {a, b}) {
			RectF r = new RectF(t.getGradientBounds());
			assertEquals(r.left, t.getFillGradient().pointStart.x, 0.01);
			assertEquals(r.right, t.getFillGradient().pointEnd.x, 0.01);
		}
		// The default gradient still paints black pixels.
		assertTrue(shows(Color.BLACK));
		// A double tap on the checked button opens two palettes one after the other. The first
		// pick sets the start colour and the second sets the end colour, so colors[1] is blue.
		doubleTap(fill);
		pick(Color.RED);
		pick(Color.BLUE);
		assertEquals(Color.BLUE, b.getFillGradient().colors[1]);
		assertTrue(shows(Color.RED) && shows(Color.BLUE));
		// Once the button is unchecked, a double tap opens no palette, yet the figures keep the
		// gradient they were given.
		fill.performClick();
		idle();
		doubleTap(fill);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(a.getFillGradient());

		TextFigure c = open(text(10, 300));
		// Opening another figure resets the fill toggle.
		assertFalse(fill.isChecked());
		stroke.performClick();
		idle();
		assertNotNull(c.getStrokeGradient());
		// Checking the fill gradient unchecks the stroke gradient, so at most one of the two
		// toggles is on.
		fill.performClick();
		idle();
		assertFalse(stroke.isChecked());
		stroke.performClick();
		idle();
		doubleTap(stroke);
		pick(Color.GREEN);
		pick(Color.RED);
		// On the stroke gradient, the first pick again goes to colors[0]. The stroke width ends up
		// positive, so the gradient is visible.
		assertEquals(Color.GREEN, c.getStrokeGradient().colors[0]);
		assertTrue(c.getStrokeWidthPx() > 0);
	}

	@Test
	public void strokePropertiesWrittenBackOnlyWhereTheyParse() {
		TextFigure a = open(text(10, 100));
		click(R.id.mi_edit_colors_strokeprops);
		Dialog d = ShadowDialog.getLatestDialog();
		((Spinner) d.findViewById(R.id.lineCap)).setSelection(Paint.Cap.ROUND.ordinal());
		((Spinner) d.findViewById(R.id.lineJoin)).setSelection(Paint.Join.BEVEL.ordinal());
		((EditText) d.findViewById(R.id.lineWidth)).setText("5");
		((EditText) d.findViewById(R.id.lineMiter)).setText("x");
		// OK writes back only the fields that parse. The width "5" is stored in px, while the
		// miter "x" is rejected and the miter stays at 1.
		d.findViewById(R.id.lineOk).performClick();
		idle();
		assertEquals(Paint.Cap.ROUND, a.getStrokeCap());
		assertEquals(Paint.Join.BEVEL, a.getStrokeJoin());
		assertEquals(5f, a.getStrokeWidthPx(), 0);
		assertEquals("5.0px", a.getStrokeWidth().toString());
		assertEquals(1f, a.getStrokeMiter(), 0);
		click(R.id.mi_edit_colors_strokeprops);
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.lineWidth)).setText("wide");
		((EditText) d.findViewById(R.id.lineMiter)).setText("3");
		// On the second pass, "wide" is rejected and the width stays 5, while the miter "3" is
		// accepted.
		d.findViewById(R.id.lineOk).performClick();
		idle();
		assertEquals(5f, a.getStrokeWidthPx(), 0);
		assertEquals(3f, a.getStrokeMiter(), 0);
	}

	StyleSampleView slot(int i) {
		ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.styleSlots);
		// Slots are laid out in rows of three, so index i is row i/3, column i%3. For example,
		// slot 4 is row 1, column 1.
		return (StyleSampleView) ((ViewGroup) rows.getChildAt(i / 3)).getChildAt(i % 3);
	}

	@Test
	public void styleSlotsStoreApplyAndSurviveARestart() throws Exception {
		TextFigure a = text(10, 100);
		a.setColor(Color.BLUE);
		a.setStrokeWidthPx(3);
		open(a);
		// Turns on the fill gradient so that the stored style carries a gradient as well as the
		// blue 3 px stroke.
		click(R.id.mi_edit_colors_grad);
		click(R.id.mi_edit_colors_exit);
		click(R.id.mi_edit_scale_styles);
		slot(1).performClick();
		// Store writes only into the selected slot, so slot 0 stays empty and slot 1 is filled.
		ShadowDialog.getLatestDialog().findViewById(R.id.styleStore).performClick();
		assertTrue(slot(0).isEmpty());
		assertFalse(slot(1).isEmpty());
		ShadowDialog.getLatestDialog().dismiss();
		idle();

		TextFigure b = text(100, 300);
		b.setFontSizeInPx(90);
		State.current.addNewFigure(b);
		click(R.id.mi_edit_scale_styles);
		slot(1).performClick();
		// Applying slot 1 to a larger figure copies its colour and stroke width and fits the fill
		// gradient to the new figure's bounds, so the end x lands on b's right edge.
		ShadowDialog.getLatestDialog().findViewById(R.id.styleApply).performClick();
		idle();
		assertEquals(Color.BLUE, b.getColor());
		assertEquals(3f, b.getStrokeWidthPx(), 0);
		RectF r = new RectF(b.getGradientBounds());
		assertEquals(r.right, b.getFillGradient().pointEnd.x, 0.01);

		String stored = Config.styles[1];
		// After Config is read from fresh preferences and initialised again from the activity,
		// slot 1 still holds the same string.
		Config.read(new PropertiesBasedSharedPreferences());
		Config.init(activity);
		assertEquals(stored, Config.styles[1]);

		State.current.currentMode = Modes.VIDEO_BASE;
		// In VIDEO_BASE mode, the colours menu's show-properties message opens no dialog.
		Message.sync("instruction_to_processor_edit-colors-menu", "show-properties");
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void styleStringFormsAndSample() {
		TextFigure a = text(10, 100);
		a.setFillColor(Color.GREEN);
		String plain = FigureStyle.createFigureStyle(a).toStringRepresentation();
		// A style without gradients must give back the same string after parsing.
		assertEquals(plain, FigureStyle.parseStringRepresentation(plain).toStringRepresentation());
		a.setStrokeGradient(new Gradient());
		a.setFillGradient(new Gradient());
		// Moves the fill end point away from its default so that the round trip has to carry a
		// real value.
		a.getFillGradient().pointEnd.set(300, 50);
		String both = FigureStyle.createFigureStyle(a).toStringRepresentation();
		assertEquals(both, FigureStyle.parseStringRepresentation(both).toStringRepresentation());
		a.setFillGradient(null);
		// With only a stroke gradient left, parsing keeps that gradient.
		FigureStyle stroke = FigureStyle.parseStringRepresentation(FigureStyle.createFigureStyle(a).toStringRepresentation());
		assertNotNull(stroke.getStrokeGradient());
		// Malformed style and gradient strings parse to null rather than throwing.
		assertNull(FigureStyle.parseStringRepresentation("1:2:3:4:BUTT"));
		assertNull(Gradient.parseStringRepresentation("1#2#3#4#CLAMP#0#2#0#1#5"));

		StyleSampleView v = new StyleSampleView(RuntimeEnvironment.getApplication());
		// The sample view is laid out at 120x60 to match the bitmap in drawn.
		v.layout(0, 0, 120, 60);
		v.setStyle(FigureStyle.parseStringRepresentation(plain));
		assertTrue(drawn(v).contains(Color.GREEN));
		v.setStyle(stroke);
		v.setSelected(true);
		// contains checks exact ARGB values, so each expected colour has to be painted unblended
		// somewhere. A selected sample shows yellow, and a null style shows light grey.
		assertTrue(drawn(v).contains(Color.YELLOW));
		v.setStyle(null);
		assertTrue(drawn(v).contains(Color.LTGRAY));
	}

	/**
	 * Renders the view into a 120x60 bitmap and collects each distinct pixel value.
	 */
	static Set<Integer> drawn(View v) {
		Bitmap b = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		int[] px = new int[120 * 60];
		b.getPixels(px, 0, 120, 0, 0, 120, 60);
		Set<Integer> res = new HashSet<Integer>();
		for (int p : px) {
			res.add(p);
		}
		return res;
	}
}
