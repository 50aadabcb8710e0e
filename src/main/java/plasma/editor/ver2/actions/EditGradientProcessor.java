package plasma.editor.ver2.actions;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.NumberWithDimension;
import plasma.editor.ver2.State;
import plasma.editor.ver2.dialogs.color.ColorPaletteDialog;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.Gradient;
import plasma.graphics.vectors.GroupFigure;

/**
 * Receives "instruction_to_processor_edit_grad". init_fill and init_stroke give each figure of the
 * selection (inside groups too) that has no gradient of that part a default one across its
 * gradient bounds, and make that part the one being edited; disable ends the editing; props picks
 * the edited gradient's two end colours, one palette after the other.
 */
public class EditGradientProcessor implements Message.EventListener {
	private boolean editing;
	private boolean stroke;

	@Override
	public void event(Object... args) {
		if ("init_fill".equals(args[0]) || "init_stroke".equals(args[0])) {
			stroke = "init_stroke".equals(args[0]);
			editing = true;
			List<AbstractFigure> figures = figures();
			boolean saved = false;
			for (AbstractFigure f : figures) {
				if (gradient(f) == null) {
					if (!saved) {
						Message.sync("save_state");
						saved = true;
					}
					initGradient(f);
				}
			}
			if (saved) {
				invalidateViews();
			}
		} else if ("disable".equals(args[0])) {
			editing = false;
		} else if ("props".equals(args[0]) && editing) {
			pickColors();
		}
	}

	/**
	 * The figures of the selection, groups opened.
	 */
	private static List<AbstractFigure> figures() {
		List<AbstractFigure> res = new ArrayList<AbstractFigure>();
		addFigures(State.current.baseSelectionProvider.getSelection(), res);
		return res;
	}

	private static void addFigures(GroupFigure group, List<AbstractFigure> res) {
		for (AbstractFigure f : new ArrayList<AbstractFigure>(group.getFigures())) {
			if (f instanceof GroupFigure) {
				addFigures((GroupFigure) f, res);
			} else {
				res.add(f);
			}
		}
	}

	private Gradient gradient(AbstractFigure f) {
		return stroke ? f.getStrokeGradient() : f.getFillGradient();
	}

	/**
	 * A linear gradient from the left to the right edge of the figure's gradient bounds, in the
	 * Gradient's default colours. A stroke without width gets one so that it shows.
	 */
	private void initGradient(AbstractFigure f) {
		RectF b = f.getGradientBounds();
		Gradient g = new Gradient();
		g.pointStart.set(b.left, b.centerY());
		g.pointEnd.set(b.right, b.centerY());
		g.invalidate();
		if (stroke) {
			f.setStrokeGradient(g);
			if (f.getStrokeWidthPx() <= 0) {
				f.setStrokeWidthPx(2);
				f.setStrokeWidth(new NumberWithDimension(2, Dimensions.px));
			}
		} else {
			f.setFillGradient(g);
		}
	}

	private void pickColors() {
		final List<AbstractFigure> figures = figures();
		final Gradient first = figures.isEmpty() ? null : gradient(figures.get(0));
		if (first == null) {
			return;
		}
		final boolean strokePart = stroke;
		ColorPaletteDialog.chosenColor = first.colors[0];
		ColorPaletteDialog.showDialog(new Runnable() {
			public void run() {
				if (!ColorPaletteDialog.isColorChosen) {
					return;
				}
				final int start = ColorPaletteDialog.chosenColor;
				ColorPaletteDialog.chosenColor = first.colors[first.colors.length - 1];
				ColorPaletteDialog.showDialog(new Runnable() {
					public void run() {
						if (!ColorPaletteDialog.isColorChosen) {
							return;
						}
						Message.sync("save_state");
						for (AbstractFigure f : figures) {
							Gradient g = strokePart ? f.getStrokeGradient() : f.getFillGradient();
							if (g != null) {
								g.colors[0] = start;
								g.colors[g.colors.length - 1] = ColorPaletteDialog.chosenColor;
								g.invalidate();
							}
						}
						invalidateViews();
					}
				});
			}
		});
	}

	private static void invalidateViews() {
		Message.sync("view_invalidated");
		Message.sync("imagecache_invalidated");
	}
}
