/*
 * Holds a bitmap stretched to fill a rectangle in the figure's own coordinates; that rectangle is
 * also its bounds and its hit area, and drawing is skipped while the bitmap is null.
 */
package plasma.graphics.vectors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint.Style;
import android.graphics.RectF;

/**
 * A bitmap drawn into rect.
 */
public class ImageFigure extends AbstractFigure {
	public Bitmap bitmap;
	public RectF rect = new RectF();

	@Override
	public void calculateBoundsUntransformed() {
		bounds.set(rect);
	}

	@Override
	protected void drawUntransformed(Canvas canvas) {
		if (bitmap != null) {
			paint.setShader(null);
			paint.setColorFilter(colorFilter);
			// A null source rectangle takes the whole bitmap and scales it to rect.
			canvas.drawBitmap(bitmap, null, rect, paint);
		}
	}

	@Override
	protected boolean intersectsUntransformed(float x, float y, Style style) {
		return rect.contains(x, y);
	}

	@Override
	public ImageFigure clone() {
		ImageFigure f = new ImageFigure();
		copyMainParams(f);
		f.bitmap = bitmap;
		f.rect.set(rect);
		return f;
	}
}
