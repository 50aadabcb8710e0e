/*
 * Tests for the file dialog's new, load, save-as, save, share, render, examples, about and import
 * buttons, for SVG writing and reading, and for the cache written on close. Most tests call
 * startIn, which points the save folder at a per-test temporary folder. button opens FileDialog
 * and clicks one of its buttons; pick, ok and alert drive the browse, name and result dialogs; and
 * waitFor keeps idling the looper while background jobs finish. describe flattens a figure tree
 * into one string so that a reloaded drawing can be compared with the one that was saved.
 */
package plasma.vector.editor.app.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.widget.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import plasma.editor.ver2.*;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.dialogs.*;
import plasma.editor.ver2.dialogs.files.FileBrowseDialog;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.*;
import plasma.graphics.vectors.svg.*;

/**
 * The file dialog's jobs through its buttons and the real dialogs, and the SVG format.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileJobsTest extends EditorTestBase {
	/**
	 * A new empty folder for each test, so folder listings and file counts start from nothing.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File dir;

	void startIn() throws Exception {
		start();
		dir = tmp.getRoot();
		// Makes the browse dialogs open in the temporary folder.
		Config.fileSaveCurrentFolder = dir.getPath();
	}

	static TextFigure text(String s) {
		TextFigure t = new TextFigure();
		t.setText(s);
		t.x = 10;
		t.y = 50;
		return t;
	}

	static ImageFigure image(int color) {
		ImageFigure img = new ImageFigure();
		// A 4x4 bitmap filled with one colour plus one different pixel at (1,2), so that describe
		// can check that both survive a save and load.
		img.bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		img.bitmap.eraseColor(color);
		img.bitmap.setPixel(1, 2, 0x8000ff00);
		img.rect.set(0, 0, 100, 100);
		return img;
	}

	/**
	 * Idles and sleeps until the condition holds, and fails with "timed out" after 10 s.
	 */
	static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(5);
		}
	}

	/**
	 * Returns the first showing dialog of that class, or null.
	 */
	static <T extends Dialog> T shown(Class<T> c) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (c.isInstance(d) && d.isShowing()) {
				return c.cast(d);
			}
		}
		return null;
	}

	/** Waits for the simple alert, closes it and gives its string id. */
	int alert() throws Exception {
		// Maps the message text back to one of four string ids, or 0 if none of them matches.
		waitFor(() -> shown(SimpleAlertDialog.class) != null);
		Dialog d = shown(SimpleAlertDialog.class);
		String s = ((TextView) d.findViewById(R.id.dialogMessageText)).getText().toString();
		d.dismiss();
		idle();
		for (int id : new int[] {R.string.fileSaveOk, R.string.fileLoadOk, R.string.fileExportOk, R.string.fileExportEmpty}) {
			if (activity.getString(id).equals(s)) {
				return id;
			}
		}
		return 0;
	}

	Dialog button(int id) {
		// Opens a fresh file dialog on each call and returns whatever dialog the clicked button
		// showed last.
		FileDialog.showDialog();
		idle();
		shown(FileDialog.class).findViewById(id).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	static void pick(Dialog d, String label) {
		ListView l = (ListView) d.findViewById(R.id.fileBrowseList);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (label.equals(l.getAdapter().getItem(i))) {
				l.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		fail(label + " not listed");
	}

	/**
	 * The name field picks the OK button: the export name dialog uses fileNameOk, and the browse
	 * dialog uses fileBrowseOk.
	 */
	static void ok(Dialog d, int nameId, String name) {
		((EditText) d.findViewById(nameId)).setText(name);
		d.findViewById(nameId == R.id.fileNameText ? R.id.fileNameOk : R.id.fileBrowseOk).performClick();
		idle();
	}

	static String describe(AbstractFigure f) {
		// Groups become "g[" followed by each child and ";" then "]". Images add their rect and
		// two pixels. Every other figure is cast to TextFigure and adds its text, position, size
		// and all stroke and gradient values.
		if (f instanceof GroupFigure) {
			String s = "g[";
			for (AbstractFigure c : ((GroupFigure) f).getFigures()) {
				s += describe(c) + ";";
			}
			return s + "]";
		}
		String s = f.getClass().getSimpleName() + f.getTransformation();
		if (f instanceof ImageFigure) {
			ImageFigure i = (ImageFigure) f;
			return s + i.rect + i.bitmap.getPixel(1, 2) + i.bitmap.getPixel(0, 0);
		}
		TextFigure t = (TextFigure) f;
		return s + t.getText() + t.x + t.y + t.getFontSizeInPx() + f.getFillColor() + f.getColor() + f.getStrokeWidthPx() + f.getStrokeWidth()
				+ f.getStrokeCap() + f.getStrokeJoin() + f.getStrokeMiter() + grad(f.getFillGradient()) + grad(f.getStrokeGradient());
	}

	static String grad(Gradient g) {
		return g == null ? "-" : g.toStringRepresentation();
	}

	@Test
	public void svgRoundTripOfEveryFeatureAndRefusals() throws Exception {
		// No activity is started here; the writer and reader work directly on State.current's
		// drawing.
		File svg = tmp.newFile("rt.svg");
		dir = tmp.getRoot();
		TextFigure a = text("Hello <&> \"all\"");
		a.setFillColor(0x80123456);
		a.setColor(0xffabcdef);
		a.setStrokeWidth(new NumberWithDimension(3, Dimensions.px));
		a.setStrokeWidthPx(3);
		a.setStrokeCap(Paint.Cap.ROUND);
		a.setStrokeJoin(Paint.Join.BEVEL);
		a.setStrokeMiter(2.5f);
		// A rotation and a fractional move make the transformation matrix part of the round trip.
		a.rotate(30, 5, 5);
		a.move(7.25f, -3);
		TextFigure b = text("grad");
		Gradient lin = new Gradient();
		lin.pointEnd.set(40, 20);
		lin.mode = Shader.TileMode.REPEAT;
		// Three stops, one of them semi-transparent, along with repeat mode test more than a
		// default two-colour gradient.
		lin.initStopPoints(new float[] {0, 0.3f, 1}, new int[] {0xff0000ff, 0x40ff0000, 0xff00ff00});
		Gradient rad = new Gradient();
		rad.type = Gradient.RADIAL;
		rad.mode = Shader.TileMode.MIRROR;
		rad.pointStart.set(0.5f, 0.5f);
		rad.pointEnd.set(1, 0.5f);
		// The radial stroke gradient uses relative points, so that flag has to survive as well.
		rad.relativePoints = true;
		b.setStrokeWidthPx(1.5f);
		b.setFillGradient(lin);
		b.setStrokeGradient(rad);
		GroupFigure g = new GroupFigure();
		g.addFigure(image(0xffff0000));
		g.addFigure(text("in group"));
		g.scale(2, 0.5f);
		GroupFigure d = State.current.drawing;
		d.addFigure(a);
		d.addFigure(b);
		d.addFigure(g);
		String before = describe(d);
		// The image bitmap goes to a separate file in the same folder, and its path is the one
		// reference returned.
		List<String> refs = new SVGWriter().writeAndGetRefs(svg.getPath());
		assertEquals(1, refs.size());
		assertTrue(refs.get(0).startsWith(dir.getPath()) && new File(refs.get(0)).exists());
		d.clear();
		// After clearing, loading must rebuild the drawing so that describe gives exactly the same
		// string.
		assertTrue(new SVGReader().load(null, svg.getPath()));
		assertEquals(before, describe(d));

		// What the writer never writes, or a broken file, is refused and the drawing stays.
		for (String foreign : new String[] {"<svg xmlns='http://www.w3.org/2000/svg'><path d='M0 0L9 9'/></svg>",
				"<svg xmlns='http://www.w3.org/2000/svg'><text x='1' y='2'", "<html/>",
				"<svg xmlns='http://www.w3.org/2000/svg' xmlns:xlink='http://www.w3.org/1999/xlink'><image x='0' y='0' width='1' height='1' xlink:href='no.png'/></svg>"}) {
			Files.writeString(svg.toPath(), foreign);
			assertFalse(foreign, new SVGReader().load(null, svg.getPath()));
			assertEquals(before, describe(d));
		}
		// A path under a regular file cannot be written, so the writer returns null.
		assertNull(new SVGWriter().writeAndGetRefs(new File(svg, "x.svg").getPath()));
	}

	@Test
	public void newAsksThenEmptiesTheDrawing() throws Exception {
		startIn();
		State.current.drawing.addFigure(text("a"));
		Config.currentFileName = "/x/a.svg";
		button(R.id.fileNew);
		// Cancelling keeps the figures and the current file name.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, State.current.drawing.getFigures().size());
		assertEquals("/x/a.svg", Config.currentFileName);
		// The file dialog is still open after cancelling, so New can be pressed again and
		// confirmed, which empties the drawing and forgets the file name.
		shown(FileDialog.class).findViewById(R.id.fileNew).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(State.current.drawing.isEmpty());
		assertNull(Config.currentFileName);
	}

	@Test
	public void loadPicksASavedFileOrRefusesAForeignOne() throws Exception {
		startIn();
		State.current.drawing.addFigure(text("saved"));
		File sub = new File(dir, "sub");
		sub.mkdir();
		// Saves as svgz into a subfolder that contains a foreign svg next to it.
		assertTrue(State.current.svgWriter.write(sub + "/a.svgz"));
		Files.writeString(new File(sub, "f.svg").toPath(), "<svg xmlns='http://www.w3.org/2000/svg'><path d='M0 0'/></svg>");
		State.current.drawing.clear();
		State.current.drawing.addFigure(text("old"));
		// Starting from EDIT_SCALE lets the test see that a load switches back to BASE.
		Message.sync("mode_changed", Modes.EDIT_SCALE);
		Dialog b = button(R.id.fileLoadExternal);
		// The browse list shows folders with a trailing slash.
		pick(b, "sub/");
		pick(b, "a.svgz");
		assertEquals(R.string.fileLoadOk, alert());
		assertTrue(describe(State.current.drawing).startsWith("g[TextFigure" + new Matrix() + "saved"));
		assertEquals(Modes.BASE, State.current.currentMode);
		assertEquals(sub + "/a.svgz", Config.currentFileName);
		// A load also moves the save folder to the loaded file's folder.
		assertEquals(sub.getPath(), Config.fileSaveCurrentFolder);
		String loaded = describe(State.current.drawing);
		// The foreign file raises an error alert and leaves the drawing as it was after the
		// earlier load.
		pick(button(R.id.fileLoadExternal), "f.svg");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.fileSimplectorLoadError), shadowOf(error).getMessage().toString());
		assertEquals(loaded, describe(State.current.drawing));
		error.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The neutral button starts a market details view for the pro package once the looper has
		// run 300 ms.
		ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(Uri.parse("market://details?id=plasma.vector.editor.app.pro"), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void saveAsNamesAndAsksBeforeOverwriting() throws Exception {
		startIn();
		State.current.drawing.addFigure(text("s"));
		Dialog b = button(R.id.fileSaveExternal);
		// The OK button must be at least 48 px tall.
		assertTrue(b.findViewById(R.id.fileBrowseOk).getHeight() >= 48);
		ok(b, R.id.fileBrowseName, "pic");
		assertEquals(R.string.fileSaveOk, alert());
		// With the default format, ".svg" is added to the typed name.
		assertEquals(dir + "/pic.svg", Config.currentFileName);
		b = button(R.id.fileSaveExternal);
		((RadioButton) b.findViewById(R.id.fileBrowseSvgz)).setChecked(true);
		ok(b, R.id.fileBrowseName, "zz");
		assertEquals(R.string.fileSaveOk, alert());
		File zz = new File(dir, "zz.svgz");
		assertEquals(0x1f, Files.readAllBytes(zz.toPath())[0]);
		// Resets the modification time so that a later overwrite can be detected.
		zz.setLastModified(0);
		b = button(R.id.fileSaveExternal);
		// Picking an existing file and pressing OK asks first; the positive button confirms the
		// overwrite.
		pick(b, "zz.svgz");
		b.findViewById(R.id.fileBrowseOk).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(R.string.fileSaveOk, alert());
		assertTrue(zz.lastModified() > 0);
		// A blank name keeps the browse dialog open and writes nothing, so the folder still holds
		// only pic.svg and zz.svgz.
		ok(button(R.id.fileSaveExternal), R.id.fileBrowseName, " ");
		assertTrue(shown(FileBrowseDialog.class).isShowing());
		assertEquals(2, dir.list().length);
	}

	@Test
	public void saveWritesTheCurrentFileOrGoesThroughSaveAs() throws Exception {
		startIn();
		Config.currentFileName = dir + "/cur.svg";
		// With a current file name, save writes that file directly.
		view().findViewById(R.id.mi_base_save).performClick();
		assertEquals(R.string.fileSaveOk, alert());
		assertTrue(new File(dir, "cur.svg").exists());
		Config.currentFileName = null;
		view().findViewById(R.id.mi_base_save).performClick();
		idle();
		// Without a file name, save goes through save-as and shows the name field.
		assertEquals(android.view.View.VISIBLE, shown(FileBrowseDialog.class).findViewById(R.id.fileBrowseName).getVisibility());
	}

	Intent share() throws Exception {
		button(R.id.fileShare);
		Intent[] started = new Intent[1];
		// Waits for either a started activity or a toast. The started intent wraps the real share
		// intent in EXTRA_INTENT, and null is returned when only a toast appeared.
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null || ShadowToast.getLatestToast() != null);
		return started[0] == null ? null : (Intent) started[0].getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void shareSendsTheSvgThenItsImages() throws Exception {
		startIn();
		State.current.drawing.addFigure(text("t"));
		Intent one = share();
		assertEquals(Intent.ACTION_SEND, one.getAction());
		// A drawing without images is shared as one SEND of drawing.svg.
		assertTrue(one.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/drawing.svg"));
		State.current.drawing.addFigure(image(Color.RED));
		Intent many = share();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, many.getAction());
		List<Uri> uris = many.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Once there is an image, SEND_MULTIPLE lists the svg first and then its PNG.
		assertTrue(uris.get(0).getPath().endsWith("/drawing.svg") && uris.get(1).getPath().endsWith(".png"));
		File svg = new File(activity.getExternalCacheDir(), "tmpDir/drawing.svg");
		// Putting a directory where the cache svg belongs makes the next write fail, which gives
		// no share and the share_error toast.
		assertTrue(svg.delete() && new File(svg, "x").mkdirs());
		assertNull(share());
		assertEquals(activity.getString(R.string.share_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void renderWritesAPngOfTheDrawing() throws Exception {
		startIn();
		State.current.drawing.addFigure(image(Color.RED));
		// Renders to out.png in the save folder.
		ok(button(R.id.fileRenderImage), R.id.fileNameText, "out");
		assertEquals(R.string.fileExportOk, alert());
		Bitmap png = BitmapFactory.decodeStream(new java.io.BufferedInputStream(new java.io.FileInputStream(new File(dir, "out.png"))));
		assertEquals(114, png.getWidth());
		// The PNG is wider than the 100 px image, with red at (57,20) and white at the corner
		// pixel (2,2).
		assertEquals(Color.RED, png.getPixel(57, 20));
		assertEquals(Color.WHITE, png.getPixel(2, 2));
		ok(button(R.id.fileRenderImage), R.id.fileNameText, "");
		// An empty name sets an error on the field and keeps the export dialog open.
		assertNotNull(((EditText) shown(FileExportDialog.class).findViewById(R.id.fileNameText)).getError());
		State.current.drawing.clear();
		ok(shown(FileExportDialog.class), R.id.fileNameText, "empty");
		// An empty drawing writes no file, so only out.png remains.
		assertEquals(R.string.fileExportEmpty, alert());
		assertEquals(1, dir.list().length);
	}

	@Test
	public void examplesAreListedAndLoad() throws Exception {
		startIn();
		ListView list = (ListView) button(R.id.fileLoadExample).findViewById(android.R.id.list);
		// The example list has two entries. Picking one loads it and closes the file dialog.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		idle();
		assertTrue(describe(State.current.drawing).contains("Hello!"));
		assertNull(shown(FileDialog.class));
		((ListView) button(R.id.fileLoadExample).findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		idle();
		State.current.drawing.calculateBounds();
		// The first example, once loaded, fits inside the editor view's width.
		assertTrue(State.current.drawing.getBounds().width() < view().getWidth());
	}

	@Test
	public void aboutShowsTheAboutPage() throws Exception {
		startIn();
		Dialog help = button(R.id.fileAbout);
		// The help dialog loads the bundled about page, which needs both version element ids.
		assertEquals("file:///android_asset/about.html", shadowOf((android.webkit.WebView) help.findViewById(R.id.helpWeb)).getLastLoadedUrl());
		String page = new String(activity.getAssets().open("about.html").readAllBytes());
		assertTrue(page.contains("id=\"baseVersion\"") && page.contains("id=\"proVersion\""));
		// The donate button must be at least 48 px tall.
		assertTrue(help.findViewById(R.id.helpDonate).getHeight() >= 48);
	}

	@Test
	public void importIsClosedInThisBuild() throws Exception {
		startIn();
		FileDialog.showDialog();
		idle();
		// The import button is shown but disabled.
		assertFalse(shown(FileDialog.class).findViewById(R.id.fileImport).isEnabled());
	}

	@Test
	public void closingWritesTheCacheAndTheNextStartShowsIt() throws Exception {
		startIn();
		State.current.drawing.addFigure(text("kept"));
		String before = describe(State.current.drawing);
		// Destroying the activity writes the cache, possibly from another thread, so the test
		// waits for config.properties to appear.
		controller.pause().stop().destroy();
		waitFor(() -> new File(activity.getFilesDir(), "config.properties").exists());
		State.current = new State();
		start();
		// A fresh State and a new start must show the same drawing as before closing.
		assertEquals(before, describe(State.current.drawing));
	}
}
