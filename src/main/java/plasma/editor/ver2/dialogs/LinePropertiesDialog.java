/*
 * The static fields pass values between caller and dialog. preShowInit copies them into the
 * spinners and text fields. OK runs readFields, which copies the edits back and records in changed
 * whether anything differs. The callback given to showDialog travels with the show event, so the
 * caller can read changed and the fields there.
 */
package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.NumberWithDimension;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.common.R;

/**
 * Stroke cap, join, width and miter. The caller fills the static fields before showing; OK writes
 * back what was edited and sets changed when a value differs. A field that doesn't parse keeps its
 * value. The width is read as "2.5px" or a plain number of pixels.
 */
public class LinePropertiesDialog extends AbstractDialog {
	public static Cap strokeCap;
	public static Join strokeJoin;
	/**
	 * Pixel width, compared with the parsed value to decide whether the width changed.
	 */
	public static float strokeWidthPx;
	/**
	 * Kept with the unit as typed, and shown in preference to strokeWidthPx when not null.
	 */
	public static NumberWithDimension strokeWidth;
	public static float strokeMiter;
	public static boolean changed;

	private Spinner cap;
	private Spinner join;
	private EditText width;
	private EditText miter;

	public static void showDialog(Runnable callback) {
		Message.sync("show_dialog", BaseDialogs.LINE_PROPERTIES, callback);
	}

	public LinePropertiesDialog(Context context) {
		super(context);
	}

	@Override
	public void init() {
		setTitle(R.string.dlgLineTitle);
		setContentView(R.layout.dialog_line_properties);
		cap = findViewById(R.id.lineCap);
		cap.setAdapter(new ArrayAdapter<Cap>(getContext(), android.R.layout.simple_spinner_item, Cap.values()));
		join = findViewById(R.id.lineJoin);
		join.setAdapter(new ArrayAdapter<Join>(getContext(), android.R.layout.simple_spinner_item, Join.values()));
		width = findViewById(R.id.lineWidth);
		miter = findViewById(R.id.lineMiter);
		closeOn(R.id.lineCancel);
		findViewById(R.id.lineOk).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				readFields();
				dismiss();
			}
		});
	}

	@Override
	public void preShowInit() {
		changed = false;
		// A null cap or join shows the first enum constant. Pressing OK then counts as a change,
		// since the selected constant differs from null.
		cap.setSelection(strokeCap == null ? 0 : strokeCap.ordinal());
		join.setSelection(strokeJoin == null ? 0 : strokeJoin.ordinal());
		// Without a strokeWidth, the pixel value is shown with the px suffix, so 2.5 becomes
		// 2.5px.
		width.setText(strokeWidth != null ? strokeWidth.toString() : strokeWidthPx + Dimensions.px.name());
		miter.setText(String.valueOf(strokeMiter));
	}

	private void readFields() {
		Cap newCap = (Cap) cap.getSelectedItem();
		Join newJoin = (Join) join.getSelectedItem();
		// changed starts from the spinners. The steps below only ever set it to true, never back
		// to false.
		changed = newCap != strokeCap || newJoin != strokeJoin;
		strokeCap = newCap;
		strokeJoin = newJoin;
		String w = width.getText().toString().trim();
		// When createFromString returns null, the text is read as a plain number in px. Text that
		// is neither throws NumberFormatException, and the width is kept.
		NumberWithDimension nw = NumberWithDimension.createFromString(w);
		try {
			if (nw == null) {
				nw = new NumberWithDimension(Float.parseFloat(w), Dimensions.px);
			}
			// A negative width, or one equal to the current pixel width, changes nothing.
			if (nw.value >= 0 && nw.value != strokeWidthPx) {
				changed = true;
				strokeWidthPx = nw.value;
				strokeWidth = nw;
			}
		} catch (NumberFormatException e) {
			// keeps the width
		}
		try {
			float m = Float.parseFloat(miter.getText().toString().trim());
			// A negative miter, or one equal to the current miter, leaves strokeMiter and changed
			// as they are.
			if (m >= 0 && m != strokeMiter) {
				changed = true;
				strokeMiter = m;
			}
		} catch (NumberFormatException e) {
			// keeps the miter
		}
	}
}
