/*
 * Collects a name, checks it, and hands the resulting File to render, either at once or after an
 * overwrite confirmation. render reads the shared drawing from State.current, fits its bounds plus
 * a margin into a bitmap, paints it on white and writes it as PNG. Success, failure and an empty
 * drawing are each reported through SimpleAlertDialog, which is shown through the Message bus like
 * this dialog. preShowInit proposes a name taken from the current file.
 */
package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.GroupFigure;
import plasma.vector.editor.app.common.R;

/**
 * Asks a file name, then renders the drawing to a PNG of that name in the current folder, on
 * white, with a margin, at most MAX_SIDE pixels a side.
 */
public class FileExportDialog extends AbstractDialog {
	/**
	 * Caps the longer side of the bitmap. Larger drawings are scaled down to fit it; smaller ones
	 * are never scaled up, because k is at most 1.
	 */
	static final int MAX_SIDE = 2048;
	private EditText name;

	public static void showDialog() {
		Message.sync("show_dialog", BaseDialogs.FILE_EXPORT);
	}

	public FileExportDialog(Context context) {
		super(context);
	}

	@Override
	public void init() {
		setContentView(R.layout.dialog_file_name);
		setTitle(R.string.fileExportTitle);
		name = findViewById(R.id.fileNameText);
		findViewById(R.id.fileNameOk).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String n = name.getText().toString().trim();
				if (n.length() == 0) {
					name.setError(getContext().getString(R.string.fileNameEmpty));
					return;
				}
				dismiss();
				// An empty drawing gets an alert instead of a file.
				if (State.current.drawing.isEmpty()) {
					SimpleAlertDialog.showDialog(R.string.fileExportEmpty);
					return;
				}
				// Adds .png unless the name already ends with it in any letter case, so map
				// becomes map.png and Map.PNG is kept as typed.
				final File file = new File(Config.fileSaveCurrentFolder, n.toLowerCase().endsWith(".png") ? n : n + ".png");
				// Wrapped in a Runnable so the same work can run either at once or after the
				// overwrite dialog confirms.
				Runnable render = new Runnable() {
					public void run() {
						SimpleAlertDialog.showDialog(render(file) ? R.string.fileExportOk : R.string.fileExportError);
					}
				};
				if (file.exists()) {
					BaseDialogs.standardOverwriteDialog(getContext(), render).show();
				} else {
					render.run();
				}
			}
		});
		closeOn(R.id.fileNameCancel);
	}

	@Override
	public void preShowInit() {
		// Proposes the current file's name without its extension, so /x/plan.svg gives plan and
		// a.b.svg gives a.b. A name whose only dot comes first, like .svg, is kept whole because
		// indexOf must be above 0.
		String n = Config.currentFileName == null ? "drawing" : new File(Config.currentFileName).getName();
		name.setText(n.indexOf('.') > 0 ? n.substring(0, n.lastIndexOf('.')) : n);
		// Clears an error left over from an earlier showing.
		name.setError(null);
	}

	static boolean render(File file) {
		try {
			GroupFigure drawing = State.current.drawing;
			// Bounds are recomputed before they are copied. The copy lets inset widen the box
			// without altering the drawing's own RectF.
			drawing.calculateBounds();
			RectF b = new RectF(drawing.getBounds());
			// The margin is 2 units plus 5% of the longer side. A 1000 by 400 box gets 52 on every
			// side and becomes 1104 by 504.
			float margin = 2 + 0.05f * Math.max(b.width(), b.height());
			b.inset(-margin, -margin);
			// For 1104 by 504, 2048/1104 is above 1, so k is 1 and the bitmap is 1104 by 504. A
			// 4000-wide box gives k = 0.512.
			float k = Math.min(1, MAX_SIDE / Math.max(b.width(), b.height()));
			// Math.max(1, ...) keeps each side at least one pixel when a zero-size bound rounds to
			// 0.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(b.width() * k)), Math.max(1, Math.round(b.height() * k)), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			Matrix m = new Matrix();
			// Translate comes first, then postScale. The box's top-left then maps to 0,0 and the
			// whole drawing is shrunk by k afterwards.
			m.setTranslate(-b.left, -b.top);
			m.postScale(k, k);
			drawing.draw(canvas, m);
			FileOutputStream fos = new FileOutputStream(file);
			try {
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} finally {
				fos.close();
				bitmap.recycle();
			}
		} catch (Exception e) {
			android.util.Log.e("FileExportDialog", "unable to render [" + file + "]", e);
			return false;
		}
	}
}
