package plasma.editor.ver2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.menus.AreaMenuHandler;
import plasma.editor.ver2.menus.BaseMenuHandler;
import plasma.editor.ver2.menus.BaseModeMenuHandler;
import plasma.editor.ver2.menus.EditColorsMenuHandler;
import plasma.editor.ver2.menus.EditScaleMenuHandler;
import plasma.editor.ver2.menus.MenuActions;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.vector.editor.app.common.R;

/**
 * The editor screen: the drawing, the selection marks and the menu of the current mode.
 */
public class InterfaceView extends FrameLayout implements MenuActions.TargetAreaProvider {
	private final Map<Modes, View> menus = new EnumMap<Modes, View>(Modes.class);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap imageCache;
	/**
	 * The marked area, in drawing coordinates.
	 */
	private final RectF area = new RectF();
	private float downX, downY;
	private boolean draggingArea;

	public InterfaceView(Context context) {
		super(context);
		setWillNotDraw(false);
		setBackgroundColor(Color.WHITE);
		addMenu(Modes.BASE, R.layout.menu_base, new BaseModeMenuHandler());
		addMenu(Modes.AREA, R.layout.menu_area, new AreaMenuHandler());
		addMenu(Modes.EDIT_SCALE, R.layout.menu_edit_scale, new EditScaleMenuHandler());
		addMenu(Modes.EDIT_COLORS, R.layout.menu_edit_colors, new EditColorsMenuHandler());
		showMenu(State.current.currentMode);

		Message.addEventListener("mode_changed", new Message.EventListener() {
			public void event(Object... args) {
				final Modes mode = (Modes) args[0];
				State.current.previousMode = State.current.currentMode;
				State.current.currentMode = mode;
				if (mode == Modes.BASE) {
					State.current.selection.clear();
				}
				post(new Runnable() {
					public void run() {
						showMenu(mode);
						invalidate();
					}
				});
			}
		});
		Message.addEventListener("view_invalidated", new Message.EventListener() {
			public void event(Object... args) {
				postInvalidate();
			}
		});
		Message.addEventListener("imagecache_invalidated", new Message.EventListener() {
			public void event(Object... args) {
				imageCache = null;
				postInvalidate();
			}
		});
	}

	private void addMenu(Modes mode, int layout, BaseMenuHandler handler) {
		ViewGroup menu = (ViewGroup) LayoutInflater.from(getContext()).inflate(layout, this, false);
		handler.registerButtons(menu, this);
		menus.put(mode, menu);
		addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	private void showMenu(Modes mode) {
		for (Map.Entry<Modes, View> e : menus.entrySet()) {
			e.getValue().setVisibility(e.getKey() == mode ? VISIBLE : GONE);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		GraphicsConfig.screenWidth = w;
		GraphicsConfig.screenHeight = h;
		imageCache = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		if (imageCache == null) {
			imageCache = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			State.current.drawing.draw(new Canvas(imageCache), State.current.matrix_transform);
		}
		canvas.drawBitmap(imageCache, 0, 0, null);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.BLUE);
		RectF r = new RectF();
		List<AbstractFigure> selected = State.current.selection.getFigures();
		synchronized (selected) {
			for (AbstractFigure f : selected) {
				f.calculateBounds();
				State.current.matrix_transform.mapRect(r, f.getBounds());
				canvas.drawRect(r, paint);
			}
		}
		if (draggingArea || State.current.currentMode == Modes.AREA) {
			paint.setColor(Color.RED);
			State.current.matrix_transform.mapRect(r, area);
			canvas.drawRect(r, paint);
		}
	}

	private float[] toDrawing(float x, float y) {
		Matrix inverse = new Matrix();
		State.current.matrix_transform.invert(inverse);
		float[] p = new float[] {x, y};
		inverse.mapPoints(p);
		return p;
	}

	private AbstractFigure figureAt(float x, float y) {
		float[] p = toDrawing(x, y);
		List<AbstractFigure> figures = State.current.drawing.getFigures();
		for (int i = figures.size() - 1; i >= 0; i--) {
			AbstractFigure f = figures.get(i);
			if (f.isVisible() && f.intersects(p[0], p[1], Paint.Style.FILL)) {
				return f;
			}
		}
		return null;
	}

	/**
	 * A tap selects the topmost figure hit or, on empty canvas, clears the selection. In the base
	 * mode a drag that starts on empty canvas marks an area.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			draggingArea = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!draggingArea && State.current.currentMode == Modes.BASE
					&& Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& figureAt(downX, downY) == null) {
				draggingArea = true;
			}
			if (draggingArea) {
				float[] a = toDrawing(downX, downY);
				float[] b = toDrawing(x, y);
				area.set(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]));
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (draggingArea) {
				draggingArea = false;
				Message.sync("mode_changed", Modes.AREA);
			} else {
				tap(x, y);
			}
			return true;
		default:
			return true;
		}
	}

	private void tap(float x, float y) {
		AbstractFigure f = figureAt(x, y);
		if (f != null) {
			State.current.selection.clear();
			State.current.selection.addFigure(f);
			if (State.current.currentMode == Modes.BASE || State.current.currentMode == Modes.AREA) {
				Message.sync("mode_changed", Modes.EDIT_SCALE);
			}
		} else {
			Message.sync("mode_changed", Modes.BASE);
		}
		invalidate();
	}

	@Override
	public void setAreaTo(RectF rect) {
		rect.set(area);
	}
}
