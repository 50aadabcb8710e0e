package plasma.editor.ver2.dialogs.color;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import plasma.editor.ver2.dialogs.AbstractDialog;
import plasma.editor.ver2.dialogs.BaseDialogs;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.common.R;

/**
 * A palette of colour swatches. A tap on a swatch sets chosenColor and isColorChosen and closes
 * the dialog; closing it any other way leaves isColorChosen false. chosenColor, as set before
 * showing, is shown above the swatches.
 */
public class ColorPaletteDialog extends AbstractDialog {
	public static int chosenColor;
	public static boolean isColorChosen;

	/**
	 * Rows of greys, full hues, dark hues and light hues. Each swatch's tag is its colour.
	 */
	private static final int[] PALETTE = {
		0xFF000000, 0xFF333333, 0xFF666666, 0xFF999999, 0xFFCCCCCC, 0xFFFFFFFF,
		0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF,
		0xFF800000, 0xFF808000, 0xFF008000, 0xFF008080, 0xFF000080, 0xFF800080,
		0xFFFF9999, 0xFFFFFF99, 0xFF99FF99, 0xFF99FFFF, 0xFF9999FF, 0xFFFF99FF,
	};
	private static final int COLUMNS = 6;

	private View current;

	public static void showDialog(Runnable callback) {
		Message.sync("show_dialog", BaseDialogs.COLOR_PALETTE, callback);
	}

	public ColorPaletteDialog(Context context) {
		super(context);
	}

	@Override
	public void init() {
		setTitle(R.string.dlgColorTitle);
		setContentView(R.layout.dialog_color_palette);
		current = findViewById(R.id.colorPaletteCurrent);
		LinearLayout rows = findViewById(R.id.colorPaletteRows);
		int size = (int) (40 * getContext().getResources().getDisplayMetrics().density);
		LinearLayout row = null;
		for (int i = 0; i < PALETTE.length; i++) {
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				rows.addView(row);
			}
			final int color = PALETTE[i];
			View swatch = new View(getContext());
			swatch.setBackgroundColor(color);
			swatch.setTag(color);
			swatch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					chosenColor = color;
					isColorChosen = true;
					dismiss();
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(2, 2, 2, 2);
			row.addView(swatch, lp);
		}
		closeOn(R.id.colorPaletteCancel);
	}

	@Override
	public void preShowInit() {
		isColorChosen = false;
		current.setBackgroundColor(chosenColor);
	}
}
