package plasma.editor.ver2;

public enum Dimensions {
	px
}
