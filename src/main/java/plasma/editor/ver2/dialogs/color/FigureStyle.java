/*
 * Holds a figure's stroke and fill styling (colors, a pixel and a unit-aware stroke width, miter,
 * cap, join and optional gradients) so it can be copied between figures and stored as text.
 * createFigureStyle captures a style from an AbstractFigure and normalizes its gradients against
 * the figure's gradient bounds. setStyleFrom copies another style into this one.
 * toStringRepresentation and parseStringRepresentation convert to and from a colon-separated line,
 * and the two must keep the same field order.
 */
package plasma.editor.ver2.dialogs.color;

import android.graphics.Paint;
import android.graphics.RectF;

import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.NumberWithDimension;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.Gradient;

public class FigureStyle {
    private int strokeColor;
    private int fillColor;
    private float strokeWidthPx;
    /**
     * Unit-aware stroke width; where a source lacks one, the copy, parse and capture paths build
     * it from strokeWidthPx in px.
     */
    private NumberWithDimension strokeWidth;
    private float strokeMiter;
    private Paint.Cap strokeCap;
    private Paint.Join strokeJoin;
    private Gradient fillGradient;
    private Gradient strokeGradient;

	public int getStrokeColor() {
		return strokeColor;
	}
	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}
	public int getFillColor() {
		return fillColor;
	}
	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}
	public float getStrokeWidthPx() {
		return strokeWidthPx;
	}
	public void setStrokeWidthPx(float strokeWidthPx) {
		this.strokeWidthPx = strokeWidthPx;
	}
	
	public float getStrokeMiter() {
		return strokeMiter;
	}
	public void setStrokeMiter(float strokeMiter) {
		this.strokeMiter = strokeMiter;
	}
	public Paint.Cap getStrokeCap() {
		return strokeCap;
	}
	public void setStrokeCap(Paint.Cap strokeCap) {
		this.strokeCap = strokeCap;
	}
	public Paint.Join getStrokeJoin() {
		return strokeJoin;
	}
	public void setStrokeJoin(Paint.Join strokeJoin) {
		this.strokeJoin = strokeJoin;
	}
	
	public NumberWithDimension getStrokeWidth() {
		return strokeWidth;
	}
	public void setStrokeWidth(NumberWithDimension strokeWidth) {
		this.strokeWidth = strokeWidth;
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
	/**
	 * A null argument leaves this style unchanged. The gradients are cleared first, so a source
	 * without a gradient leaves none here, and they are rebuilt with new Gradient rather than
	 * sharing the source's objects.
	 */
	public void setStyleFrom(FigureStyle fs){
		if (fs != null){
			strokeColor = fs.strokeColor;
			fillColor = fs.fillColor;
			strokeWidthPx = fs.strokeWidthPx;
			// A missing unit width falls back to the pixel value; for example, strokeWidthPx 2.5
			// gives 2.5 px.
			if (fs.strokeWidth == null)
				strokeWidth = new NumberWithDimension(strokeWidthPx, Dimensions.px);
			else
				strokeWidth = fs.strokeWidth.clone();
			strokeMiter = fs.strokeMiter;
			strokeCap = fs.strokeCap;
			strokeJoin = fs.strokeJoin;
			
	        fillGradient = null;
	        strokeGradient = null;
			if (fs.fillGradient != null)
				fillGradient = new Gradient(fs.fillGradient);
			if (fs.strokeGradient != null)
				strokeGradient = new Gradient(fs.strokeGradient);
		}
	}
	
	/**
	 * Fields are written as stroke color, fill color, px width, miter, cap, join, unit width,
	 * stroke gradient and fill gradient. A null unit width or gradient leaves an empty field but
	 * keeps its colon; opaque red prints as -65536 because colors are signed ints.
	 */
	public String toStringRepresentation(){
		StringBuilder sb = new StringBuilder();
		sb.append(strokeColor).append(":");
		sb.append(fillColor).append(":");
		sb.append(strokeWidthPx).append(":");
		sb.append(strokeMiter).append(":");
		sb.append(strokeCap).append(":");
		sb.append(strokeJoin).append(":");
		if (strokeWidth != null)
			sb.append(strokeWidth.toString());
		sb.append(":");
		if (strokeGradient != null)
			sb.append(strokeGradient.toStringRepresentation());
		sb.append(":");
		if (fillGradient != null)
			sb.append(fillGradient.toStringRepresentation());
		return sb.toString();
	}
	
	/**
	 * Null text or fewer than six fields gives null; a bad number or enum name throws from the
	 * parse calls rather than returning null.
	 */
	public static FigureStyle parseStringRepresentation(String txt){
        FigureStyle res = null;
        if (txt != null){
	        // The limit -1 keeps trailing empty fields, so a written style gives 9 items; older or
	        // shorter texts give 6 to 8.
	        String[] items = txt.split("\\:", -1);
	        if (items != null && items.length >= 6){
	        	res = new FigureStyle();
	        	res.strokeColor = Integer.parseInt(items[0].trim());
	        	res.fillColor = Integer.parseInt(items[1].trim());
	        	res.strokeWidthPx = Float.parseFloat(items[2].trim());
	        	res.strokeMiter = Float.parseFloat(items[3].trim());
	        	res.strokeCap = Paint.Cap.valueOf(items[4].trim());
	        	res.strokeJoin = Paint.Join.valueOf(items[5].trim());
	        	if (items.length >= 7)
	        		res.strokeWidth = NumberWithDimension.createFromString(items[6].trim());
	        	// The px fallback also covers a seventh field that createFromString cannot turn
	        	// into a width.
	        	if (res.strokeWidth == null)
	        		res.strokeWidth = new NumberWithDimension(res.strokeWidthPx, Dimensions.px);
	        	
	        	// Gradients are read only when both gradient fields are present; an empty one is null.
	        	if (items.length >= 9){
	        		res.strokeGradient = Gradient.parseStringRepresentation(items[7].trim());
	        		res.fillGradient = Gradient.parseStringRepresentation(items[8].trim());
	        	}
	        }
        }
        return res;		
	}
	
	/**
	 * A null figure gives null. Colors, widths, miter, cap and join are read directly, and the
	 * unit width is cloned or rebuilt from px.
	 */
	public static FigureStyle createFigureStyle(AbstractFigure src){
		FigureStyle fs = null;
		if (src != null){
			fs = new FigureStyle();
			fs.strokeColor = src.getColor();
			fs.fillColor = src.getFillColor();			
			fs.strokeWidthPx = src.getStrokeWidthPx();
			
			if (src.getStrokeWidth() == null)
				fs.strokeWidth = new NumberWithDimension(fs.strokeWidthPx, Dimensions.px);
			else
				fs.strokeWidth = src.getStrokeWidth().clone();
			
			fs.strokeMiter = src.getStrokeMiter();
			fs.strokeCap = src.getStrokeCap();
			fs.strokeJoin = src.getStrokeJoin();
			
            fs.fillGradient = null;
            fs.strokeGradient = null;
			
			// Gradient bounds are fetched once, only when at least one gradient exists, and each
			// copied gradient is normalized with their left, top, width and height.
			if (src.getFillGradient() != null || src.getStrokeGradient() != null){
	            RectF b = src.getGradientBounds();
	            
	            if (src.getFillGradient() != null){
	            	fs.fillGradient = new Gradient(src.getFillGradient());
	            	fs.fillGradient.normalize(b.left, b.top, b.width(), b.height());
	            }
	            
	            if (src.getStrokeGradient() != null){
	            	fs.strokeGradient = new Gradient(src.getStrokeGradient());
	            	fs.strokeGradient.normalize(b.left, b.top, b.width(), b.height());
	            }
			}
            
		}
		return fs;
	}
	
	

}
