package plasma.graphics.vectors.svg;

import java.util.List;

/**
 * TODO: filled by its own issue.
 */
public class SVGWriter {
	public boolean write(String path) {
		return writeAndGetRefs(path) != null;
	}

	public List<String> writeAndGetRefs(String path) {
		return null;
	}
}
