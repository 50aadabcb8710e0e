/*
 * preShowInit refills the list from the asset folder before a showing. A tap dismisses this dialog
 * and passes the name to load, which opens the asset and hands the stream to
 * State.current.loadUnnamed. On success the file dialog is dismissed through State.context; on
 * failure an alert is shown.
 */
package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import plasma.editor.ver2.State;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.common.R;

/**
 * Lists the example drawings in assets/examples and loads the one picked, as a new unnamed
 * drawing; the file dialog closes with it.
 */
public class FileLoadExampleDialog extends AbstractDialog {
	static final String FOLDER = "examples";
	private ArrayAdapter<String> adapter;

	public static void showDialog() {
		Message.sync("show_dialog", BaseDialogs.FILE_LOAD_EXAMPLE);
	}

	public FileLoadExampleDialog(Context context) {
		super(context);
	}

	@Override
	public void init() {
		setTitle(R.string.fileExamplesTitle);
		ListView list = new ListView(getContext());
		list.setId(android.R.id.list);
		adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				load(adapter.getItem(position));
			}
		});
		setContentView(list);
	}

	@Override
	public void preShowInit() {
		// Cleared first so names from an earlier showing are not listed twice.
		adapter.clear();
		try {
			for (String name : getContext().getAssets().list(FOLDER)) {
				adapter.add(name);
			}
		} catch (Exception e) {
			// If the folder cannot be listed, the list stays empty.
			android.util.Log.e("FileLoadExampleDialog", "no examples", e);
		}
	}

	private void load(String name) {
		boolean ok = false;
		try {
			// Every example is loaded under the same name, example.svg, whatever the asset is
			// called.
			ok = State.current.loadUnnamed(getContext().getAssets().open(FOLDER + "/" + name), "example.svg");
		} catch (Exception e) {
			android.util.Log.e("FileLoadExampleDialog", "unable to load " + name, e);
		}
		if (ok) {
			try {
				State.context.dismissDialog(BaseDialogs.FILE);
			} catch (IllegalArgumentException e) {
				// the file dialog was not open
			}
		} else {
			SimpleAlertDialog.showDialog(R.string.fileLoadError);
		}
	}
}
