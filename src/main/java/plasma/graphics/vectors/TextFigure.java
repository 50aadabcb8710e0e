/*
 * Keeps a string, a baseline point and a font size, and sets the paint's text size from
 * fontSizeInPx before each measure or draw, so bounds and drawing use this figure's size.
 */
package plasma.graphics.vectors;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Style;

/**
 * A line of text whose baseline starts at (x, y). Its box is the text's width by the font size,
 * standing on the baseline.
 */
public class TextFigure extends AbstractFigure {
	public float x;
	public float y;
	private String text = "";
	private float fontSizeInPx = 32;

	public TextFigure() {
		fillColor = Color.BLACK;
		color = Color.TRANSPARENT;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public float getFontSizeInPx() {
		return fontSizeInPx;
	}

	public void setFontSizeInPx(float fontSizeInPx) {
		this.fontSizeInPx = fontSizeInPx;
	}

	@Override
	public void calculateBoundsUntransformed() {
		paint.setTextSize(fontSizeInPx);
		// For x 10, y 50, size 32 and a measured width of 100 the box is (10, 18, 110, 50).
		bounds.set(x, y - fontSizeInPx, x + paint.measureText(text), y);
	}

	@Override
	protected void drawUntransformed(Canvas canvas) {
		paint.setTextSize(fontSizeInPx);
		prepareFillPaint();
		canvas.drawText(text, x, y, paint);
		// The outline is drawn second, over the fill, and only for a positive width with a visible
		// colour or a gradient.
		if (strokeWidthPx > 0 && (Color.alpha(color) > 0 || strokeGradient != null)) {
			prepareStrokePaint();
			canvas.drawText(text, x, y, paint);
		}
	}

	@Override
	protected boolean intersectsUntransformed(float px, float py, Style style) {
		calculateBoundsUntransformed();
		return bounds.contains(px, py);
	}

	@Override
	public TextFigure clone() {
		TextFigure f = new TextFigure();
		copyMainParams(f);
		f.x = x;
		f.y = y;
		f.text = text;
		f.fontSizeInPx = fontSizeInPx;
		return f;
	}
}
