/*
 * Turns the drawing's figures into the editor's SVG and then writes it to the target file, plain
 * or gzipped. writeFigures walks the list and recurses into groups. For each figure it writes that
 * figure's gradients in a defs of their own, saves an image's bitmap as a numbered PNG in the
 * SVG's folder, and sets attributes through writeStyle and paint. The serializer, the list of
 * written PNGs, the gradient counter and the image name base are fields reset by each synchronized
 * writeAndGetRefs call and read by every helper. A figure that is neither group, text nor image
 * throws, and the call returns null.
 */
package plasma.graphics.vectors.svg;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import plasma.editor.ver2.State;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.Gradient;
import plasma.graphics.vectors.GroupFigure;
import plasma.graphics.vectors.ImageFigure;
import plasma.graphics.vectors.TextFigure;

/**
 * Writes State.current.drawing in the editor's own SVG format: text, image (a PNG beside the
 * SVG), g for a group, a matrix transform, fill and stroke with their opacity, stroke width, cap,
 * join and miter, and linear or radial gradients in defs. A name ending in .svgz is gzipped.
 */
public class SVGWriter {
	static final String NS = "http://www.w3.org/2000/svg";
	static final String XLINK = "http://www.w3.org/1999/xlink";

	private XmlSerializer out;
	private List<String> refs;
	private int gradients;
	private String imageBase;

	public boolean write(String path) {
		return writeAndGetRefs(path) != null;
	}

	/**
	 * The image files written beside the SVG (empty when none), or null when writing failed.
	 */
	public synchronized List<String> writeAndGetRefs(String path) {
		List<AbstractFigure> figures;
		List<AbstractFigure> list = State.current.drawing.getFigures();
		synchronized (list) {
			// A copy taken while holding the list's lock, so figures added or removed during the
			// write do not disturb the loop.
			figures = new ArrayList<AbstractFigure>(list);
		}
		File file = new File(path);
		String name = file.getName();
		// pic.svg gives pic_img, so the PNGs are pic_img0.png, pic_img1.png and so on; a name
		// starting with a dot or with none is kept whole, as .svg gives .svg_img.
		imageBase = (name.indexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name) + "_img";
		refs = new ArrayList<String>();
		// Ids restart at grad0 for every file.
		gradients = 0;
		try {
			// Written whole in memory first, so a failure leaves an earlier file as it was.
			ByteArrayOutputStream svg = new ByteArrayOutputStream();
			out = Xml.newSerializer();
			out.setOutput(svg, "UTF-8");
			out.startDocument("UTF-8", null);
			out.setPrefix("", NS);
			out.setPrefix("xlink", XLINK);
			out.startTag(NS, "svg");
			out.attribute(null, "version", "1.1");
			RectF b = new RectF();
			// Bounds on clones: the live figures' scratch fields belong to the UI thread.
			AbstractFigure.computeUnitedBounds(AbstractFigure.cloneFigures(figures), b);
			out.attribute(null, "width", num(b.width()));
			out.attribute(null, "height", num(b.height()));
			// Bounds from (10, 20) to (110, 70) give width 100, height 50 and viewBox 10 20 100
			// 50.
			out.attribute(null, "viewBox", num(b.left) + " " + num(b.top) + " " + num(b.width()) + " " + num(b.height()));
			writeFigures(figures, file.getParentFile());
			out.endTag(NS, "svg");
			out.endDocument();
			OutputStream os = new FileOutputStream(file);
			try {
				// Lower-cased with Locale.US, so a.SVGZ is gzipped too.
				if (path.toLowerCase(Locale.US).endsWith(".svgz")) {
					os = new GZIPOutputStream(os);
				}
				svg.writeTo(os);
			} finally {
				os.close();
			}
			return refs;
		} catch (Exception e) {
			android.util.Log.e("SVGWriter", "unable to write [" + path + "]", e);
			return null;
		}
	}

	private void writeFigures(List<AbstractFigure> figures, File folder) throws Exception {
		for (AbstractFigure f : figures) {
			if (f instanceof GroupFigure) {
				out.startTag(NS, "g");
				// Copied before recursing, like the top-level list.
				writeFigures(new ArrayList<AbstractFigure>(((GroupFigure) f).getFigures()), folder);
				out.endTag(NS, "g");
				continue;
			}
			// Gradients go in a defs just before the figure that uses them.
			String fillGrad = null, strokeGrad = null;
			if (f.getFillGradient() != null || f.getStrokeGradient() != null) {
				out.startTag(NS, "defs");
				fillGrad = writeGradient(f.getFillGradient());
				strokeGrad = writeGradient(f.getStrokeGradient());
				out.endTag(NS, "defs");
			}
			if (f instanceof TextFigure) {
				TextFigure t = (TextFigure) f;
				out.startTag(NS, "text");
				out.attribute(null, "x", num(t.x));
				out.attribute(null, "y", num(t.y));
				out.attribute(null, "font-size", num(t.getFontSizeInPx()));
				writeStyle(f, fillGrad, strokeGrad);
				out.text(t.getText());
				out.endTag(NS, "text");
			} else if (f instanceof ImageFigure) {
				ImageFigure img = (ImageFigure) f;
				// refs.size() counts the images written so far and gives each its number.
				String name = imageBase + refs.size() + ".png";
				File png = new File(folder, name);
				FileOutputStream fos = new FileOutputStream(png);
				try {
					if (img.bitmap == null || !img.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
						throw new IllegalStateException("unable to write the image " + png);
					}
				} finally {
					fos.close();
				}
				// refs gets the absolute path, while href below holds only the file name, which
				// the reader resolves against the SVG's folder.
				refs.add(png.getAbsolutePath());
				out.startTag(NS, "image");
				out.attribute(null, "x", num(img.rect.left));
				out.attribute(null, "y", num(img.rect.top));
				out.attribute(null, "width", num(img.rect.width()));
				out.attribute(null, "height", num(img.rect.height()));
				// none says the bitmap is stretched to the box, as ImageFigure draws it.
				out.attribute(null, "preserveAspectRatio", "none");
				out.attribute(XLINK, "href", name);
				// Images get only a transform, because writeStyle returns before any paint
				// attributes.
				writeStyle(f, null, null);
				out.endTag(NS, "image");
			} else {
				throw new IllegalArgumentException("no SVG form for " + f.getClass());
			}
		}
	}

