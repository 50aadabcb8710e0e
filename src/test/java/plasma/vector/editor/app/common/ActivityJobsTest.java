/*
 * Drives the editor activity through Robolectric: shared images, text and SVG files, instructions
 * sent through Message, the billing stub behind the donate dialog, storage permission requests,
 * the back key, the about dialog and the file log. The helpers at the end create files in the app
 * cache, run the main looper for set spans of simulated time and poll conditions that depend on
 * background work.
 */
package plasma.vector.editor.app.common;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import plasma.editor.ver2.Modes;
import plasma.editor.ver2.NoSelectionException;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.dialogs.DonateDialog;
import plasma.editor.ver2.dialogs.HelpDialog;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.ImageFigure;
import plasma.graphics.vectors.TextFigure;
import plasma.graphics.vectors.svg.SVGWriter;
import plasma.vector.editor.stubs.UnpaidBillingService;

public class ActivityJobsTest extends EditorTestBase {
	static final String DISK = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	@Test
	public void sharedImageWaitsForTheViewAndIsInsertedOnceTextIsRefused() throws Exception {
		File png = file("a.png");
		FileOutputStream os = new FileOutputStream(png);
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		// Starts the activity with a share of a 40 by 20 PNG written into the cache.
		start(share(png, "image/png"));
		// the view's start sets BASE: EDIT_SCALE shows the image came after it
		assertEquals(Modes.EDIT_SCALE, State.current.currentMode);
		assertTrue(State.current.drawing.getFigures().get(0) instanceof ImageFigure);
		// Pausing and resuming does not import the shared image a second time.
		controller.pause().resume();
		// A text share is refused with a toast and adds nothing, so the drawing still holds one
		// figure.
		controller.newIntent(share(file("a.txt"), "text/plain")).pause().resume();
		assertEquals(1, State.current.drawing.getFigures().size());
		assertEquals(str(R.string.shareImportUnrecognized), ShadowToast.getTextOfLatestToast());
	}

	/** Needs the SVG writer and reader (their own issue). */
	@Test
	public void sharedSvgTheEditorWroteIsLoaded() throws Exception {
		start();
		TextFigure t = new TextFigure();
		t.setText("shared");
		State.current.drawing.addFigure(t);
		File svg = file("b.svg");
		// write returns true only when writeAndGetRefs gives a list, that is, when the file was
		// written.
		assertTrue(State.current.svgWriter.write(svg.getPath()));
		Message.sync("new_file");
		controller.newIntent(share(svg, "image/svg+xml")).pause().resume();
		// The text written into b.svg comes back as the first figure after the share.
		assertEquals("shared", ((TextFigure) State.current.drawing.getFigures().get(0)).getText());
	}

