/*
 * Turns the writer's SVG back into figures: load opens the file, unwraps gzip when the first two
 * bytes match its header, checks the svg root and calls readChildren. readChildren recurses into g
 * and defs, builds text and image figures, and registers each gradient by id so that later fill
 * and stroke references resolve. The pull parser and the gradient map are fields every helper
 * reads, and each synchronized load replaces both. Any exception, a missing required attribute
 * included, is logged and makes load return false.
 */
package plasma.graphics.vectors.svg;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader.TileMode;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import plasma.editor.ver2.NumberWithDimension;
import plasma.editor.ver2.State;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.Gradient;
import plasma.graphics.vectors.GroupFigure;
import plasma.graphics.vectors.ImageFigure;
import plasma.graphics.vectors.TextFigure;

/**
 * Reads what SVGWriter writes, gzipped or not, and refuses anything else (a foreign SVG, a broken
 * file, a missing image). Only a file read whole replaces the figures of State.current.drawing.
 */
public class SVGReader {
	private XmlPullParser p;
	private Map<String, Gradient> gradients;

	public synchronized boolean load(Context context, String path) {
		File file = new File(path);
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(file));
			// mark(2) lets the two peeked bytes be pushed back by reset, so the parser or the gzip
			// stream starts at the first byte.
			is.mark(2);
			boolean gzip = is.read() == 0x1f && is.read() == 0x8b;
			is.reset();
			if (gzip) {
				is = new GZIPInputStream(is);
			}
			p = Xml.newPullParser();
			p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			p.setInput(is, null);
			// A fresh map for each load, so gradient ids from an earlier file cannot resolve here.
			gradients = new HashMap<String, Gradient>();
			p.nextTag();
			p.require(XmlPullParser.START_TAG, SVGWriter.NS, "svg");
			List<AbstractFigure> figures = readChildren(file.getParentFile());
			List<AbstractFigure> list = State.current.drawing.getFigures();
			synchronized (list) {
				list.clear();
				list.addAll(figures);
			}
			State.current.selection.clear();
			return true;
		} catch (Exception e) {
			android.util.Log.w("SVGReader", "unable to read [" + path + "]: " + e);
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Reads the elements inside the current one up to its end tag.
	 */
	private List<AbstractFigure> readChildren(File folder) throws Exception {
		List<AbstractFigure> figures = new ArrayList<AbstractFigure>();
		// Nested elements are consumed by the recursive calls, so the first END_TAG this loop sees
		// is the current element's own; text and other events are skipped.
		while (p.next() != XmlPullParser.END_TAG) {
			if (p.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String tag = p.getName();
			if (!SVGWriter.NS.equals(p.getNamespace())) {
				throw new IllegalArgumentException("unknown element " + tag);
			} else if ("defs".equals(tag)) {
				// Gradients inside defs are registered by the recursive call; any figures it
				// returns are dropped.
				readChildren(folder);
			} else if ("linearGradient".equals(tag) || "radialGradient".equals(tag)) {
				readGradient("radialGradient".equals(tag));
			} else if ("g".equals(tag)) {
				GroupFigure g = new GroupFigure();
				g.getFigures().addAll(readChildren(folder));
				figures.add(g);
			} else if ("text".equals(tag)) {
				TextFigure t = new TextFigure();
				t.x = num("x");
				t.y = num("y");
				t.setFontSizeInPx(num("font-size"));
				readStyle(t);
				// nextText comes last because it moves the parser to the end tag, away from the
				// start tag whose attributes are read above.
				t.setText(p.nextText());
				figures.add(t);
			} else if ("image".equals(tag)) {
				ImageFigure img = new ImageFigure();
				img.rect.set(num("x"), num("y"), num("x") + num("width"), num("y") + num("height"));
				readTransform(img);
				InputStream png = new BufferedInputStream(new FileInputStream(new File(folder, p.getAttributeValue(SVGWriter.XLINK, "href"))));
				try {
					img.bitmap = BitmapFactory.decodeStream(png);
				} finally {
					png.close();
				}
				// decodeStream gives null for data it cannot decode, and that is turned into an
				// error here.
				if (img.bitmap == null) {
					throw new IllegalArgumentException("no image " + p.getAttributeValue(SVGWriter.XLINK, "href"));
				}
				// The image element must be empty: the next tag has to be its own end tag.
				p.nextTag();
				p.require(XmlPullParser.END_TAG, SVGWriter.NS, "image");
				figures.add(img);
			} else {
				throw new IllegalArgumentException("unknown element " + tag);
			}
		}
		return figures;
	}

	private void readGradient(boolean radial) throws Exception {
		Gradient g = new Gradient();
		g.type = radial ? Gradient.RADIAL : Gradient.LINEAR;
		g.relativePoints = "objectBoundingBox".equals(p.getAttributeValue(null, "gradientUnits"));
		String spread = p.getAttributeValue(null, "spreadMethod");
		g.mode = "repeat".equals(spread) ? TileMode.REPEAT : "reflect".equals(spread) ? TileMode.MIRROR : TileMode.CLAMP;
		if (radial) {
			g.pointStart.set(num("cx"), num("cy"));
			// Only the radius is kept, as an end point to the right of the centre: cx 50, cy 40, r
			// 20 gives an end of (70, 40).
			g.pointEnd.set(num("cx") + num("r"), num("cy"));
		} else {
			g.pointStart.set(num("x1"), num("y1"));
			g.pointEnd.set(num("x2"), num("y2"));
		}
		String id = p.getAttributeValue(null, "id");
		List<Float> pos = new ArrayList<Float>();
		List<Integer> colors = new ArrayList<Integer>();
		// Each child must be a stop; the loop ends at the gradient's own end tag, and the inner
		// nextTag moves from a stop's start tag to its end tag.
		while (p.nextTag() == XmlPullParser.START_TAG) {
			p.require(XmlPullParser.START_TAG, SVGWriter.NS, "stop");
			pos.add(num("offset"));
			colors.add(color("stop-color", "stop-opacity"));
			p.nextTag();
		}
		g.pointsPositions = new float[pos.size()];
		g.colors = new int[pos.size()];
		for (int i = 0; i < pos.size(); i++) {
			g.pointsPositions[i] = pos.get(i);
			g.colors[i] = colors.get(i);
		}
		gradients.put(id, g);
	}

	private void readStyle(AbstractFigure f) throws Exception {
		// fill, stroke, stroke-linecap, stroke-linejoin and stroke-miterlimit must be present; a
		// missing one throws.
		readTransform(f);
		f.setFillColor(color("fill", "fill-opacity"));
		f.setFillGradient(gradient("fill"));
		f.setColor(color("stroke", "stroke-opacity"));
		f.setStrokeGradient(gradient("stroke"));
		String width = p.getAttributeValue(null, "stroke-width");
		NumberWithDimension w = NumberWithDimension.createFromString(width);
		f.setStrokeWidth(w);
		// When createFromString gives null, the width must be a plain float, used as pixels.
		f.setStrokeWidthPx(w != null ? w.value : Float.parseFloat(width));
		f.setStrokeCap(Paint.Cap.valueOf(p.getAttributeValue(null, "stroke-linecap").toUpperCase(java.util.Locale.US)));
		f.setStrokeJoin(Paint.Join.valueOf(p.getAttributeValue(null, "stroke-linejoin").toUpperCase(java.util.Locale.US)));
		f.setStrokeMiter(num("stroke-miterlimit"));
	}

	private void readTransform(AbstractFigure f) {
		String t = p.getAttributeValue(null, "transform");
		if (t != null) {
			t = t.trim();
			if (!t.startsWith("matrix(") || !t.endsWith(")")) {
				throw new IllegalArgumentException("unknown transform " + t);
			}
			String[] v = t.substring(7, t.length() - 1).trim().split("[\\s,]+");
			float[] m = new float[9];
			// matrix(2 0 0 2 10 20) splits on spaces or commas into SVG's a to f, which go to
			// scale x, skew y, skew x, scale y, translate x and translate y, so 2 becomes scale x
			// and 10 translate x.
			int[] at = {Matrix.MSCALE_X, Matrix.MSKEW_Y, Matrix.MSKEW_X, Matrix.MSCALE_Y, Matrix.MTRANS_X, Matrix.MTRANS_Y};
			for (int i = 0; i < 6; i++) {
				m[at[i]] = Float.parseFloat(v[i]);
			}
			// The last cell of the 3x3 matrix is set to 1; the other perspective cells stay 0.
			m[Matrix.MPERSP_2] = 1;
			f.getTransformation().setValues(m);
		}
	}

	/**
	 * A colour written as none or #rrggbb, with its opacity (1 when not given); after a gradient,
	 * which gradient() reads, the fallback colour.
	 */
	private int color(String name, String opacityName) {
		String c = p.getAttributeValue(null, name);
		if (c.startsWith("url(")) {
			// For url(#grad0) #336699 only #336699, the fallback colour, remains.
			c = c.substring(c.indexOf(')') + 1).trim();
		}
		if ("none".equals(c)) {
			return Color.TRANSPARENT;
		}
		String o = p.getAttributeValue(null, opacityName);
		// An opacity of 0.5 gives Math.round(127.5) = 128.
		int alpha = o == null ? 255 : Math.round(Float.parseFloat(o) * 255);
		// The parsed colour's own alpha is dropped and replaced by the opacity.
		return (Color.parseColor(c) & 0xffffff) | (alpha << 24);
	}

	private Gradient gradient(String name) {
		String c = p.getAttributeValue(null, name);
		if (!c.startsWith("url(#")) {
			return null;
		}
		// url(#grad0) #336699 looks up grad0, the text from the sixth character to the first
		// closing parenthesis.
		Gradient g = gradients.get(c.substring(5, c.indexOf(')')));
		if (g == null) {
			throw new IllegalArgumentException("unknown gradient " + c);
		}
		// Each figure gets a new Gradient built from the stored one rather than the stored object
		// itself.
		return new Gradient(g);
	}

	private float num(String name) {
		// A missing attribute reaches Float.parseFloat as null and throws, which ends the load.
		return Float.parseFloat(p.getAttributeValue(null, name));
	}
}
