package plasma.graphics.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * An image button with a checked state, shown as its selected state. A single tap runs the
 * single-tap listener, toggles the check and runs the check or uncheck listener; a double tap runs
 * only the double-tap listener.
 */
public class CheckableImageButton extends ImageButton {
	private View.OnClickListener singleTapListener;
	private View.OnClickListener checkListener;
	private View.OnClickListener uncheckListener;
	private View.OnClickListener doubleTapListener;
	private boolean checked;
	private final GestureDetector detector;

	public CheckableImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				fire(doubleTapListener);
				return true;
			}
		});
	}

	private void fire(View.OnClickListener listener) {
		if (listener != null) {
			listener.onClick(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		super.performClick();
		fire(singleTapListener);
		setChecked(!checked);
		fire(checked ? checkListener : uncheckListener);
		return true;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Sets the state without running any listener.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		setSelected(checked);
	}

	public void setSingleTapListener(View.OnClickListener listener) {
		singleTapListener = listener;
	}

	public void setCheckListener(View.OnClickListener listener) {
		checkListener = listener;
	}

	public void setUncheckListener(View.OnClickListener listener) {
		uncheckListener = listener;
	}

	public void setDoubleTapListener(View.OnClickListener listener) {
		doubleTapListener = listener;
	}
}
