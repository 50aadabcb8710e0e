/*
 * The caller sets the static fields, shows the dialog with a callback, and afterwards reads
 * chosen, chosenFileNameString, filterType and currentFolder. preShowInit resets the inputs from
 * those fields and calls refresh, which rebuilds entries and the adapter together so a list
 * position indexes both. A tap on a folder moves currentFolder and refreshes. A tap on a file in
 * readonly mode, or OK, ends in choose, which records the name and dismisses.
 */
package plasma.editor.ver2.dialogs.files;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import plasma.editor.ver2.dialogs.AbstractDialog;
import plasma.editor.ver2.dialogs.BaseDialogs;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.common.R;

/**
 * Browses folders and lists the files of filterType: SVG and SVGZ drawings, or raster images.
 * Readonly, a tapped file is the choice; otherwise a name is typed (a tapped file fills it in),
 * SVG or SVGZ is picked into filterType, and OK chooses. Set every static field before showing.
 */
public class FileBrowseDialog extends AbstractDialog {
	/**
	 * Values for filterType. SVG and SVGZ list the same extensions and differ only in which radio
	 * button is checked.
	 */
	public static final int SHOW_SVG_FILES = 0;
	public static final int SHOW_SVGz_FILES = 1;
	public static final int SHOW_RASTER_FILES = 2;
	/**
	 * Matched against lower-cased names, so .PNG matches too.
	 */
	private static final String[] RASTER = {".png", ".jpg", ".jpeg", ".gif", ".bmp", ".webp"};
	private static final String[] SVG = {".svg", ".svgz"};

	/**
	 * 0 leaves the title as it was.
	 */
	public static int titleResId;
	public static File currentFolder;
	public static boolean readonly;
	public static int filterType;
	/**
	 * Reset to false before each showing and set only by choose, so closing the dialog any other
	 * way leaves it false.
	 */
	public static boolean chosen;
	/**
	 * Only the name, without the folder; the folder is in currentFolder.
	 */
	public static String chosenFileNameString;

	private TextView path;
	private EditText name;
	private RadioGroup type;
	private View nameRow, ok;
	private ArrayAdapter<String> adapter;
	/**
	 * Parallel to the adapter, so list position i is entries.get(i), including the up entry at 0.
	 */
	private final List<File> entries = new ArrayList<File>();

	public static void showDialog(Runnable callback) {
		Message.sync("show_dialog", BaseDialogs.FILE_BROWSE, callback);
	}

	public FileBrowseDialog(Context context) {
		super(context);
	}

	@Override
	public void init() {
		setContentView(R.layout.dialog_file_browse);
		path = findViewById(R.id.fileBrowsePath);
		name = findViewById(R.id.fileBrowseName);
		type = findViewById(R.id.fileBrowseType);
		nameRow = findViewById(R.id.fileBrowseNameRow);
		ok = findViewById(R.id.fileBrowseOk);
		adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1);
		ListView list = findViewById(R.id.fileBrowseList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File f = entries.get(position);
				if (f.isDirectory()) {
					currentFolder = f;
					refresh();
				} else if (readonly) {
					choose(f.getName());
				} else {
					name.setText(f.getName());
					type.check(f.getName().endsWith(".svgz") ? R.id.fileBrowseSvgz : R.id.fileBrowseSvg);
				}
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String n = name.getText().toString().trim();
				if (n.length() == 0) {
					name.setError(getContext().getString(R.string.fileNameEmpty));
				} else {
					// The checked radio button is written back so the caller learns the chosen
					// format.
					filterType = type.getCheckedRadioButtonId() == R.id.fileBrowseSvgz ? SHOW_SVGz_FILES : SHOW_SVG_FILES;
					choose(n);
				}
			}
		});
		closeOn(R.id.fileBrowseCancel);
	}

	@Override
	public void preShowInit() {
		chosen = false;
		if (titleResId != 0) {
			setTitle(titleResId);
		}
		name.setText("");
		name.setError(null);
		nameRow.setVisibility(readonly ? View.GONE : View.VISIBLE);
		ok.setVisibility(readonly ? View.GONE : View.VISIBLE);
		type.check(filterType == SHOW_SVGz_FILES ? R.id.fileBrowseSvgz : R.id.fileBrowseSvg);
		refresh();
	}

	private void choose(String fileName) {
		chosen = true;
		chosenFileNameString = fileName;
		dismiss();
	}

	/**
	 * Lists the way up, the folders, then the files of the filter, by name.
	 */
	private void refresh() {
		// Climbs to the nearest existing folder: a deleted /a/b/c becomes /a/b, and if no ancestor
		// exists the result is /.
		while (currentFolder != null && !currentFolder.isDirectory()) {
			currentFolder = currentFolder.getParentFile();
		}
		if (currentFolder == null) {
			currentFolder = new File("/");
		}
		path.setText(currentFolder.getAbsolutePath());
		entries.clear();
		adapter.clear();
		// The root has no parent, so it gets no up entry.
		if (currentFolder.getParentFile() != null) {
			entries.add(currentFolder.getParentFile());
			adapter.add(getContext().getString(R.string.fileFolderUp));
		}
		File[] files = currentFolder.listFiles();
		// listFiles returns null for a folder that cannot be read, which is then listed as empty.
		if (files == null) {
			files = new File[0];
		}
		// Folders come first, then files, each group by name ignoring case: b/, C/, a.svg, B.svg.
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		String[] extensions = filterType == SHOW_RASTER_FILES ? RASTER : SVG;
		for (File f : files) {
			String n = f.getName().toLowerCase(Locale.US);
			boolean show = f.isDirectory();
			for (String ext : extensions) {
				show |= n.endsWith(ext);
			}
			// Folders pass the filter whatever their name. Names starting with a dot are dropped,
			// folders included.
			if (show && !n.startsWith(".")) {
				entries.add(f);
				// Folders get a trailing slash to set them apart from files.
				adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
			}
		}
	}
}
