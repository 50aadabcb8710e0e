/*
 * Draws a sample of a figure style: a four-sided shape plus a circle, filled and then stroked with
 * the current colours, gradients and stroke settings, or a black panel with a text label when
 * marked empty, and a yellow frame when selected. setStyle copies a FigureStyle into the fields,
 * taking its own copies of the gradients because onDraw deNormalizes them in place against the
 * view size. getStyle builds a new FigureStyle from the fields and normalizes fresh gradient
 * copies against the same size. Every setter calls invalidate, so changes show on the next draw.
 */
package plasma.graphics.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.util.AttributeSet;
import android.view.View;

import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.dialogs.color.FigureStyle;
import plasma.graphics.vectors.Gradient;
import plasma.vector.editor.app.common.R;

/**
 * Custom view, that draw "shape" in different style.
 */
public class StyleSampleView extends View {

	/**
	 * Built once, on first use, from the view size at that moment; later size changes do not
	 * rebuild it.
	 */
	private Path path;
	
	private int strokeColor = Color.WHITE;
	private int fillColor = Color.GREEN;
	private float strokeWidth = 3;
	private float strokeMiter = 0.5f;
	private Cap strokeCap = Cap.BUTT;
	private Join strokeJoin = Join.ROUND;
	private Gradient fillGradient;
	private Gradient strokeGradient;
	
	private boolean empty;
	
	private boolean selected;
	
	private Paint paint;
	
	
	public StyleSampleView(Context context) {
		super(context);
	}

	public StyleSampleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StyleSampleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * One Paint is reused for every draw, so onDraw resets the shader, colour and style before
	 * each use, because settings carry over between calls.
	 */
	public Paint getPaint() {
		if (paint == null) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		}
		return paint;
	}

	private Path getPath() {
		if (path == null) {
			path = new Path();
			
			// Points are inset by 5*scaleFactor. For example, a 100x60 view with scaleFactor 1
			// gives (5,5), (95,40), (95,55), (5,55) and a circle at (66.7, 20) with radius 60/3-5
			// = 15.
			path.moveTo(5*GraphicsConfig.scaleFactor, 5*GraphicsConfig.scaleFactor);
			path.lineTo(getWidth()-5*GraphicsConfig.scaleFactor, getHeight()*2/3f);
			path.lineTo(getWidth()-5*GraphicsConfig.scaleFactor, getHeight()-5*GraphicsConfig.scaleFactor);
			path.lineTo(5*GraphicsConfig.scaleFactor, getHeight()-5*GraphicsConfig.scaleFactor);
			
			path.close();
			path.addCircle(getWidth()*2/3f, getHeight()/3f, Math.min(getWidth(), getHeight())/3f - 5*GraphicsConfig.scaleFactor, Direction.CW);
		}
		return path;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint p = getPaint();
		if (empty) {
			canvas.drawColor(Color.BLACK);
			p.setShader(null);
			p.setTextSize(14F * GraphicsConfig.scaleFactor);
			p.setColor(Color.LTGRAY);
			p.setStrokeWidth(0);
			p.setStyle(Style.FILL_AND_STROKE);
			String text = getContext().getString(R.string.dlgStyleEmpty);
			float sx = p.measureText(text);
			float sy = p.getTextSize();
			// Centres the text: x is half the spare width, and the baseline is half the text size
			// below the middle. getHeight()/2 is integer division, so a height of 61 gives a
			// middle of 30.
			canvas.drawText(text, (getWidth()-sx)/2F, getHeight()/2+sy/2F, p);
		}
		else {
			canvas.drawColor(Color.DKGRAY);
			// fill
			if (fillGradient != null) {
				// The gradient is deNormalized against the view rectangle before its shader is
				// taken. An opaque colour keeps the paint's alpha full while the shader supplies
				// the actual colours.
				fillGradient.deNormalize(0, 0, getWidth(), getHeight());
				p.setColor(Color.BLACK);
				p.setShader(fillGradient.getGradientShader());
			}
			else {
				p.setShader(null);
				p.setColor(fillColor);
			}
			p.setStyle(Style.FILL);
			canvas.drawPath(getPath(), p);
			// stroke
			if (strokeGradient != null) {
				strokeGradient.deNormalize(0, 0, getWidth(), getHeight());
				p.setColor(Color.BLACK);
				p.setShader(strokeGradient.getGradientShader());
			}
			else {
				p.setShader(null);
				p.setColor(strokeColor);
			}
			p.setStyle(Style.STROKE);
			p.setStrokeWidth(strokeWidth);
			p.setStrokeMiter(strokeMiter);
			p.setStrokeCap(strokeCap);
			p.setStrokeJoin(strokeJoin);
			canvas.drawPath(getPath(), p);
		}
		
		// The frame is drawn last so it lies on top, and the shader is cleared so the frame is
		// plain yellow.
		if (selected) {
			p.setShader(null);
			p.setColor(Color.YELLOW);
			p.setStrokeWidth(3*GraphicsConfig.scaleFactor);
			p.setStyle(Style.STROKE);
			canvas.drawRect(0, 0, getWidth(), getHeight(), p);
		}
	}
	
	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		invalidate();
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
		invalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		invalidate();
	}

	public void setStrokeCap(Cap strokeCap) {
		this.strokeCap = strokeCap;
		invalidate();
	}

	public void setStrokeJoin(Join strokeJoin) {
		this.strokeJoin = strokeJoin;
		invalidate();
	}

	public void setStrokeMiter(float strokeMiter) {
		this.strokeMiter = strokeMiter;
		invalidate();
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
		invalidate();
	}
	
	public boolean isEmpty() {
		return empty;
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
		invalidate();
	}
	
	public void setStyle(FigureStyle fs) {
		if (fs == null) {
			// A null style only sets the empty flag, and the other fields keep their old values,
			// so a later setEmpty(false) shows the previous style again.
			empty = true;
		}
		else {
			strokeColor = fs.getStrokeColor();
			fillColor = fs.getFillColor();
			strokeWidth = fs.getStrokeWidthPx();
			strokeMiter = fs.getStrokeMiter();
			strokeCap = fs.getStrokeCap();
			strokeJoin = fs.getStrokeJoin();
			empty = false;
			
			// Gradients are cleared first so a style without gradients does not keep the ones from
			// an earlier style.
			fillGradient = null;
			strokeGradient = null;
			
			if (fs.getFillGradient() != null) {
				fillGradient = new Gradient(fs.getFillGradient());
			}
			if (fs.getStrokeGradient() != null) {
				strokeGradient = new Gradient(fs.getStrokeGradient());
			}
		}
		invalidate();
	}
	
	public FigureStyle getStyle() {
		// Returns null when the view is empty. Otherwise the gradients are copied before being
		// normalized, so the view's own gradient objects are left as they are.
		FigureStyle res = null;
		if (!empty) {
			res = new FigureStyle();
			
			res.setStrokeColor(strokeColor);
			res.setFillColor(fillColor);
			res.setStrokeWidthPx(strokeWidth);
			res.setStrokeMiter(strokeMiter);
			res.setStrokeJoin(strokeJoin);
			res.setStrokeCap(strokeCap);
			
			if (fillGradient != null) {
				res.setFillGradient(new Gradient(fillGradient));
				res.getFillGradient().normalize(0, 0, getWidth(), getHeight());
			}
			if (strokeGradient != null) {
				res.setStrokeGradient(new Gradient(strokeGradient));
				res.getStrokeGradient().normalize(0, 0, getWidth(), getHeight());
			}
		}
		return res;
	}

}
