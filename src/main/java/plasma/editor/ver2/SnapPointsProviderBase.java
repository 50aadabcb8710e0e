package plasma.editor.ver2;

/**
 * A figure's snap points: it keeps none of its own, so there is nothing to copy.
 */
public class SnapPointsProviderBase implements SnapPointsProvider {
	@Override
	public void copyFrom(SnapPointsProvider source) {
	}
}
