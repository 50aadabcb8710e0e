package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import plasma.graphics.utils.Message;
import plasma.graphics.vectors.TextFigure;
import plasma.vector.editor.app.common.R;

/**
 * Edits a text figure's text and font size. changed is set only by OK with a text that is not
 * empty; a size that doesn't parse leaves the figure's size.
 */
public class TextPropsDialog extends AbstractDialog {
	public static boolean changed;
	private static TextFigure figure;
	private EditText text;
	private EditText size;

	public static void showDialog(TextFigure figure, Runnable callback) {
		TextPropsDialog.figure = figure;
		Message.sync("show_dialog", BaseDialogs.TEXT_PROPS, callback);
	}

	public TextPropsDialog(Context context) {
		super(context);
	}

	@Override
	public void init() {
		setTitle(R.string.textPropsTitle);
		setContentView(R.layout.dialog_text_props);
		text = findViewById(R.id.textPropsText);
		size = findViewById(R.id.textPropsSize);
		closeOn(R.id.textPropsCancel);
		findViewById(R.id.textPropsOk).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				figure.setText(text.getText().toString());
				try {
					figure.setFontSizeInPx(Float.parseFloat(size.getText().toString()));
				} catch (NumberFormatException e) {
					// keeps the size it had
				}
				changed = figure.getText().length() > 0;
				dismiss();
			}
		});
	}

	@Override
	public void preShowInit() {
		changed = false;
		text.setText(figure.getText());
		size.setText(String.valueOf(figure.getFontSizeInPx()));
	}
}
