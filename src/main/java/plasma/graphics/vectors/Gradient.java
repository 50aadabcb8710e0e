/*
 * Describes a linear or radial colour gradient and builds, caches and serialises the Android
 * shader for it. `colors` and `pointsPositions` are parallel arrays of stop colours and stop
 * positions from 0 to 1 along the line from `pointStart` to `pointEnd`. Those two points are
 * either absolute coordinates or fractions of a bounding box, as `relativePoints` records.
 * `normalize` and `deNormalize` convert between these two forms.
 */
package plasma.graphics.vectors;

import android.graphics.LinearGradient;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;

import java.util.Arrays;

public class Gradient {

	public final static int LINEAR = 0;
	public final static int RADIAL = 1;
	
	/**
	 * Colors (ARGB) of the stop points.
	 * <br/>Each color corresponds to the position with the same index in pointsPositions.
	 * They must be synchronised.
	 */
	public int[] colors;
	public float[] pointsPositions;
	public TileMode mode;
	public int type;
	public PointF pointStart;
	public PointF pointEnd;
	/**
	 * True when the start and end points are fractions of a box rather than absolute coordinates.
	 */
	public boolean relativePoints;
	
	/**
	 * Built lazily by `getGradientShader`. Only `initStopPoints` and `invalidate` clear it, so
	 * writing the public fields directly needs an `invalidate` call afterwards.
	 */
	private Shader cachedShader;
	public Gradient() {
		type = LINEAR;
		pointStart = new PointF();
		pointEnd = new PointF();
		pointsPositions = new float[]{0, 1};
		colors = new int[]{0xffffffff, 0xff000000};
		mode = TileMode.CLAMP;
	}
	/**
	 * Copies the points and both arrays so the two gradients share no mutable state. The cached
	 * shader is not carried over, so the copy builds its own.
	 */
	public  Gradient(Gradient source) {
		this.type = source.type;
		this.pointStart = new PointF();
		this.pointStart.set(source.pointStart);
		this.pointEnd =  new PointF();
		this.pointEnd.set(source.pointEnd);
		this.pointsPositions = new float[source.pointsPositions.length];
		System.arraycopy(source.pointsPositions, 0, this.pointsPositions, 0, this.pointsPositions.length);
		this.colors = new int[source.colors.length];
		System.arraycopy(source.colors, 0, this.colors, 0, this.colors.length);
		this.mode = source.mode;
		this.relativePoints = source.relativePoints;
	}
	
	/**
	 * Create colorStops for gradient
	 * @param pos - array of positions in [0, 1]. <br/>Collection will be cloned
	 * @param pointColors - array of colors (ARGB). <br/>Collection will be cloned
	 */
	public void initStopPoints(float[] pos, int[] pointColors) {
		pointsPositions = new float[pos.length];
		System.arraycopy(pos, 0, pointsPositions, 0, pointsPositions.length);
		colors = new int[pointColors.length];
		System.arraycopy(pointColors, 0, colors, 0, colors.length);
		invalidate();
	}
	/**
	 * Reset cached shader
	 */
	public void invalidate() {
		cachedShader = null;
	}
	
	/**
	 * A radial gradient is centred on the start point, with a radius equal to its distance to the
	 * end point. For example, start (0,0) and end (3,4) give a radius of 5. Any type other than
	 * `RADIAL` produces a linear gradient.
	 */
	public Shader getGradientShader() {
		if (cachedShader == null) {
			switch (type) {
			case RADIAL: 
				cachedShader = new RadialGradient(
						pointStart.x,
						pointStart.y,
						PointF.length(pointEnd.x - pointStart.x, pointEnd.y - pointStart.y),
						colors,
						pointsPositions,
						mode);
				break;
			case LINEAR:
			default:
				cachedShader = new LinearGradient(
						pointStart.x, pointStart.y,
						pointEnd.x, pointEnd.y, 
						colors, 
						pointsPositions, 
						mode);

			}
		}
		return cachedShader;	
	}
	
	public PointF getPointByPosition(int idx) {
		PointF p = null;
		if (idx >= 0 && idx < pointsPositions.length) {
			// Linear interpolation along the start-to-end line. Position 0.5 with start (0,0) and
			// end (10,20) gives (5,10).
			float x = (pointEnd.x - pointStart.x) * pointsPositions[idx] + pointStart.x;
			float y = (pointEnd.y - pointStart.y) * pointsPositions[idx] + pointStart.y;
			p = new PointF(x, y);
		}
		return p;
	}

