/*
 * init builds one StyleSampleView per Config.STYLES_COUNT slot, in rows of three. preShowInit
 * reloads each slot from Config.styles and clears the selection. selected is the index both
 * buttons act on, and select keeps the highlight and the buttons' enabled state in step with it.
 * The callback sent with the show event lets the caller read chosenStyle afterwards.
 */
package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.dialogs.color.FigureStyle;
import plasma.graphics.utils.Message;
import plasma.graphics.views.StyleSampleView;
import plasma.vector.editor.app.common.R;

/**
 * The saved style slots (Config.styles). A tap selects a slot; "Store here" puts chosenStyle into
 * it and saves the config; "Apply" takes the slot's style into chosenStyle and closes.
 */
public class StylesOptionsDialog extends AbstractDialog {
	/**
	 * Used both ways: Store reads it, and Apply overwrites it through setStyleFrom.
	 */
	public static FigureStyle chosenStyle = new FigureStyle();

	private static final int COLUMNS = 3;
	private final StyleSampleView[] slots = new StyleSampleView[Config.STYLES_COUNT];
	/**
	 * -1 means no slot is picked. Store and Apply stay disabled until select sets a slot, since
	 * both index arrays with this value.
	 */
	private int selected = -1;
	private View store;
	private View apply;

	public static void showDialog(Runnable callback) {
		Message.sync("show_dialog", BaseDialogs.STYLES_OPTIONS, callback);
	}

	public StylesOptionsDialog(Context context) {
		super(context);
	}

	/**
	 * The slot's style, or null when it is empty or unreadable.
	 */
	private static FigureStyle slotStyle(int i) {
		try {
			return FigureStyle.parseStringRepresentation(Config.styles[i]);
		} catch (RuntimeException e) {
			return null;
		}
	}

	@Override
	public void init() {
		setTitle(R.string.dlgStylesTitle);
		setContentView(R.layout.dialog_styles);
		LinearLayout rows = findViewById(R.id.styleSlots);
		// 64 dp per row converted to pixels, so at density 2.0 a row is 128 px tall.
		int height = (int) (64 * getContext().getResources().getDisplayMetrics().density);
		LinearLayout row = null;
		for (int i = 0; i < slots.length; i++) {
			// A new row starts at every third slot: slots 0 to 2 go in the first row, 3 to 5 in
			// the second. Since i starts at 0, row is set before its first use.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				rows.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
			}
			final int index = i;
			slots[i] = new StyleSampleView(getContext());
			slots[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					select(index);
				}
			});
			// Zero width with weight 1 shares each row equally among its slots.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			lp.setMargins(2, 2, 2, 2);
			row.addView(slots[i], lp);
		}
		closeOn(R.id.styleCancel);
		store = findViewById(R.id.styleStore);
		store.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Config.styles[selected] = chosenStyle.toStringRepresentation();
				Config.save(getContext());
				// The slot is redrawn from the stored string. select then runs again so Apply's
				// enabled state follows the slot's new content.
				slots[selected].setStyle(slotStyle(selected));
				select(selected);
			}
		});
		apply = findViewById(R.id.styleApply);
		apply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chosenStyle.setStyleFrom(slotStyle(selected));
				dismiss();
			}
		});
	}

	private void select(int index) {
		selected = index;
		for (int i = 0; i < slots.length; i++) {
			slots[i].setSelected(i == index);
		}
		// Store needs only a selection; Apply also needs the selected slot not to be empty.
		store.setEnabled(index >= 0);
		apply.setEnabled(index >= 0 && !slots[index].isEmpty());
	}

	@Override
	public void preShowInit() {
		for (int i = 0; i < slots.length; i++) {
			slots[i].setStyle(slotStyle(i));
		}
		select(-1);
	}
}