	private void writeStyle(AbstractFigure f, String fillGrad, String strokeGrad) throws Exception {
		float[] v = new float[9];
		f.getTransformation().getValues(v);
		if (!f.getTransformation().isIdentity()) {
			// Written in SVG's a b c d e f order: scale x, skew y, skew x, scale y, translate x,
			// translate y.
			out.attribute(null, "transform", "matrix(" + num(v[Matrix.MSCALE_X]) + " " + num(v[Matrix.MSKEW_Y]) + " "
					+ num(v[Matrix.MSKEW_X]) + " " + num(v[Matrix.MSCALE_Y]) + " "
					+ num(v[Matrix.MTRANS_X]) + " " + num(v[Matrix.MTRANS_Y]) + ")");
		}
		if (f instanceof ImageFigure) {
			return;
		}
		paint("fill", f.getFillColor(), fillGrad);
		paint("stroke", f.getColor(), strokeGrad);
		// The width's dimension string is kept when there is one; otherwise the pixel width is
		// written as a number.
		out.attribute(null, "stroke-width", f.getStrokeWidth() != null ? f.getStrokeWidth().toString() : num(f.getStrokeWidthPx()));
		// Any cap other than SQUARE or ROUND is written as butt, and any join other than BEVEL or
		// ROUND as miter.
		out.attribute(null, "stroke-linecap", f.getStrokeCap() == Paint.Cap.SQUARE ? "square" : f.getStrokeCap() == Paint.Cap.ROUND ? "round" : "butt");
		out.attribute(null, "stroke-linejoin", f.getStrokeJoin() == Paint.Join.BEVEL ? "bevel" : f.getStrokeJoin() == Paint.Join.ROUND ? "round" : "miter");
		out.attribute(null, "stroke-miterlimit", num(f.getStrokeMiter()));
	}

	private void paint(String name, int color, String gradient) throws Exception {
		if (gradient != null) {
			// The colour under a gradient is kept as the fallback colour, without its alpha.
			out.attribute(null, name, "url(#" + gradient + ") " + (color == Color.TRANSPARENT ? "none" : hex(color)));
		} else if (color == Color.TRANSPARENT) {
			out.attribute(null, name, "none");
		} else {
			out.attribute(null, name, hex(color));
			// An alpha of 128 gives 128 / 255f, written as 0.5019608.
			out.attribute(null, name + "-opacity", num(Color.alpha(color) / 255f));
		}
	}

	private String writeGradient(Gradient g) throws Exception {
		if (g == null) {
			return null;
		}
		// Ids count gradients across the whole file: grad0, grad1 and so on.
		String id = "grad" + (gradients++);
		String tag = g.type == Gradient.RADIAL ? "radialGradient" : "linearGradient";
		out.startTag(NS, tag);
		out.attribute(null, "id", id);
		out.attribute(null, "gradientUnits", g.relativePoints ? "objectBoundingBox" : "userSpaceOnUse");
		// CLAMP and any other mode are written as pad.
		out.attribute(null, "spreadMethod", g.mode == TileMode.REPEAT ? "repeat" : g.mode == TileMode.MIRROR ? "reflect" : "pad");
		if (g.type == Gradient.RADIAL) {
			out.attribute(null, "cx", num(g.pointStart.x));
			out.attribute(null, "cy", num(g.pointStart.y));
			// Only the distance to the end point is kept: start (0, 0) and end (3, 4) give r 5,
			// which the reader turns back into an end point at (5, 0).
			out.attribute(null, "r", num((float) Math.hypot(g.pointEnd.x - g.pointStart.x, g.pointEnd.y - g.pointStart.y)));
		} else {
			out.attribute(null, "x1", num(g.pointStart.x));
			out.attribute(null, "y1", num(g.pointStart.y));
			out.attribute(null, "x2", num(g.pointEnd.x));
			out.attribute(null, "y2", num(g.pointEnd.y));
		}
		for (int i = 0; i < g.colors.length; i++) {
			out.startTag(NS, "stop");
			out.attribute(null, "offset", num(g.pointsPositions[i]));
			// hex drops the alpha, which stop-opacity carries instead.
			out.attribute(null, "stop-color", hex(g.colors[i]));
			out.attribute(null, "stop-opacity", num(Color.alpha(g.colors[i]) / 255f));
			out.endTag(NS, "stop");
		}
		out.endTag(NS, tag);
		return id;
	}

	private static String hex(int color) {
		// 0x80336699 gives #336699.
		return String.format(Locale.US, "#%06x", color & 0xffffff);
	}

	private static String num(float f) {
		// Whole values print without a fraction: 2.0 gives 2 and 2.5 gives 2.5.
		return f == (int) f ? Integer.toString((int) f) : Float.toString(f);
	}
}
