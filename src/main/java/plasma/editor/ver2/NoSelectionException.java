package plasma.editor.ver2;

/**
 * Thrown when an action needs a selected figure and none is selected.
 */
public class NoSelectionException extends RuntimeException {
}