	/**
	 * Unlike `getPointByPosition`, this and `getPointYByPosition` do no range check on the index.
	 */
	public float getPointXByPosition(int idx) {
		return (pointEnd.x - pointStart.x) * pointsPositions[idx] + pointStart.x;
	}

	public float getPointYByPosition(int idx) {
		return  (pointEnd.y - pointStart.y) * pointsPositions[idx] + pointStart.y;
	}
	
	
	/**
	 * Set absolute coordinates of each stop point to the corresponding position in array
	 * @param buff
	 */
	public void copyPointsToBuffer(float[] buff) {
		// Writes interleaved x,y pairs, so the buffer needs two floats per stop.
		int idx = 0;
		for (float pos : pointsPositions) {
			float x = (pointEnd.x - pointStart.x) * pos + pointStart.x;
			float y = (pointEnd.y - pointStart.y) * pos + pointStart.y;
			buff[idx++] = x;
			buff[idx++] = y;
		}
	}
	
	@Override
	public String toString() {
		return "Gradient [pointsPositions=" + Arrays.toString(pointsPositions)
				+ ", colors=" + Arrays.toString(colors) + ", mode=" + mode
				+ ", type=" + type + "]";
	}
	
	/**
	 * Converts fractions to absolute coordinates inside the box and clears the flag, so a second
	 * call changes nothing. Left 10 and width 100 turn x 0.5 into 60.
	 */
	public void deNormalize(float left, float top, float width, float height) {
		if (relativePoints) {
			pointStart.x = left + pointStart.x * width;
			pointStart.y = top + pointStart.y * height;
			pointEnd.x = left + pointEnd.x * width;
			pointEnd.y = top + pointEnd.y * height;
			relativePoints = false;
		}
	}
	
	/**
	 * Inverse of `deNormalize`. A zero width or height gives infinite or NaN coordinates under
	 * float division.
	 */
	public void normalize(float left, float top, float width, float height) {
		if (!relativePoints) {
			pointStart.x = (pointStart.x - left)/width;
			pointStart.y = (pointStart.y - top)/height;
			pointEnd.x = (pointEnd.x - left)/width;
			pointEnd.y = (pointEnd.y - top)/height;
			relativePoints = true;
		}
	}
	
	/**
	 * Writes '#'-separated fields in this order: four coordinates, mode name, type, stop count,
	 * the positions, the colours and the flag. A two-stop gradient gives twelve fields.
	 */
	public String toStringRepresentation() {
		StringBuilder sb = new StringBuilder();
		sb.append(pointStart.x).append("#");
		sb.append(pointStart.y).append("#");
		sb.append(pointEnd.x).append("#");
		sb.append(pointEnd.y).append("#");
		sb.append(mode.name()).append("#");
		sb.append(type).append("#");
		sb.append(pointsPositions.length).append("#");
		for (float p : pointsPositions) {
			sb.append(p).append("#");
		}
		for (int c : colors) {
			sb.append(c).append("#");
		}
		sb.append(relativePoints);
		return sb.toString();
	}
	
	
	public static Gradient parseStringRepresentation(String s) {
		Gradient grad = null;
		if (s != null && s.length() > 0) {
			String[] items = s.split("\\#");
			// Eleven fields is the size of a one-stop gradient. Shorter, null or empty input
			// returns null. Malformed numbers or an unknown mode name make the parse calls throw.
			if (items != null && items.length >= 11) {
				grad = new Gradient();
				int i = 0;
				grad.pointStart.x = Float.parseFloat(items[i++]);
				grad.pointStart.y = Float.parseFloat(items[i++]);
				grad.pointEnd.x = Float.parseFloat(items[i++]);
				grad.pointEnd.y = Float.parseFloat(items[i++]);
				grad.mode = TileMode.valueOf(items[i++]);
				grad.type = Integer.parseInt(items[i++]);
				int points = Integer.parseInt(items[i++]);
				grad.pointsPositions = new float[points];
				for (int p = 0; p < points; p++) {
					grad.pointsPositions[p] = Float.parseFloat(items[i++]); 
				}
				// Reads as many colours as positions, because the format stores one count for both
				// arrays.
				grad.colors = new int[points];
				for (int p = 0; p < points; p++) {
					grad.colors[p] = Integer.parseInt(items[i++]); 
				}
				grad.relativePoints = Boolean.parseBoolean(items[i++]);
			}
		}
		return grad;
	}


}
