/*
 * Wires the buttons of a colour-editing menu to edits of the current selection, and registers
 * message listeners for gradient and menu instructions. Each edit that changes a figure sends
 * "save_state" before the change and "view_invalidated" and "imagecache_invalidated" after it. The
 * colour and stroke dialogs exchange data through static fields: the handler writes starting
 * values before showing a dialog and reads the results back in the dialog's callback. The two
 * gradient toggles form one competitor group and send "edit_grad" instructions when they are
 * checked, unchecked or double-tapped.
 */
package plasma.editor.ver2.menus;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.Modes;
import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.State;
import plasma.editor.ver2.actions.EditGradientProcessor;
import plasma.editor.ver2.actions.SendInstructionOnClickListener;
import plasma.editor.ver2.dialogs.LinePropertiesDialog;
import plasma.editor.ver2.dialogs.StylesOptionsDialog;
import plasma.editor.ver2.dialogs.color.ColorPaletteDialog;
import plasma.editor.ver2.dialogs.color.FigureStyle;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.views.CheckableImageButton;
import plasma.vector.editor.app.common.R;

public class EditColorsMenuHandler extends BaseMenuHandler {
	@Override
	protected String name() {
		// The returned name also forms the event key "instruction_to_processor_edit-colors-menu"
		// registered at the end of registerButtons.
		return "edit-colors-menu";
	}

