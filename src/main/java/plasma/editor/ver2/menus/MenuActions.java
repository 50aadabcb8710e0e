/*
 * Collects click actions that insert text and images and that save and share the drawing. Each
 * action is a SafeOnClickListener. The insert actions take an optional TargetAreaProvider that
 * fills a rectangle with the placement area; without one, the new figure is sized from the screen
 * and centred. The disk actions run behind a storage-permission check, set FileBrowseDialog's
 * static fields before showing it and read the user's choice back in its callback.
 */
package plasma.editor.ver2.menus;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.dialogs.BaseDialogs;
import plasma.editor.ver2.dialogs.SimpleAlertDialog;
import plasma.editor.ver2.dialogs.SimpleProgressDialog;
import plasma.editor.ver2.dialogs.TextPropsDialog;
import plasma.editor.ver2.dialogs.files.FileBrowseDialog;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.ImageFigure;
import plasma.graphics.vectors.TextFigure;
import plasma.vector.editor.app.common.R;

public class MenuActions {
	public interface TargetAreaProvider {
		/**
		 * Writes the area into the caller's rectangle instead of returning a new one.
		 */
		void setAreaTo(RectF rect);
	}
	
	public static class InsertTextAction extends SafeOnClickListener {
		private TargetAreaProvider areaProvider;

		public InsertTextAction(TargetAreaProvider areaProvider) {
			this.areaProvider = areaProvider;
		}

		@Override
		public void realOnClick(View view) {
			final TextFigure tf = new TextFigure();
			final boolean forceCenter;
			// With an area, the text baseline sits at the area's bottom-left and the font size
			// equals the area height; for example, top 100 and bottom 140 give y = 140 and a font
			// of 40 px.
			if (areaProvider != null) {
				forceCenter = false;
				RectF tmp = new RectF();
				areaProvider.setAreaTo(tmp);
				tf.x = tmp.left;
				tf.y = tmp.bottom;
				tf.setFontSizeInPx(tmp.height());
			} else {
				forceCenter = true;
				// Without an area, 32 is scaled by scaleFactor and divided by the zoom;
				// scaleFactor 2 and scale 4 give round(16) = 16 px.
				tf.setFontSizeInPx(Math.round(32.0f * GraphicsConfig.scaleFactor / State.current.scale));
			}
			TextPropsDialog.showDialog(tf, new Runnable() {
				public void run() {
					// The figure is added only when the dialog reports a change, but the view is
					// invalidated either way.
					if (TextPropsDialog.changed) {
						if (forceCenter) {
							// Centring runs after the dialog has edited the text, so it uses the
							// figure's final size.
							float[] shift = State.current.calculatePositionShiftToPlaceFigureToCenter(tf);
							tf.move(shift[0], shift[1]);
						}
						Message.sync("save_state");
						State.current.addNewFigure(tf);
					}
					Message.sync("view_invalidated");
					Message.sync("imagecache_invalidated");
				}
			});
		}
	}
	
	public static class InsertImageAction extends SafeOnClickListener {
		private TargetAreaProvider areaProvider;

		public InsertImageAction(TargetAreaProvider areaProvider) {
			this.areaProvider = areaProvider;
		}

		public void realOnClick(View view) {
			final RectF areaTmp;
			// The area is read at click time, before the permission prompt, and captured for the
			// later callbacks.
			if (areaProvider != null) {
				areaTmp = new RectF();
				areaProvider.setAreaTo(areaTmp);
			} else {
				areaTmp = null;
			}
			State.context.checkPermissionsAndExecute(R.string.permissionsExplainDisk, new Runnable() {
				@Override
				public void run() {
					FileBrowseDialog.titleResId = R.string.imgLoadTitle;
					FileBrowseDialog.readonly = true;
					FileBrowseDialog.filterType = FileBrowseDialog.SHOW_RASTER_FILES;
					FileBrowseDialog.currentFolder = new File(Config.fileSaveCurrentFolder);
					FileBrowseDialog.showDialog(new Runnable() {

						@Override
						public void run() {
							if (FileBrowseDialog.chosen) {
								ImageFigure img = null;
								String file = null;
								FileInputStream fis = null;
								try {
									file = FileBrowseDialog.currentFolder.getAbsolutePath() + "/" +
											FileBrowseDialog.chosenFileNameString;
									fis = new FileInputStream(file);
									img = readImageAndInsert(fis, areaTmp);
								} catch (Exception e) {
									if (Config.fileLog) {
										FileLog.d("error reading [" + file + "]", e);
									}
								} finally {
									if (fis != null) {
										try {
											fis.close();
										} catch (IOException e) {
										}
									}
								}
								// The alert covers both a failed read and a file that decoded to
								// no bitmap.
								if (img == null || img.bitmap == null) {
									SimpleAlertDialog.showDialog(R.string.fileLoadError);
								}
							}
							Message.sync("view_invalidated");
							Message.sync("imagecache_invalidated");
						}
						
					});
				}
			});
		}

