package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import plasma.editor.ver2.DonateItem;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.common.R;

/**
 * Lists the store's donation options and buys the one tapped. The activity binds the store once
 * (init); the list is asked for again until the binding is up, and the store's answers come from
 * a worker thread, so they are posted to the UI thread.
 */
public class DonateDialog extends AbstractDialog implements DonateItem.ItemListener {
	private static final int TRIES = 10;
	private static final long RETRY_MS = 500;

	private final Handler ui = new Handler(Looper.getMainLooper());
	private TextView status;
	private LinearLayout list;
	private boolean serviceFound;
	/**
	 * Set by the first answer to get_list after each show; ends the retries.
	 */
	private volatile boolean listed;
	private final Set<String> shown = new HashSet<String>();

	public static void showDialog() {
		Message.sync("show_dialog", BaseDialogs.DONATE);
	}

	public DonateDialog(Context context) {
		super(context);
	}

	@Override
	public void init() {
		setTitle(R.string.donateTitle);
		setContentView(R.layout.dialog_donate);
		status = findViewById(R.id.donateStatus);
		list = findViewById(R.id.donateList);
		Message.sync("instruction_to_processor_activity", "donate", "init", this);
	}

	@Override
	public void preShowInit() {
		listed = false;
		shown.clear();
		list.removeAllViews();
		status.setText(serviceFound ? R.string.donateSearching : R.string.donateUnavailable);
		if (serviceFound) {
			requestList(TRIES);
		}
	}

	/**
	 * Sends get_list every RETRY_MS while no answer came: it does nothing before the binding is up.
	 */
	private void requestList(final int tries) {
		ui.postDelayed(new Runnable() {
			public void run() {
				if (listed || !isShowing()) {
					return;
				}
				if (tries == 0) {
					status.setText(R.string.donateUnavailable);
					return;
				}
				Message.sync("instruction_to_processor_activity", "donate", "get_list");
				requestList(tries - 1);
			}
		}, RETRY_MS);
	}

	public void onServiceFound(boolean found) {
		serviceFound = found;
	}

	public void onStartSearch() {
		listed = true;
	}

	public void onItemFound(final DonateItem item) {
		ui.post(new Runnable() {
			public void run() {
				// a retried get_list may answer twice
				if (!shown.add(item.id)) {
					return;
				}
				Button b = new Button(getContext());
				b.setText(item.toString());
				b.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Message.sync("instruction_to_processor_activity", "donate", "purchase", item);
						dismiss();
					}
				});
				list.addView(b);
			}
		});
	}

	public void onStopSearch() {
		ui.post(new Runnable() {
			public void run() {
				status.setText(R.string.donateChoose);
			}
		});
	}
}
