package plasma.graphics.vectors.svg;

import android.content.Context;

/**
 * TODO: filled by its own issue.
 */
public class SVGReader {
	public boolean load(Context context, String path) {
		return false;
	}
}
