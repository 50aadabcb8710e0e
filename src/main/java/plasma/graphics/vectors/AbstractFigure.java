/*
 * Describes a drawable vector figure that keeps its geometry in its own local space and places it
 * in the document through the `transform` matrix. Subclasses supply bounds, drawing and
 * hit-testing in local coordinates. The public `draw`, `intersects` and `calculateBounds` methods
 * convert between the two spaces through that matrix. One `Paint`, the scratch matrix and the
 * `tmp` array are reused by every call on a figure. So a subclass must call `prepareStrokePaint`
 * or `prepareFillPaint` before each stroke or fill pass.
 */
package plasma.graphics.vectors;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.NumberWithDimension;
import plasma.editor.ver2.SnapPointsProvider;
import plasma.editor.ver2.SnapPointsProviderBase;
import plasma.editor.ver2.dialogs.color.FigureStyle;

public abstract class AbstractFigure {
	
	/**
	 * Shared by every stroke and fill pass, so it holds whatever the last `prepare...` call set.
	 */
	protected Paint paint;

	protected SnapPointsProvider snapPointsProvider;
	
	/**
	 * Creates a `SnapPointsProviderBase` on first use, so this never returns null and
	 * `copyMainParams` can always copy into it.
	 */
	public SnapPointsProvider getSnapPointsProvider() {
		if (snapPointsProvider == null) {
			snapPointsProvider = new SnapPointsProviderBase();
		}
		return snapPointsProvider;
	}
	
	public Paint getCurrentPaint(){
		return paint;
	}
	/**
	 * Set only for the duration of the filtered `draw` overload and read by both `prepare`
	 * methods, so other draws run unfiltered.
	 */
	protected ColorFilter colorFilter;
	
	protected void prepareStrokePaint(){
		// With a gradient the colour is set to opaque black, so the paint's alpha does not dim the
		// shader. Without one the shader is cleared, so a gradient left from an earlier pass does
		// not leak through.
		if(strokeGradient != null) {
			paint.setShader(strokeGradient.getGradientShader());
			paint.setColor(Color.BLACK);
		} else {
			paint.setShader(null);
			paint.setColor(color);
		}
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(strokeWidthPx);
		paint.setStrokeCap(strokeCap);
		paint.setStrokeJoin(strokeJoin);
		paint.setStrokeMiter(strokeMiter);
		paint.setColorFilter(colorFilter);
	}
	/**
	 * Sets no stroke width, cap or join, because those only affect `Style.STROKE`.
	 */
	protected void prepareFillPaint(){
		if(fillGradient != null) {
			paint.setShader(fillGradient.getGradientShader());
			paint.setColor(Color.BLACK);
		} else {
			paint.setShader(null);
			paint.setColor(fillColor);
		}
		paint.setStyle(Style.FILL);
		paint.setColorFilter(colorFilter);
	}
	
	protected long id;
	protected String name;
	protected int color;
	protected int fillColor;
	protected float strokeWidthPx;
	protected NumberWithDimension strokeWidth; 
	protected boolean visible;
	protected boolean locked;
	
	public boolean isLocked() {
		return locked;
	}

	public void setLocked( boolean locked ) {
		this.locked = locked;
	}

	protected RectF bounds;
	protected Matrix transform;
	protected Matrix tmpMatrix;
	/**
	 * Scratch buffer sized for the largest use, the nine matrix values read in `flip`. The four
	 * bounds corners use eight entries and a hit point uses two.
	 */
	protected float[] tmp;
	protected Gradient fillGradient;
	protected Gradient strokeGradient;
	protected float strokeMiter = 1;
	protected Cap strokeCap = Cap.BUTT;
	protected Join strokeJoin = Join.MITER;
	
	
	public float getStrokeMiter() {
		return strokeMiter;
	}

	public void setStrokeMiter(float strokeMiter) {
		this.strokeMiter = strokeMiter;
	}

	public Cap getStrokeCap() {
		return strokeCap;
	}

	public void setStrokeCap(Cap strokeCap) {
		this.strokeCap = strokeCap;
	}

	public Join getStrokeJoin() {
		return strokeJoin;
	}

