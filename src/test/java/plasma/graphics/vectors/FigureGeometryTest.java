/*
 * Checks geometry on ImageFigure boxes: bounds after rotation, flips about the centre, group
 * scaling and flipping, independent clones and united bounds.
 */
package plasma.graphics.vectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plasma.editor.ver2.NoSelectionException;

@RunWith(RobolectricTestRunner.class)
public class FigureGeometryTest {
	private static ImageFigure box(float l, float t, float r, float b) {
		ImageFigure f = new ImageFigure();
		f.rect.set(l, t, r, b);
		return f;
	}

	private static void assertRect(float l, float t, float r, float b, RectF actual) {
		assertEquals(l, actual.left, 0.01);
		assertEquals(t, actual.top, 0.01);
		assertEquals(r, actual.right, 0.01);
		assertEquals(b, actual.bottom, 0.01);
	}

	@Test
	public void rotatedBoundsCoverAllCornersAndFlipKeepsTheCentre() {
		ImageFigure f = box(0, 0, 10, 10);
		f.rotate(45, 5, 5);
		f.calculateBounds();
		// A 10 by 10 square turned 45 degrees is as wide as its diagonal, 10 * sqrt(2) = 14.142.
		assertEquals(14.142, f.getBounds().width(), 0.01);
		assertEquals(5, f.getBounds().centerX(), 0.01);

		ImageFigure g = box(80, 0, 100, 10);
		g.flipX();
		g.calculateBounds();
		assertRect(80, 0, 100, 10, g.getBounds());
		assertTrue(g.getTransformation().toShortString().contains("-1"));
	}

	@Test
	public void groupScalesAboutItsCentreAndFlipsAboutIt() {
		GroupFigure group = new GroupFigure();
		ImageFigure a = box(0, 0, 20, 100);
		ImageFigure b = box(80, 0, 100, 100);
		group.addFigure(a);
		group.addFigure(b);
		group.scale(2, 1);
		b.calculateBounds();
		// The group spans 0 to 100 with centre 50; x doubles about that centre, so b's 80 to 100
		// becomes 110 to 150.
		assertRect(110, 0, 150, 100, b.getBounds());

		group.flipX();
		a.calculateBounds();
		// After scaling, a covers -50 to -10 and the group -50 to 150, still centred on 50;
		// mirrored about 50, a lands on 110 to 150.
		assertRect(110, 0, 150, 100, a.getBounds());
	}

	@Test
	public void cloneIsIndependent() {
		GroupFigure group = new GroupFigure();
		ImageFigure a = box(0, 0, 10, 10);
		a.setFillGradient(new Gradient());
		group.addFigure(a);
		GroupFigure copy = group.clone();
		ImageFigure ca = (ImageFigure) copy.getOneFigure();
		ca.move(5, 5);
		ca.getFillGradient().colors[0] = 0;
		a.calculateBounds();
		assertRect(0, 0, 10, 10, a.getBounds());
		// Changing the copy's gradient leaves the original's first colour at 0xffffffff.
		assertEquals(0xffffffff, a.getFillGradient().colors[0]);
		assertNotSame(a, ca);
	}

	@Test(expected = NoSelectionException.class)
	public void unitedBoundsKeepAZeroSizeFirstFigureAndEmptyGroupHasNoFigure() {
		RectF bounds = new RectF();
		// The zero-size box at (5, 5) still counts, so the union starts there and not at (10, 10).
		AbstractFigure.computeUnitedBounds(Arrays.<AbstractFigure>asList(box(5, 5, 5, 5), box(10, 10, 20, 20)), bounds);
		assertRect(5, 5, 20, 20, bounds);
		// Only this line should throw; the union assertions above run first.
		new GroupFigure().getOneFigure();
	}
}
