package plasma.editor.ver2;

public interface SnapPointsProvider {
	void copyFrom(SnapPointsProvider source);
}