	public void setStrokeJoin(Join strokeJoin) {
		this.strokeJoin = strokeJoin;
	}

	public AbstractFigure() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG |Paint.FILTER_BITMAP_FLAG);
		visible = true;
		bounds = new RectF();
		strokeWidth = null;
		transform = new Matrix();
		tmpMatrix = new Matrix();
		tmp = new float[10];
	}
	
	/**
	 * Must write the figure's local-space box into `bounds`, which `calculateBounds` and
	 * `getGradientBounds` then read.
	 */
	public abstract void calculateBoundsUntransformed();
	
	protected abstract void drawUntransformed(Canvas canvas);

	@Override
	public abstract AbstractFigure clone();
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	protected abstract boolean intersectsUntransformed(float x, float y, Style style);
	
	public Matrix getTransformation(){
		return transform;
	}
	
	
	
	/**
	 * Maps the point back into local space with the inverse transform, so subclasses test against
	 * untransformed geometry.
	 */
	public boolean intersects(float x, float y, Paint.Style fillStyle) {
		tmp[0] = x;
		tmp[1] = y;
		transform.invert(tmpMatrix);
		tmpMatrix.mapPoints(tmp);
		return intersectsUntransformed(tmp[0], tmp[1], fillStyle);
	}
	
	public void draw(Canvas canvas, Matrix globalTransform) {
		// The figure's own transform is applied first and the global one after it. The result
		// replaces the canvas matrix rather than adding to it.
		tmpMatrix.set(transform);
		tmpMatrix.postConcat(globalTransform);
		canvas.setMatrix(tmpMatrix);
	   
	    drawUntransformed(canvas);
	}
	
	public void draw(Canvas canvas, Matrix globalTransform, ColorFilter withFilter) {
		colorFilter = withFilter;
		this.draw(canvas, globalTransform);
		colorFilter = null;
	}
	
	public void calculateBounds() {
		// Maps all four corners, not just two, because rotation or skew can move any corner to an
		// extreme. A 0,0,10,10 box rotated 90 degrees about the origin gives corners (0,0),
		// (0,10), (-10,10) and (-10,0), which yields left -10, top 0, right 0 and bottom 10.
		calculateBoundsUntransformed();
		tmp[0] = bounds.left;
		tmp[1] = bounds.top;
		tmp[2] = bounds.right;
		tmp[3] = bounds.top;
		tmp[4] = bounds.right;
		tmp[5] = bounds.bottom;
		tmp[6] = bounds.left;
		tmp[7] = bounds.bottom;
		transform.mapPoints(tmp);
		// Starts from the first corner as a zero-size box, so the local values left in `bounds`
		// cannot widen the result.
		bounds.left = tmp[0];
		bounds.top = tmp[1];
		bounds.right = tmp[0];
		bounds.bottom = tmp[1];
		bounds.union(tmp[2], tmp[3]);
		bounds.union(tmp[4], tmp[5]);
		bounds.union(tmp[6], tmp[7]);

	}
	
	public void move(float dx, float dy) {
		// Post-operations act in document space after the existing transform, so the pivot points
		// are document coordinates.
		transform.postTranslate(dx, dy);
	}
	
	public void rotate(float degrees, float px, float py) {
		transform.postRotate(degrees, px, py);
	}
	public void skew(float kx, float ky, float px, float py) {
		transform.postSkew(kx, ky, px, py);
	}
	/*
	Scales around the center of the transformed bounds.
	*/
	public void scale(float scaleX, float scaleY) {
		calculateBounds();
		scale(scaleX, scaleY, bounds.centerX(), bounds.centerY());
	}

	public void scale(float scaleX, float scaleY, float centerX, float centerY) {
		transform.postScale(scaleX, scaleY, centerX, centerY);	
	}
	
	
	public void postTransform(Matrix matrix) {
		transform.postConcat(matrix);
	}
	
	/**
	 * Pre-concatenation applies the matrix in the figure's local space, before its existing
	 * transform.
	 */
	public void preTransform(Matrix matrix) {
		transform.preConcat(matrix);
	}
	
	/**
	 * Copies style, identity, transform and snap points. Paint, bounds and colour filter are not
	 * copied. Gradients are copied through `Gradient`'s copy constructor. When this figure's
	 * `strokeWidth` is null, the recipient keeps its own value.
	 */
	public void copyMainParams(AbstractFigure recipient) {
		recipient.id = id;
		recipient.name = name;
		recipient.color = color;
		recipient.fillColor = fillColor;
		recipient.strokeWidthPx = strokeWidthPx;
		if(strokeWidth != null){
			recipient.strokeWidth = strokeWidth.clone();
		}
		recipient.visible = visible;
		recipient.locked = locked;
		recipient.transform.set(transform);
		recipient.strokeMiter = strokeMiter;
		recipient.strokeCap = strokeCap;
		recipient.strokeJoin = strokeJoin;
		
		if(strokeGradient == null){
			recipient.strokeGradient = null;
		} else {
			recipient.strokeGradient = new Gradient(strokeGradient);
		}
		
		if(fillGradient == null){
			recipient.fillGradient = null;
		} else {
			recipient.fillGradient = new Gradient(fillGradient);
		}
		
		recipient.getSnapPointsProvider().copyFrom(getSnapPointsProvider());
		
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		//setting a plain color replaces any stroke gradient
		setStrokeGradient(null);
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
		//setting a plain color replaces any fill gradient
		setFillGradient(null);
	}

	public float getStrokeWidthPx() {
		return strokeWidthPx;
	}

	public void setStrokeWidthPx(float strokeWidthPx) {
		this.strokeWidthPx = strokeWidthPx;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public Gradient getFillGradient() {
		return fillGradient;
	}

	public void setFillGradient(Gradient fillGradient) {
		this.fillGradient = fillGradient;
	}

	public Gradient getStrokeGradient() {
		return strokeGradient;
	}

	public void setStrokeGradient(Gradient strokeGradient) {
		this.strokeGradient = strokeGradient;
	}

	public NumberWithDimension getStrokeWidth() {
		return strokeWidth;
	}

	/**
	 * if supplied strokeWidth is null then strokeWidth will be also null
	 * otherwise - if abstract figure`s strokeWidth == null then strokeWidth field will be created with copy of supplied strokeWidth
	 * if such strokeWidth for figure exist then its values are set to the values of supplied strokeWidth
	 * @param strokeWidth
	 */
	public void setStrokeWidth(NumberWithDimension strokeWidth) {
		if(strokeWidth != null) {
			if (this.strokeWidth == null)
				this.strokeWidth = strokeWidth.clone();
			else
				this.strokeWidth.set(strokeWidth);
		} else {
			this.strokeWidth = null;
		}
	}
	
	public RectF getBounds() {
		return bounds;
	}
	
	public void flipX() {
		flip(true, false, 0 ,0);
	}
	
	public void flipY() {
		flip(false, true, 0, 0);
	}
	
	public void flip(boolean x, boolean y, float deltaX, float deltaY) {
		calculateBounds();
		float cx = getBounds().centerX();
		float cy = getBounds().centerY();
		// Negating the first or second matrix row mirrors the figure across the document's y or x
		// axis, which moves it away.
		transform.getValues(tmp);
		if (x) {
			tmp[Matrix.MSCALE_X] = - tmp[Matrix.MSCALE_X];
			tmp[Matrix.MSKEW_X] = - tmp[Matrix.MSKEW_X];
			tmp[Matrix.MTRANS_X] = - tmp[Matrix.MTRANS_X];
		}
		if (y) {
			tmp[Matrix.MSKEW_Y] = - tmp[Matrix.MSKEW_Y];
			tmp[Matrix.MSCALE_Y] = - tmp[Matrix.MSCALE_Y];
			tmp[Matrix.MTRANS_Y] = - tmp[Matrix.MTRANS_Y];
		}
		transform.setValues(tmp);	
		calculateBounds();
		// Shifts the mirrored figure back so its centre returns to the old centre, offset by twice
		// the delta. A box centred at x=30 mirrors to x=-30, so with a delta of 0 it gives dx = 30
		// - (-30) = 60.
		float dx = x ? (cx - getBounds().centerX() + 2*deltaX) : 0 ;
		float dy = y ? (cy - getBounds().centerY() + 2*deltaY) : 0 ;
		move(dx, dy);
	}
	/**
	 * Linear scan that stops at the first match.
	 */
	public static boolean hasFigureWithId(List<AbstractFigure> figures, long id) {
		boolean result = false;
		for (AbstractFigure f : figures) {
			if (f.getId() == id) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * The first figure's bounds are copied, and the others are added corner by corner, because
	 * RectF.union ignores or replaces an empty rect, and a zero-size figure would otherwise be lost. An empty list leaves
	 * bounds empty. Every figure's bounds are recalculated as a side effect.
	 */
	public static void computeUnitedBounds(List<AbstractFigure> figures, RectF bounds) {
		bounds.setEmpty();
		for (int i = 0; i < figures.size(); i++) {
			AbstractFigure f = figures.get(i);
			f.calculateBounds();
			if (i == 0) {
				bounds.set(f.getBounds());
			} else {
				// Corner by corner: RectF.union(RectF) would replace a zero-size box instead.
				bounds.union(f.getBounds().left, f.getBounds().top);
				bounds.union(f.getBounds().right, f.getBounds().bottom);
			}
		}	
	}
	
	/**
	 * Returns the first figure with this id, or null when none matches or the list is empty.
	 */
	public static AbstractFigure findFigureById(List<AbstractFigure> figures, long id) {
		AbstractFigure af = null;
		for (AbstractFigure a : figures) {
			if (a.getId() == id) {
				af = a;
				break;
			}
		}	
		return af;
	}
	
	/**
	 * Builds a new list of per-figure clones, so edits to the result do not touch the originals.
	 */
	public static List<AbstractFigure> cloneFigures(List<AbstractFigure> orig) {
		List<AbstractFigure>  afl = new ArrayList<AbstractFigure>();
		for (AbstractFigure af : orig) {
			afl.add(af.clone());
		}
		return afl;
	}
	
	
	/**
	 * Uses the bounds as currently stored, without recalculating them. The area difference is
	 * truncated toward zero, so areas within one unit compare as equal.
	 */
	public static int compareBounds(AbstractFigure fig1, AbstractFigure fig2) {
		float s1 = fig1.getBounds().width() * fig1.getBounds().height();
		float s2 = fig2.getBounds().width() * fig2.getBounds().height();
		return (int) (s1 - s2);
	}

	/**
	 * Overwrites `bounds` with the local-space box, so `getBounds` returns untransformed values
	 * until `calculateBounds` runs again.
	 */
	public RectF getGradientBounds() {
		calculateBoundsUntransformed();
		return bounds;
	}

	public void applyFigureStyle(FigureStyle fs) {
		color = fs.getStrokeColor();
		fillColor = fs.getFillColor();
		strokeWidthPx = fs.getStrokeWidthPx();
		/* if null then create new object with Dimensions.px dimension, else do copy */

		if(fs.getStrokeWidth() == null)
		{
			// A style without a dimensioned width gets one in px built from its pixel width, so
			// `strokeWidth` is non-null after this call.
			strokeWidth = new NumberWithDimension(strokeWidthPx, Dimensions.px);
		}
		else{
			strokeWidth = fs.getStrokeWidth().clone();
		}
		strokeMiter = fs.getStrokeMiter();
		strokeCap = fs.getStrokeCap();
		strokeJoin = fs.getStrokeJoin();
		// Both gradients are cleared first, so a style without gradients removes the figure's
		// existing ones.
		fillGradient = null;
		strokeGradient = null;
		if (fs.getFillGradient() != null || fs.getStrokeGradient() != null) {
			// Gradient points are scaled into the local-space box because `draw` applies the
			// transform through the canvas matrix.
			RectF b = getGradientBounds();
			if (fs.getFillGradient() != null) {
				fillGradient = new Gradient(fs.getFillGradient());
				fillGradient.deNormalize(b.left, b.top, b.width(), b.height());
			}
			if (fs.getStrokeGradient() != null) {
				strokeGradient = new Gradient(fs.getStrokeGradient());
				strokeGradient.deNormalize(b.left, b.top, b.width(), b.height());
			}

		}
	}
	
	
}
