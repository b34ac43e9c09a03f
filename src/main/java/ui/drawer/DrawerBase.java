package ui.drawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import jp.co.okasan_online.activefx.R;

/**
 * A sliding menu: the menu (id md__menu) lies under the content (id md__content), and the
 * content slides right by {@code offset} pixels, from 0 (closed) to the menu width (open). The
 * user drags the content (when the touch mode allows it), or the app opens and closes the menu;
 * each change of state is announced to the DrawerStateListener as (previous, current).
 * Subclasses lay the two views out and decide where a drag may start (canSlide).
 */
public abstract class DrawerBase extends ViewGroup {
	/** States announced to the listener. */
	public static final int STATE_OPEN = 1;
	public static final int STATE_OPENING = 2;
	public static final int STATE_DRAGGING = 4;
	public static final int STATE_CLOSED = 8;
	public static final int STATE_CLOSING = 16;

	/** Whether views can be moved by translation (else they are moved by layout). */
	public static final boolean translationSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	public final LayerFrameLayout menuView;
	public final LayerFrameLayout contentView;
	/** The state that setState opens the menu to. */
	public final int openState = STATE_OPEN;
	/** Width of the menu, and the content's offset when open. */
	public int width;
	/** The content's current offset from the left. */
	public int offset;
	/** x of the touch that started the current gesture. */
	public int currentOffset;
	/** A drag may open the closed menu only from a touch left of this x. */
	public int closedOffset;
	/** Where the last touch or slide left the content. */
	public int touchXPos;
	public boolean opened;
	public boolean menuVisible;
	public boolean parallaxEnabled = true;
	public Drawable shadowDrawable;

	/** 0: touches never move the menu; 1: they may. */
	public int touchMode = 1;
	/** 0: a drag opens the menu only from the left edge; 1: from anywhere on the content. */
	public int dragMode = 0;
	public int state = STATE_CLOSED;
	public DrawerStateListener stateListener;

	public final int touchSlop;
	public final int edgeSize;
	public final int shadowSize;
	public final int minFlingVelocity;
	public boolean animateSlides = true;
	public ValueAnimator slideAnimator;
	public VelocityTracker velocityTracker;
	public boolean dragging;
	public int lastX;
	public int downY;

	public DrawerBase(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		ViewConfiguration config = ViewConfiguration.get(context);
		this.touchSlop = config.getScaledTouchSlop();
		this.minFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
		this.edgeSize = (int) (24 * density);
		this.shadowSize = (int) (6 * density);
		this.menuView = new LayerFrameLayout(context);
		this.menuView.setId(R.id.md__menu);
		this.contentView = new LayerFrameLayout(context);
		this.contentView.setId(R.id.md__content);
		addView(this.menuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(this.contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setDropShadowColor(0x55000000);
		setWillNotDraw(false);
	}

	/** Whether a horizontal drag with this velocity (or distance) sign may move the content. */
	public abstract boolean canSlide(float vel);

	/** Places the menu for the content at offset. */
	public abstract void applyParallax(int offset);

	public abstract void setDropShadowColor(int color);

	public void setMenuWidth(int menuWidth) {
		this.width = menuWidth;
		if (this.opened) {
			setOffset(menuWidth);
		}
		requestLayout();
	}

	public void setTouchMode(int mode) {
		this.touchMode = mode;
	}

	public void setDragMode(int mode) {
		this.dragMode = mode;
	}

	public void setOnDrawerStateChangeListener(DrawerStateListener listener) {
		this.stateListener = listener;
	}

	/** After delay ms, opens the menu (state openState) or closes it (any other state). */
	public void setState(int newState, int delay, boolean animate) {
		this.animateSlides = animate;
		postDelayed(new DrawerTask((DrawerLayout) this, newState == this.openState ? 0 : 1), delay);
	}

	public void closeMenu() {
		setState(STATE_CLOSED, 0, true);
	}

	public void openDrawer() {
		startSlide(this.offset, this.width, this.animateSlides);
	}

	public void closeDrawer() {
		startSlide(this.offset, 0, this.animateSlides);
	}

	/**
	 * Moves the content from x = from to x = to: animated over up to 600 ms, or at once. The
	 * state goes to opening/closing and ends as open (to > 0) or closed.
	 */
	public void startSlide(int from, int to, boolean animate) {
		if (this.slideAnimator != null) {
			this.slideAnimator.cancel();
			this.slideAnimator = null;
		}
		final int endState = to > 0 ? STATE_OPEN : STATE_CLOSED;
		if (!animate || from == to) {
			setOffset(to);
			finishSlide(endState);
			return;
		}
		setDrawerState(to > from ? STATE_OPENING : STATE_CLOSING);
		setOffset(from);
		int range = Math.max(this.width, 1);
		long duration = Math.min(600L, 600L * Math.abs(to - from) / range);
		ValueAnimator animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(duration);
		animator.addUpdateListener(a -> setOffset((Integer) a.getAnimatedValue()));
		animator.addListener(new AnimatorListenerAdapter() {
			public boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				this.cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!this.cancelled) {
					DrawerBase.this.slideAnimator = null;
					finishSlide(endState);
				}
			}
		});
		this.slideAnimator = animator;
		animator.start();
	}

