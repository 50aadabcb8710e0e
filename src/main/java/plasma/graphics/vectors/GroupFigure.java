/*
 * Groups child figures into one composite figure and passes drawing, hit testing, geometry changes
 * and style setters on to every child, in list order. Style getters report the first child's
 * value, or a fixed default when the group is empty. The child list is created on first use and
 * wrapped as a synchronized list. Each call on that list locks on its own, so the index loops here
 * hold no lock across a whole walk. Group-level scale and flips first recompute the united bounds
 * of the children and use their center as the pivot for every child.
 */
package plasma.graphics.vectors;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import plasma.editor.ver2.NoSelectionException;
import plasma.editor.ver2.NumberWithDimension;
import plasma.editor.ver2.dialogs.color.FigureStyle;
import plasma.editor.ver2.touch.Pointer;

public class GroupFigure extends AbstractFigure {

	/**
	 * Child figures in draw order. The field stays null until getFigures creates it, so members
	 * read the list through getFigures and not through this field.
	 */
	private List<AbstractFigure> figures;
	
	public boolean isEmpty() {
		return getFigures().isEmpty();
	}
	
	public void clear() {
		getFigures().clear();
	}
	
	public boolean contains(AbstractFigure obj) {
		return getFigures().contains(obj);
	}
	
	public List<AbstractFigure> getFigures() {
		if (figures == null) {
			// The synchronized wrapper locks each single call such as size, get or add; it does
			// not lock a loop that spans several calls.
			figures = Collections.synchronizedList(new ArrayList<AbstractFigure>());
		}
		return figures;
	}
		
	public void addFigure(AbstractFigure f) {
		getFigures().add(f);
	}
	
	public void removeFigure(AbstractFigure f) {
		getFigures().remove(f);
	}

	@Override
	public boolean intersects(float x, float y, Paint.Style fillStyle) {
		// The group has no transform of its own here, so the transformed and untransformed hit
		// tests are the same: each child answers in its own transformed form.
		return intersectsUntransformed(x, y, fillStyle);
	}
	
