package plasma.editor.ver2.touch;

/**
 * A control point of a figure that a touch can grab.
 */
public class Pointer {
}
