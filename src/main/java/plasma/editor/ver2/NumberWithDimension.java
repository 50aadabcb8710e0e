package plasma.editor.ver2;

/**
 * A number with its unit, written as in "2.0px".
 */
public class NumberWithDimension {
	public float value;
	public Dimensions dimension;

	public NumberWithDimension(float value, Dimensions dimension) {
		this.value = value;
		this.dimension = dimension;
	}

	@Override
	public NumberWithDimension clone() {
		return new NumberWithDimension(value, dimension);
	}

	public void set(NumberWithDimension source) {
		value = source.value;
		dimension = source.dimension;
	}

	@Override
	public String toString() {
		return value + dimension.name();
	}

	/**
	 * Null for empty or unreadable text.
	 */
	public static NumberWithDimension createFromString(String text) {
		for (Dimensions d : Dimensions.values()) {
			if (text.endsWith(d.name())) {
				try {
					return new NumberWithDimension(Float.parseFloat(text.substring(0, text.length() - d.name().length())), d);
				} catch (NumberFormatException e) {
					return null;
				}
			}
		}
		return null;
	}
}