		/**
		 * Decodes the stream and adds the figure to the drawing; when decoding yields no bitmap,
		 * the figure is returned without being added.
		 */
		public static ImageFigure readImageAndInsert(InputStream fis, RectF area)
				throws IOException {
			ImageFigure img= new ImageFigure();
			img.bitmap = BitmapFactory.decodeStream(fis);
			if (img.bitmap == null) {
				// Not an image: nothing is inserted, and the caller reports it.
				return img;
			}
			if (area != null) {
				img.rect = area;
			} else {
				// scale the image down to fit into 3/4 of the visible screen area
				float scrX = GraphicsConfig.screenWidth * 0.75f / State.current.scale;
				float scrY = GraphicsConfig.screenHeight * 0.75f / State.current.scale;
				float imgX = img.bitmap.getWidth();
				float imgY = img.bitmap.getHeight();
				if (imgX > scrX || imgY > scrY) {
					// Dividing both sides by the larger ratio keeps the aspect ratio; with a
					// 750x600 limit, a 1500x600 image gives k = 1 and k2 = 2, so it becomes
					// 750x300. Images within both limits keep their size.
					float k = imgY / scrY;
					float k2 = imgX / scrX;
					if (k2 > k) {
						k = k2;
					}
					imgX /= k;
					imgY /= k;
				}
				// The rectangle starts at the origin and is then moved so the figure is centred.
				img.rect.set(0, 0, imgX, imgY);
				float[] shift = State.current.calculatePositionShiftToPlaceFigureToCenter(img);
				img.move(shift[0], shift[1]);
			}
			Message.sync("save_state");
			State.current.addNewFigure(img);
			return img;
		}
		
	}
	
	public static class SaveFileAction extends SafeOnClickListener {
		/**
		 * Reused with no parent dialog when the drawing has no file name yet.
		 */
		private SaveFileAsAction saveAs = new SaveFileAsAction(null);
		
		public void realOnClick(final View view) {
			State.context.checkPermissionsAndExecute(R.string.permissionsExplainDisk, new Runnable() {
				@Override
				public void run() {
					if (Config.currentFileName == null) {
						saveAs.realOnClick(view);
					} else {
						// Saves to the known name with no completion callback, so Config keeps its
						// current file name and folder.
						State.current.proceedWithSave(Config.currentFileName, null);
					}
				}
			});
		}
		
	}

	public static class SaveFileAsAction extends SafeOnClickListener {
		private Dialog parent;
		
		public SaveFileAsAction(Dialog parent) {
			this.parent = parent;
		}
		
		/**
		 * After the save completes, the file name and folder are remembered for later saves, and
		 * the parent dialog is cancelled if one was given.
		 */
		private void proceedWithSave(final String file) {
			State.current.proceedWithSave(file, new Runnable() {
				@Override
				public void run() {
					Config.currentFileName = file;
					Config.fileSaveCurrentFolder = FileBrowseDialog.currentFolder.getAbsolutePath();
					if (parent != null) {
						parent.cancel();
					}
				}
			});
		}
		
		public void realOnClick(final View view) {
			State.context.checkPermissionsAndExecute(R.string.permissionsExplainDisk, new Runnable() {
				@Override
				public void run() {
					FileBrowseDialog.titleResId = R.string.fileSaveTitle;
					FileBrowseDialog.currentFolder = new File(Config.fileSaveCurrentFolder);
					FileBrowseDialog.readonly = false;
					FileBrowseDialog.filterType = FileBrowseDialog.SHOW_SVG_FILES;
					
					FileBrowseDialog.showDialog(new Runnable() {
						@Override
						public void run() {
							if (FileBrowseDialog.chosen) {
								// The extension is appended when it is missing, so "drawing"
								// becomes "drawing.svg"; the svgz branch applies only if the
								// dialog has changed filterType from SHOW_SVG_FILES.
								if (FileBrowseDialog.filterType == FileBrowseDialog.SHOW_SVGz_FILES && !FileBrowseDialog.chosenFileNameString.endsWith(".svgz")) {
									FileBrowseDialog.chosenFileNameString += ".svgz";
								} else if (FileBrowseDialog.filterType != FileBrowseDialog.SHOW_SVGz_FILES && !FileBrowseDialog.chosenFileNameString.endsWith(".svg")) {
									FileBrowseDialog.chosenFileNameString += ".svg";
								}
								final String file = FileBrowseDialog.currentFolder.getAbsolutePath() + "/" + FileBrowseDialog.chosenFileNameString;
								File f = new File(file);
								// An existing file is overwritten only after the user confirms in
								// the overwrite dialog.
								if (f.exists()) {
									Dialog alert = BaseDialogs.standardOverwriteDialog(view.getContext(), new Runnable() {
										@Override
										public void run() {
											proceedWithSave(file);
										}
									});
									alert.show();
								} else {
									proceedWithSave(file);
								}
							}
						}
					});
				}
			});
		}
	}	
	
	public static class ShareFileAction extends SafeOnClickListener {
		static String TAG = "ShareFileAction";

		@Override
		public void realOnClick(final View view) {
			SimpleProgressDialog.showDialog(R.string.share_prepare_lbl);
			// The SVG is written on a worker thread; the progress dialog is shown before the
			// thread starts and closed once writing ends.
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					File cacheDir = State.context.getExternalCacheDir();
					final File tmpDir = new File(cacheDir.getAbsolutePath() + "/tmpDir");
					tmpDir.mkdir();
					
					// Files from earlier shares are deleted so they are not sent with the new
					// drawing.
					for (File f : tmpDir.listFiles()) {
						f.delete();
					}

					final File tmpFile = new File(tmpDir.getAbsolutePath() + "/drawing.svg");
					
					final String tmpSvgFile = tmpFile.getAbsolutePath();
					
					final List<String> refs = State.current.svgWriter.writeAndGetRefs(tmpSvgFile);
					
					SimpleProgressDialog.close();
					
					// The result is handed back through a "post_runnable" message, so the toast
					// and the share are not started from the worker thread.
					Message.sync("post_runnable", new Runnable() {
						@Override
						public void run() {
							if (refs != null) {
								if (refs.isEmpty()) {
									State.current.shareFile(tmpSvgFile, null);
								} else {
									refs.add(0, tmpSvgFile);
									State.current.shareFiles(refs, "image/*");
								}
							} else {
								Toast toast = Toast.makeText(view.getContext(), R.string.share_error, Toast.LENGTH_SHORT);
								toast.show();
							}
						}
					});
				}
				
			});
			t.start();
		}
	}
}