	@Test
	public void activityInstructions() throws Exception {
		start();
		File conf = new File(activity.getFilesDir(), "config.properties");
		conf.delete();
		// save_config has to recreate config.properties in the files folder.
		send("save_config");
		assertTrue(conf.exists());
		send("external", "http://example.org/");
		assertEquals("http://example.org/", next().getDataString());
		// checkActivities(true) makes starting an activity nobody handles fail, which the activity
		// reports with error_open_browser.
		shadowOf(activity.getApplication()).checkActivities(true);
		send("external", "http://example.org/");
		assertEquals(str(R.string.error_open_browser), message());
		shadowOf(activity.getApplication()).checkActivities(false);
		// A missing attachment file gives a mail with the default recipient and subject and no
		// stream.
		send("mail", null, null, null, "/no/such/file");
		Intent mail = next();
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(Config.longAppName, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
		send("mail", "a@b.c", "s", "t", conf.getPath());
		// An existing file is attached as a file Uri.
		assertEquals(Uri.fromFile(conf), next().getParcelableExtra(Intent.EXTRA_STREAM));
		send("error", new IllegalStateException("boom"));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The error dialog's positive button sends a report whose text holds the exception
		// message.
		assertTrue(next().getStringExtra(Intent.EXTRA_TEXT).contains("boom"));
		Message.sync("mode_changed", Modes.EDIT_SCALE);
		// A NoSelectionException only returns to BASE: no new dialog opens, so the latest is still
		// the earlier one.
		send("error", new NoSelectionException());
		assertEquals(Modes.BASE, State.current.currentMode);
		assertSame(error, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(activity.showDialog(1, null));
	}

	@Test
	public void donateListsTheItemsAndThePurchaseIsUnpaid() throws Exception {
		start();
		final List<String> calls = new Vector<String>();
		// Binding to the billing intent reaches the UnpaidBillingService stub, which records each
		// SKU asked for and each consume.
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "BillingService"), new UnpaidBillingService() {
					public Bundle getBuyIntent(int v, String p, String sku, String t, String d) {
						calls.add(sku);
						return super.getBuyIntent(v, p, sku, t, d);
					}

					public int consumePurchase(int v, String p, String token) {
						calls.add("consumed");
						return super.consumePurchase(v, p, token);
					}
				});
		DonateDialog.showDialog();
		idle();
		final LinearLayout list = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.donateList);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list fills in the background, so the test polls for its 7 rows.
				return list.getChildCount() == 7;
			}
		});
		list.getChildAt(2).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !calls.isEmpty();
			}
		});
		// A short real wait and a looper run let any reply to the purchase reach the UI before the
		// checks.
		Thread.sleep(100);
		idle();
		// The third row asks for donate_003; nothing is consumed and no toast appears.
		assertEquals("[donate_003]", calls.toString());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storagePermission() {
		start();
		final int[] runs = {0};
		Runnable action = new Runnable() {
			public void run() {
				runs[0]++;
			}
		};
		// With the permission held, the action runs at once.
		activity.checkPermissionsAndExecute(R.string.permissionsExplainDisk, action);
		assertEquals(1, runs[0]);
		shadowOf(activity.getApplication()).denyPermissions(DISK);
		// After denial each call asks again, and only the granted answer runs the action, so the
		// count goes from 1 to 2.
		for (int[] result : new int[][] {{PERMISSION_GRANTED}, {PERMISSION_DENIED}}) {
			activity.checkPermissionsAndExecute(R.string.permissionsExplainDisk, action);
			answer(result);
		}
		assertEquals(2, runs[0]);
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(DISK, true);
		activity.checkPermissionsAndExecute(R.string.permissionsExplainDisk, action);
		AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.permissionsExplainDisk), message());
		rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The rationale's positive button asks for the permission without opening another dialog.
		assertSame(rationale, ShadowAlertDialog.getLatestAlertDialog());
		answer(new int[] {PERMISSION_GRANTED});
		assertEquals(3, runs[0]);
	}

	@Test
	public void backKeyGoesHomeOrExitsSaving() throws Exception {
		start();
		ControlsConfig.backButtonAction = 1;
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// backButtonAction 1 starts the home screen.
		assertTrue(next().hasCategory(Intent.CATEGORY_HOME));
		ControlsConfig.backButtonAction = 0;
		final List<String> written = new Vector<String>();
		// Records each path the exit save goes to, while still writing the file.
		State.current.svgWriter = new SVGWriter() {
			public boolean write(String path) {
				written.add(path);
				return super.write(path);
			}
		};
		State.current.matrix_transform.setTranslate(12, 34);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(str(R.string.exitConfirmation), message());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowProcess.wasKilled(Process.myPid());
			}
		});
		// The exit save goes to tmp.svg in the cache folder.
		assertEquals(new File(activity.getCacheDir(), "tmp.svg").getPath(), written.get(0));
		ControlsConfig.state_transform_matrix = null;
		Config.init(activity);
		// Index 5 of the saved 3x3 matrix is translate y, 34 from setTranslate(12, 34), read back
		// by Config.init after the field was cleared.
		assertEquals(34, ControlsConfig.state_transform_matrix[5], 0);
	}

	@Test
	public void aboutShowsOnFirstStartOfAVersionOnly() throws Exception {
		start();
		assertEquals(1, helpShown());
		assertNotNull(Config.appVersion);
		Config.save(activity);
		start();
		// A second start with the same saved version shows no further help dialog, so the count
		// stays 1.
		assertEquals(1, helpShown());
	}

	@Test
	public void fileLogWarnsAndWritesOnlyWhenOn() throws Exception {
		File log = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "log.txt");
		start(share(file("c.txt"), "text/plain"));
		// With fileLog off, nothing is written.
		assertFalse(log.exists());
		Config.fileLog = true;
		Config.save(activity);
		start(share(file("c.txt"), "text/plain"));
		// With it on, a warning shows at start, and lines from both the share handling and
		// FileLog.d reach log.txt.
		assertEquals(str(R.string.sys_settings_logFileName_warn), message());
		FileLog.d("a line given");
		FileLog.close();
		String text = new String(Files.readAllBytes(log.toPath()));
		assertTrue(text.contains("processSendIntent") && text.contains("a line given"));
	}

	private File file(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// An empty file is enough where only the share's type matters.
		f.createNewFile();
		return f;
	}

	private static Intent share(File f, String type) {
		return new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
	}

	/** Sends an instruction and runs what it posts, delayed ones included. */
	private static void send(Object... args) {
		Message.sync("instruction_to_processor_activity", args);
		shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
	}

	private Intent next() {
		shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
		// Runs the looper first, so activities started by posted work are recorded.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Answers as the framework does, which ends the pending request. */
	private void answer(int[] result) {
		PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
		// The request code and permission names come from the last request, so the result matches
		// it.
		shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", r.requestCode, 0,
				new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, r.requestedPermissions)
						.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, result));
	}

	private static String message() {
		idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static int helpShown() {
		int n = 0;
		for (Object d : ShadowDialog.getShownDialogs()) {
			// Counts every HelpDialog shown so far, across all starts in the same test.
			n += d instanceof HelpDialog ? 1 : 0;
		}
		return n;
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 200 rounds, each running 100 ms of looper time and sleeping 10 ms for background
		// threads; the final assert fails when the condition never holds.
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}
}
