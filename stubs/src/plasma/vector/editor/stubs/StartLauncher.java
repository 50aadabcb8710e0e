package plasma.vector.editor.stubs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import plasma.editor.ver2.State;
import plasma.vector.editor.app.common.EditorTestBase;
import plasma.vector.editor.app.common.VectorEditorActivity;
import plasma.vector.editor.app.ver2.NewVectorEditorActivity;

/**
 * The start: does the host's part under Robolectric. It binds the billing stand-in, grants storage
 * as a user would, starts the editor (sharing -Dfile=... to it when given), waits for the init and
 * writes a screenshot of the window to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {
	@Test
	public void start() throws Exception {
		EditorTestBase.prepareHost(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewVectorEditorActivity.class);
		String file = System.getProperty("file", "");
		if (!file.isEmpty()) {
			File f = new File(file).getAbsoluteFile();
			intent.setAction(Intent.ACTION_SEND);
			String ext = MimeTypeMap.getFileExtensionFromUrl(f.getName());
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			intent.setType(mime != null ? mime : "svg".equals(ext) ? "image/svg+xml" : "application/octet-stream");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
		}
		VectorEditorActivity activity = Robolectric.buildActivity(NewVectorEditorActivity.class, intent).setup().get();
		EditorTestBase.waitForInit(activity);
		Thread.sleep(500);
		EditorTestBase.waitForInit(activity);

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/start-screen.png").getAbsoluteFile();
		FileOutputStream fos = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		System.out.println("Screenshot: " + out + " mode: " + State.current.currentMode);
	}
}
