/*
 * showDialog stores the page in a static field before sending the show event, and preShowInit
 * loads that page from the app's assets into the WebView. The page must therefore be set before
 * each showing. The Donate button opens DonateDialog.
 */
package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import plasma.graphics.utils.Message;
import plasma.vector.editor.app.common.R;

/**
 * Shows a page of the assets (with an optional #anchor) in a WebView, with a Donate button.
 */
public class HelpDialog extends AbstractDialog {
	private static String page;
	private WebView web;

	public static void showDialog(String page) {
		HelpDialog.page = page;
		Message.sync("show_dialog", BaseDialogs.HELP);
	}

	public HelpDialog(Context context) {
		super(context);
	}

	@Override
	public void init() {
		setContentView(R.layout.dialog_help);
		setTitle(R.string.fileAbout);
		web = findViewById(R.id.helpWeb);
		findViewById(R.id.helpDonate).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DonateDialog.showDialog();
			}
		});
		closeOn(R.id.helpClose);
	}

	@Override
	public void preShowInit() {
		// The page is appended to the asset root, so help.html#tools loads help.html and jumps to
		// the tools anchor.
		web.loadUrl("file:///android_asset/" + page);
	}
}