	/** Ends a slide: the end state is announced even when the drawer was already in it. */
	public void finishSlide(int endState) {
		this.opened = endState == STATE_OPEN;
		this.touchXPos = this.offset;
		int previous = this.state;
		this.state = endState;
		if (this.stateListener != null) {
			this.stateListener.onDrawerStateChange(previous, endState);
		}
	}

	public void setDrawerState(int newState) {
		int previous = this.state;
		if (previous == newState) {
			return;
		}
		this.state = newState;
		if (this.stateListener != null) {
			this.stateListener.onDrawerStateChange(previous, newState);
		}
	}

	/** Moves the content (and the menu, for parallax) to x = value. */
	public void setOffset(int value) {
		int old = this.offset;
		this.offset = value;
		this.menuVisible = value > 0;
		if (translationSupported) {
			this.contentView.setTranslationX(value);
			applyParallax(value);
			invalidate();
		} else if (old != value) {
			requestLayout();
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		if (this.width == 0) {
			this.width = w;
		}
		int height = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		this.menuView.measure(MeasureSpec.makeMeasureSpec(this.width, MeasureSpec.EXACTLY), height);
		this.contentView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), height);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (this.shadowDrawable != null && this.offset > 0) {
			this.shadowDrawable.setBounds(this.offset - this.shadowSize, 0, this.offset, getHeight());
			this.shadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (this.touchMode == 0) {
			return false;
		}
		int x = (int) ev.getX();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				this.currentOffset = x;
				this.lastX = x;
				this.downY = (int) ev.getY();
				this.dragging = false;
				this.closedOffset = this.dragMode == 1 ? getWidth() : this.edgeSize;
				trackVelocity(ev, true);
				// A touch on the content of an open menu is ours: it closes or drags the menu.
				return this.opened && x >= this.offset;
			case MotionEvent.ACTION_MOVE: {
				int dx = x - this.currentOffset;
				int dy = (int) ev.getY() - this.downY;
				if (Math.abs(dx) > this.touchSlop && Math.abs(dx) > Math.abs(dy) && canSlide(dx)) {
					this.dragging = true;
					this.lastX = x;
					setDrawerState(STATE_DRAGGING);
					return true;
				}
				return false;
			}
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (this.touchMode == 0) {
			return false;
		}
		int x = (int) ev.getX();
		trackVelocity(ev, false);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				return this.opened && x >= this.offset;
			case MotionEvent.ACTION_MOVE:
				if (!this.dragging) {
					int dx = x - this.currentOffset;
					if (Math.abs(dx) > this.touchSlop && canSlide(dx)) {
						this.dragging = true;
						setDrawerState(STATE_DRAGGING);
					}
				}
				if (this.dragging) {
					int next = Math.max(0, Math.min(this.width, this.offset + (x - this.lastX)));
					setOffset(next);
					this.touchXPos = next;
				}
				this.lastX = x;
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				float velocity = 0;
				if (this.velocityTracker != null) {
					this.velocityTracker.computeCurrentVelocity(1000);
					velocity = this.velocityTracker.getXVelocity();
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
				if (this.dragging) {
					this.dragging = false;
					int target;
					if (velocity > this.minFlingVelocity) {
						target = this.width;
					} else if (velocity < -this.minFlingVelocity) {
						target = 0;
					} else {
						target = this.offset > this.width / 2 ? this.width : 0;
					}
					startSlide(this.offset, target, true);
				} else if (this.opened && x >= this.offset && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					startSlide(this.offset, 0, true);
				}
				return true;
			}
			default:
				return true;
		}
	}

	public void trackVelocity(MotionEvent ev, boolean restart) {
		if (restart && this.velocityTracker != null) {
			this.velocityTracker.clear();
		}
		if (this.velocityTracker == null) {
			this.velocityTracker = VelocityTracker.obtain();
		}
		this.velocityTracker.addMovement(ev);
	}
}