	@Override
	protected boolean intersectsUntransformed(float x, float y, Paint.Style fillStyle) {
		boolean result = false;
		List<AbstractFigure> list = getFigures();
		// The walk stops at the first child that reports a hit; an empty group yields false.
		for (int i=0; i<list.size(); i++) {
			AbstractFigure f = list.get(i);
			if (f.intersects(x, y, fillStyle)) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public void calculateBounds() {
		// Group bounds are the union of the children's bounds, written into the inherited bounds
		// field whether or not a transform is asked for.
		calculateBoundsUntransformed();
	}

	@Override
	public void calculateBoundsUntransformed() {
		computeUnitedBounds(getFigures(), bounds);
	}

	@Override
	public void draw(Canvas canvas, Matrix globalTransform) {
		List<AbstractFigure> list = getFigures();
		// Children are drawn in list order, so later figures paint over earlier ones.
		for (int i=0; i<list.size(); i++) {
			AbstractFigure f = list.get(i);
			f.draw(canvas, globalTransform);
		}
	}
	
	@Override
	public void draw(Canvas canvas, Matrix globalTransform, ColorFilter filter) {
		List<AbstractFigure> list = getFigures();
		for (int i=0; i<list.size(); i++) {
			AbstractFigure f = list.get(i);
			f.draw(canvas, globalTransform, filter);
		}
	}
	
	/**
	 * Empty
	 */
	@Override
	protected void drawUntransformed(Canvas canvas) {
	}

	@Override
	public GroupFigure clone() {
		// Copies the group's own parameters, then adds the result of each child's own clone() to
		// the new list, so the copy never shares a list object with this group.
		GroupFigure newF = new GroupFigure();
		copyMainParams(newF);
		List<AbstractFigure> list = getFigures();
		for (int i=0; i<list.size(); i++) {
			AbstractFigure f = list.get(i);
			newF.getFigures().add(f.clone());
		}
		return newF;
	}

	@Override
	public int getColor() {
		List<AbstractFigure> list = getFigures();
		// Style getters report the first child only. For example, a red child followed by a blue
		// one makes the group report red, and an empty group reports transparent.
		return (!list.isEmpty()) ? list.get(0).getColor() : Color.TRANSPARENT;
	}

	@Override
	public void setColor(int color) {
		List<AbstractFigure> list = getFigures();
		for (int i=0; i<list.size(); i++) {
			AbstractFigure f = list.get(i);
			f.setColor(color);
		}
	}

	@Override
	public void setFillGradient(Gradient fillGradient) {
		List<AbstractFigure> list = getFigures();
		for (int i=0; i<list.size(); i++) {
			AbstractFigure f = list.get(i);
			f.setFillGradient(fillGradient);
		}
	}

	@Override
	public Gradient getFillGradient() {
		List<AbstractFigure> list = getFigures();
		return (!list.isEmpty()) ? list.get(0).getFillGradient() : null;
	}

	@Override
	public Gradient getStrokeGradient() {
		List<AbstractFigure> list = getFigures();
		return (!list.isEmpty()) ? list.get(0).getStrokeGradient() : null;
	}

	@Override
	public int getFillColor() {
		List<AbstractFigure> list = getFigures();
		return (!list.isEmpty()) ? list.get(0).getFillColor() : Color.TRANSPARENT;
	}

	@Override
	public void setFillColor(int fillColor) {
		List<AbstractFigure> list = getFigures();
		for (int i=0; i<list.size(); i++) {
			AbstractFigure f = list.get(i);
			f.setFillColor(fillColor);
		}
	}

	@Override
	public Paint.Cap getStrokeCap() {
		List<AbstractFigure> list = getFigures();
		// With no children, the fallback is the inherited default and not a fixed constant.
		return (!list.isEmpty()) ? list.get(0).getStrokeCap() : super.getStrokeCap();
	}

	@Override
	public void setStrokeCap(Paint.Cap strokeCap) {
		List<AbstractFigure> list = getFigures();
		for (int i=0; i<list.size(); i++) {
			AbstractFigure f = list.get(i);
			f.setStrokeCap(strokeCap);
		}
	}

	@Override
	public Paint.Join getStrokeJoin() {
		List<AbstractFigure> list = getFigures();
		return (!list.isEmpty()) ? list.get(0).getStrokeJoin() : super.getStrokeJoin();
	}

	@Override
	public void setStrokeJoin(Paint.Join strokeJoin) {
		List<AbstractFigure> list = getFigures();
		for (int i=0; i<list.size(); i++) {
			AbstractFigure f = list.get(i);
			f.setStrokeJoin(strokeJoin);
		}
	}

	@Override
	public float getStrokeMiter() {
		List<AbstractFigure> list = getFigures();
		// An empty group reports a miter of 1, a pixel stroke width of 0 and a null stroke width
		// or gradient.
		return (!list.isEmpty()) ? list.get(0).getStrokeMiter() : 1F;
	}

	@Override
	public void setStrokeMiter(float strokeMiter) {
		List<AbstractFigure> list = getFigures();
		for (int i=0; i<list.size(); i++) {
			AbstractFigure f = list.get(i);
			f.setStrokeMiter(strokeMiter);
		}
	}

	@Override
	public float getStrokeWidthPx() {
		List<AbstractFigure> list = getFigures();
		return (!list.isEmpty()) ? list.get(0).getStrokeWidthPx() : 0F;
	}

	@Override
	public NumberWithDimension getStrokeWidth() {
		List<AbstractFigure> list = getFigures();
		return (!list.isEmpty()) ? list.get(0).getStrokeWidth() : null;
	}

	@Override
	public void setStrokeWidthPx(float lineWidth) {
		List<AbstractFigure> list = getFigures();
		for (int i=0; i<list.size(); i++) {
			AbstractFigure f = list.get(i);
			f.setStrokeWidthPx(lineWidth);
		}
	}

	@Override
	public void setStrokeWidth(NumberWithDimension strokeWidth) {
		List<AbstractFigure> list = getFigures();
		for (int i=0; i<list.size(); i++) {
			AbstractFigure f = list.get(i);
			f.setStrokeWidth(strokeWidth);
		}
	}
	
	@Override
	public RectF getBounds() {
		return super.getBounds();
	}
		
	public List<Pointer> touchObjectAndGetPointers(float x, float y) {
		// A group offers no touch pointers of its own and always returns an empty list.
		return Collections.emptyList();
	}

	public AbstractFigure getOneFigure() {
		// An empty group throws NoSelectionException here instead of letting get(0) fail with an
		// index error.
		if (getFigures().size() == 0) throw new NoSelectionException();
		return getFigures().get(0);
	}
	
	@Override
	public void move(float dx, float dy) {
		List<AbstractFigure> list = getFigures();
		for (int i=0; i<list.size(); i++) {
			AbstractFigure f = list.get(i);
			f.move(dx, dy);
		}
	}

	@Override
	public void rotate(float degrees, float px, float py) {
		List<AbstractFigure> list = getFigures();
		for (int i=0; i<list.size(); i++) {
			AbstractFigure f = list.get(i);
			f.rotate(degrees, px, py);
		}
	}

	@Override
	public void skew(float kx, float ky, float px, float py) {
		List<AbstractFigure> list = getFigures();
		for (int i=0; i<list.size(); i++) {
			AbstractFigure f = list.get(i);
			f.skew(kx, ky, px, py);
		}
	}
	
	@Override
	public void scale(float scaleX, float scaleY) {
		// Bounds are recomputed first so the pivot follows the children's current extent. For
		// example, children spanning x 0..100 and y 0..40 are each scaled about the point (50,
		// 20).
		calculateBounds();
		float centerX = bounds.centerX();
		float centerY = bounds.centerY();
		List<AbstractFigure> list = getFigures();
		for (int i=0; i<list.size(); i++) {
			AbstractFigure f = list.get(i);
			f.scale(scaleX, scaleY, centerX, centerY);
		}
	}

	@Override
	public void flipX() {
		calculateBounds();
		float centerX = bounds.centerX();
		List<AbstractFigure> list = getFigures();
		for (int i=0; i<list.size(); i++) {
			AbstractFigure f = list.get(i);
			// Each child gets, as its x offset, the distance from its own center to the group
			// center. For example, a group center of x=50 and a child center of x=20 give deltaX
			// 30, and the y offset is always 0.
			f.flip(true, false, centerX-f.getBounds().centerX(), 0);
		}
	}
	
	@Override
	public void flipY() {
		calculateBounds();
		float centerY = bounds.centerY();
		List<AbstractFigure> list = getFigures();
		for (int i=0; i<list.size(); i++) {
			AbstractFigure f = list.get(i);
			f.flip(false, true, 0, centerY-f.getBounds().centerY());
		}
	}
	
	@Override
	public void flip(boolean x, boolean y, float deltaX, float deltaY) {
		calculateBounds();
		// Adding deltaX and deltaY moves the target center before the offsets to each child's
		// center are worked out, so a nested group hands the same kind of offset on to its own
		// children.
		float centerX = bounds.centerX() + deltaX;
		float centerY = bounds.centerY() + deltaY;
		List<AbstractFigure> list = getFigures();
		for (int i=0; i<list.size(); i++) {
			AbstractFigure f = list.get(i);
			f.flip(x, y, centerX-f.getBounds().centerX(), centerY-f.getBounds().centerY());
		}
	}
	
	@Override
	public void scale(float scaleX, float scaleY, float centerX, float centerY) {
		// Unlike the two-argument scale, the caller gives the pivot, and it is passed to each
		// child unchanged.
		List<AbstractFigure> list = getFigures();
		for (int i=0; i<list.size(); i++) {
			AbstractFigure f = list.get(i);
			f.scale(scaleX, scaleY, centerX, centerY);
		}
	}

	@Override
	public void postTransform(Matrix matrix) {
		// The same matrix object is passed to each child in turn; the group keeps no matrix of its
		// own on this path.
		List<AbstractFigure> list = getFigures();
		for (int i=0; i<list.size(); i++) {
			AbstractFigure f = list.get(i);
			f.postTransform(matrix);
		}
	}
	
	@Override
	public void preTransform(Matrix matrix) {
		List<AbstractFigure> list = getFigures();
		for (int i=0; i<list.size(); i++) {
			AbstractFigure f = list.get(i);
			f.preTransform(matrix);
		}
	}
	
	@Override
	public RectF getGradientBounds() {
		List<AbstractFigure> list = getFigures();
		// Gradient bounds come from the first child, or from the inherited value when the group is
		// empty.
		return (!list.isEmpty()) ? list.get(0).getGradientBounds() : super.getGradientBounds();
	}

	@Override
	public void applyFigureStyle(FigureStyle fs) {
		List<AbstractFigure> list = getFigures();
		for (int i=0; i<list.size(); i++) {
			AbstractFigure f = list.get(i);
			f.applyFigureStyle(fs);
		}
	}
}