	@Override
	public void registerButtons(ViewGroup viewGroup, InterfaceView iv) {
		super.registerButtons(viewGroup, iv);
		
		ImageButton fill = viewGroup.findViewById(R.id.mi_edit_colors_fill);
		fill.setOnClickListener(new SafeOnClickListener() {
			@Override
			public void realOnClick(View v) {
				// Seeds the palette with the selection's current fill colour; the callback applies
				// chosenColor only when isColorChosen is set, so dismissing the dialog leaves the
				// figure unchanged.
				ColorPaletteDialog.chosenColor = State.current.baseSelectionProvider.getSelection().getFillColor();
				ColorPaletteDialog.showDialog(new Runnable() {

					@Override
					public void run() {
						if (ColorPaletteDialog.isColorChosen) {
							// The state is saved before the setter runs, so the saved state is the
							// one before the colour change.
							Message.sync("save_state");
							State.current.baseSelectionProvider.getSelection().setFillColor(ColorPaletteDialog.chosenColor);
							Message.sync("view_invalidated");
							Message.sync("imagecache_invalidated");
						}
					}
					
				});
			}
		});

		ImageButton strokecolor = viewGroup.findViewById(R.id.mi_edit_colors_strokecolor);
		strokecolor.setOnClickListener(new SafeOnClickListener() {
			@Override
			public void realOnClick(View v) {
				// Same flow as the fill button, but reads and writes the stroke colour through
				// getColor and setColor.
				ColorPaletteDialog.chosenColor = State.current.baseSelectionProvider.getSelection().getColor();
				ColorPaletteDialog.showDialog(new Runnable() {

					@Override
					public void run() {
						if (ColorPaletteDialog.isColorChosen) {
							Message.sync("save_state");
							State.current.baseSelectionProvider.getSelection().setColor(ColorPaletteDialog.chosenColor);
							Message.sync("view_invalidated");
							Message.sync("imagecache_invalidated");
						}
					}
					
				});
			}
		});
		
		CheckableImageButton fillgrad = viewGroup.findViewById(R.id.mi_edit_colors_grad);
		CheckableImageButton strokegrad = viewGroup.findViewById(R.id.mi_edit_colors_grad_stroke);
		
		// Both gradient toggles share this one competitor array, one reset listener as their
		// single-tap handler, one props listener and one disable listener.
		final CheckableImageButton[] competitors = new CheckableImageButton[] {fillgrad, strokegrad};
		final ResetCompetitorsOnClickListener resetListener = new ResetCompetitorsOnClickListener(competitors);
		
		final SendInstructionOnClickListener propsListener = new SendInstructionOnClickListener("edit_grad", "props") {
			@Override
			public void realOnClick(View v) {
				// A double tap sends the "props" instruction only when the tapped toggle is
				// checked; on an unchecked toggle it does nothing.
				if (((CheckableImageButton)v).isChecked()) {
					super.realOnClick(v);
				}
			}
		};
		
		final SendInstructionOnClickListener disableGradListener = new SendInstructionOnClickListener("edit_grad", "disable");
		
		fillgrad.setSingleTapListener(resetListener);
		// Checking sends "init_fill" here and "init_stroke" for the stroke toggle, while
		// unchecking either toggle sends the shared "disable" instruction.
		fillgrad.setCheckListener(new SendInstructionOnClickListener("edit_grad", "init_fill"));
		fillgrad.setUncheckListener(disableGradListener);
		fillgrad.setDoubleTapListener(propsListener);

		strokegrad.setSingleTapListener(resetListener);
		strokegrad.setCheckListener(new SendInstructionOnClickListener("edit_grad", "init_stroke"));
		strokegrad.setUncheckListener(disableGradListener);
		strokegrad.setDoubleTapListener(propsListener);
		
		ImageButton nofill = viewGroup.findViewById(R.id.mi_edit_colors_nofill);
		nofill.setOnClickListener(new SafeOnClickListener() {
			@Override
			public void realOnClick(View v) {
				Message.sync("save_state");
				// Clears both the solid fill (transparent) and the fill gradient, so neither
				// paints the inside.
				State.current.baseSelectionProvider.getSelection().setFillColor(Color.TRANSPARENT);
				State.current.baseSelectionProvider.getSelection().setFillGradient(null);
				Message.sync("view_invalidated");
				Message.sync("imagecache_invalidated");
			}
		});

		ImageButton nostroke = viewGroup.findViewById(R.id.mi_edit_colors_nostroke);
		nostroke.setOnClickListener(new SafeOnClickListener() {
			@Override
			public void realOnClick(View v) {
				Message.sync("save_state");
				// Stroke counterpart of the no-fill button: transparent stroke colour and no
				// stroke gradient.
				State.current.baseSelectionProvider.getSelection().setColor(Color.TRANSPARENT);
				State.current.baseSelectionProvider.getSelection().setStrokeGradient(null);
				Message.sync("view_invalidated");
				Message.sync("imagecache_invalidated");
			}
		});

		ImageButton strokeprops = viewGroup.findViewById(R.id.mi_edit_colors_strokeprops);
		strokeprops.setOnClickListener(new SafeOnClickListener() {
			@Override
			public void realOnClick(View v) {
				// The figure is captured when the button is pressed, so the callback writes to
				// that figure even if the selection changes while the dialog is open.
				final AbstractFigure af = State.current.baseSelectionProvider.getSelection();
				// All five stroke properties are copied into the dialog's static fields, and all
				// five are written back only when the dialog sets changed.
				LinePropertiesDialog.strokeCap = af.getStrokeCap();
				LinePropertiesDialog.strokeJoin = af.getStrokeJoin();
				LinePropertiesDialog.strokeWidthPx = af.getStrokeWidthPx();
				LinePropertiesDialog.strokeWidth = af.getStrokeWidth();
				LinePropertiesDialog.strokeMiter = af.getStrokeMiter();
				LinePropertiesDialog.showDialog(new Runnable() {
					@Override
					public void run() {
						if (LinePropertiesDialog.changed) {
							Message.sync("save_state");
							af.setStrokeCap(LinePropertiesDialog.strokeCap);
							af.setStrokeJoin(LinePropertiesDialog.strokeJoin);
							af.setStrokeMiter(LinePropertiesDialog.strokeMiter);
							af.setStrokeWidthPx(LinePropertiesDialog.strokeWidthPx);
							af.setStrokeWidth(LinePropertiesDialog.strokeWidth);
							Message.sync("view_invalidated");
							Message.sync("imagecache_invalidated");
						}
					}
				});
			}
		});

		ImageButton exit = viewGroup.findViewById(R.id.mi_edit_colors_exit);
		exit.setOnClickListener(new SwitchModeOnClickListener(Modes.EDIT_SCALE));

		// The gradient processor receives every "edit_grad" instruction sent by the toggle
		// listeners above.
		Message.addEventListener("instruction_to_processor_edit_grad", new EditGradientProcessor());
		Message.addEventListener("instruction_to_processor_" + name(), new Message.EventListener() {
			@Override
			public void event(Object... params) {
				// "reset" unchecks the gradient group and sends "disable"; both listeners are
				// invoked with a null view.
				if ("reset".equals(params[0])) {
					resetListener.onClick(null);
					disableGradListener.onClick(null);
				}
				if ("show-properties".equals(params[0])) {
					// Ignored in video mode; unlike the buttons, it acts on
					// activeSelectionProvider's selection, and its callback applies the style
					// without checking a changed flag.
					if (!State.current.currentMode.isVideoMode()) {
						final AbstractFigure af = State.current.activeSelectionProvider.getSelection();
						// The shared chosenStyle is filled from the figure's current style, so the
						// dialog opens showing the figure's own values.
						StylesOptionsDialog.chosenStyle.setStyleFrom(FigureStyle.createFigureStyle(af));
						StylesOptionsDialog.showDialog(new Runnable() {
							@Override
							public void run() {
								Message.sync("save_state");
								af.applyFigureStyle(StylesOptionsDialog.chosenStyle);
								Message.sync("imagecache_invalidated");
								Message.sync("view_invalidated");
							}
						});
					}
				}
			}
		});
	}
}
