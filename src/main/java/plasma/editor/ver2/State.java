package plasma.editor.ver2;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.dialogs.SimpleAlertDialog;
import plasma.editor.ver2.menus.MenuActions;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.GroupFigure;
import plasma.graphics.vectors.ImageFigure;
import plasma.graphics.vectors.svg.SVGReader;
import plasma.graphics.vectors.svg.SVGWriter;
import plasma.vector.editor.app.common.R;
import plasma.vector.editor.app.common.VectorEditorActivity;

/**
 * The editor's state: the drawing, the selection, the mode and the view matrix.
 */
public class State {
	public interface SelectionProvider {
		GroupFigure getSelection();
	}

	public static State current = new State();
	public static VectorEditorActivity context;

	public Modes currentMode = Modes.BASE;
	public Modes previousMode = Modes.BASE;
	public float scale = 1;
	/**
	 * Maps drawing coordinates to the screen.
	 */
	public final Matrix matrix_transform = new Matrix();
	public SVGReader svgReader;
	public SVGWriter svgWriter;
	public final GroupFigure drawing = new GroupFigure();
	public final GroupFigure selection = new GroupFigure();
	public SelectionProvider baseSelectionProvider = new SelectionProvider() {
		public GroupFigure getSelection() {
			return selection;
		}
	};
	public SelectionProvider activeSelectionProvider = baseSelectionProvider;

	/**
	 * Runs on each resume.
	 */
	public static void init(VectorEditorActivity activity) {
		context = activity;
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		GraphicsConfig.scaleFactor = dm.density;

		Message.addEventListener("post_runnable", new Message.EventListener() {
			public void event(Object... args) {
				new Handler(Looper.getMainLooper()).post((Runnable) args[0]);
			}
		});
		Message.addEventListener("new_file", new Message.EventListener() {
			public void event(Object... args) {
				current.drawing.clear();
				current.selection.clear();
				Config.currentFileName = null;
			}
		});
		Message.addEventListener("import_svg", new Message.EventListener() {
			public void event(Object... args) {
				Uri uri = (Uri) args[0];
				boolean ok = false;
				try {
					ok = current.loadUnnamed(context.getContentResolver().openInputStream(uri),
							String.valueOf(uri.getPath()).endsWith(".svgz") ? "shared.svgz" : "shared.svg");
				} catch (Exception e) {
					if (Config.fileLog) {
						FileLog.d("unable to import [" + uri + "]", e);
					}
				}
				if (!ok) {
					SimpleAlertDialog.showDialog(R.string.fileSimplectorLoadError);
				}
			}
		});
		Message.addEventListener("import_image", new Message.EventListener() {
			public void event(Object... args) {
				ImageFigure img = null;
				try {
					InputStream is = context.getContentResolver().openInputStream((Uri) args[0]);
					try {
						img = MenuActions.InsertImageAction.readImageAndInsert(is, null);
					} finally {
						is.close();
					}
				} catch (Exception e) {
					// an undecodable image fails inside readImageAndInsert, before anything is added
					if (Config.fileLog) {
						FileLog.d("unable to import [" + args[0] + "]", e);
					}
				}
				if (img == null || img.bitmap == null) {
					SimpleAlertDialog.showDialog(R.string.fileLoadError);
				}
				Message.sync("imagecache_invalidated");
			}
		});
	}

	/**
	 * Loads a drawing that is no file of the user's (shared, or an example) through a cache file,
	 * since the reader takes a path. It becomes an unnamed drawing, shown in the base mode: saving
	 * it asks for a name.
	 */
	public boolean loadUnnamed(InputStream is, String cacheName) throws IOException {
		File tmp = new File(context.getCacheDir(), cacheName);
		OutputStream os = new FileOutputStream(tmp);
		try {
			byte[] buff = new byte[8192];
			for (int n; (n = is.read(buff)) > 0;) {
				os.write(buff, 0, n);
			}
		} finally {
			is.close();
			os.close();
		}
		if (!svgReader.load(context, tmp.getAbsolutePath())) {
			return false;
		}
		Config.currentFileName = null;
		Message.sync("mode_changed", Modes.BASE);
		showViewPortCenter();
		Message.sync("imagecache_invalidated");
		return true;
	}

	public void refreshCurrentMatrix() {
		float[] v = new float[9];
		matrix_transform.getValues(v);
		scale = (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
	}

	private float[] screenCenterInDrawing() {
		Matrix inverse = new Matrix();
		matrix_transform.invert(inverse);
		float[] p = new float[] {GraphicsConfig.screenWidth / 2f, GraphicsConfig.screenHeight / 2f};
		inverse.mapPoints(p);
		return p;
	}

	/**
	 * Moves the view so that the drawing's centre is at the editor view's centre.
	 */
	public void showViewPortCenter() {
		if (!drawing.isEmpty()) {
			drawing.calculateBounds();
			float[] c = new float[] {drawing.getBounds().centerX(), drawing.getBounds().centerY()};
			matrix_transform.mapPoints(c);
			matrix_transform.postTranslate(GraphicsConfig.screenWidth / 2f - c[0], GraphicsConfig.screenHeight / 2f - c[1]);
		}
	}

	/**
	 * BACK outside the base mode returns to it and is consumed; other keys are not.
	 */
	public boolean processKey(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && currentMode != Modes.BASE) {
			Message.sync("mode_changed", Modes.BASE);
			return true;
		}
		return false;
	}

	/**
	 * The shift, in drawing coordinates, that moves the figure's centre to the editor view's
	 * centre.
	 */
	public float[] calculatePositionShiftToPlaceFigureToCenter(AbstractFigure f) {
		float[] c = screenCenterInDrawing();
		f.calculateBounds();
		RectF b = f.getBounds();
		return new float[] {c[0] - b.centerX(), c[1] - b.centerY()};
	}

	public void addNewFigure(AbstractFigure f) {
		drawing.addFigure(f);
		selection.clear();
		selection.addFigure(f);
		Message.sync("mode_changed", Modes.EDIT_SCALE);
	}

	/**
	 * Writes the drawing; on success runs onSaved (when given) and says so.
	 */
	public void proceedWithSave(String file, Runnable onSaved) {
		if (svgWriter.write(file)) {
			if (onSaved != null) {
				onSaved.run();
			}
			SimpleAlertDialog.showDialog(R.string.fileSaveOk);
		} else {
			SimpleAlertDialog.showDialog(R.string.fileSaveError);
		}
	}

	public void shareFile(String path, String mime) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mime == null ? "image/svg+xml" : mime);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		context.startActivity(Intent.createChooser(intent, null));
	}

	public void shareFiles(List<String> paths, String mime) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String p : paths) {
			uris.add(Uri.fromFile(new File(p)));
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType(mime);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		context.startActivity(Intent.createChooser(intent, null));
	}
}
