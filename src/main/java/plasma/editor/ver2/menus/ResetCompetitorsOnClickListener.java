package plasma.editor.ver2.menus;

import android.view.View;

import plasma.graphics.views.CheckableImageButton;

/**
 * Unchecks every competitor but the one clicked; a null view unchecks them all.
 */
public class ResetCompetitorsOnClickListener implements View.OnClickListener {
	private final CheckableImageButton[] competitors;

	public ResetCompetitorsOnClickListener(CheckableImageButton[] competitors) {
		this.competitors = competitors;
	}

	@Override
	public void onClick(View v) {
		for (CheckableImageButton b : competitors) {
			if (b != v) {
				b.setChecked(false);
			}
		}
	}
}
