/*
 * Draws and drives a drag-to-unlock ring. onSizeChanged places the handle at the centre and the
 * targets on a half circle above it. Touch events move the handle through moveHandle, which clamps
 * it to the ring and chooses the active target. On release, onTouchEvent reports onTrigger or
 * slides the handle back with reset. ping and reset run ValueAnimators that write waveProgress and
 * the handle position, and onDraw paints from those fields.
 */
package mobi.qualeren.hellolockscreen.GlowPadBackport;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import mobi.qualeren.hilocker.R;

/**
 * The classic unlock ring: a handle in the middle that the user drags onto one of the targets set
 * in an arc above it, from left to right: 0 camera, 1 browser, 2 unlock, 3 SMS, 4 phone. Letting
 * the handle go on a target fires onTrigger with that target; anywhere else it goes back to the
 * middle. A double tap fires doubleTap.
 */
public class GlowPadView extends View {

	public interface OnTriggerListener {
		void onGrabbed(View v, int handle);

		void onReleased(View v, int handle);

		void onTrigger(View v, int target);

		void onGrabbedStateChange(View v, int handle);

		void onFinishFinalAnimation();
	}

	public interface onDoubleTap {
		void doubleTap();
	}

	/**
	 * The order of this array fixes the index passed to onTrigger. The size of targets[0] is used
	 * for layout and hit tests of every target, so all five are assumed to be the same size.
	 */
	private static final int[] TARGET_DRAWABLES = {R.drawable.glowpad_target_camera,
			R.drawable.glowpad_target_browser, R.drawable.glowpad_target_unlock,
			R.drawable.glowpad_target_sms, R.drawable.glowpad_target_phone};
	/**
	 * Length of the hint wave, in milliseconds.
	 */
	private static final long WAVE_DURATION = 1200;
	/**
	 * Time in milliseconds for the handle to slide back to the centre.
	 */
	private static final long RESET_DURATION = 200;

	private final Drawable handleNormal;
	/**
	 * Drawn as the grabbed handle and also as a glow behind the active target.
	 */
	private final Drawable handleActive;
	private final Drawable[] targets = new Drawable[TARGET_DRAWABLES.length];
	/**
	 * Target centres in view pixels, filled by onSizeChanged; they stay at 0 until the view has a
	 * size.
	 */
	private final float[] targetX = new float[TARGET_DRAWABLES.length];
	private final float[] targetY = new float[TARGET_DRAWABLES.length];
	private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector gestureDetector;

	private OnTriggerListener onTriggerListener;
	private onDoubleTap onDoubleTapListener;
	private boolean doStartWave = false;
	private boolean grabbed = false;
	/**
	 * Index into targets, or -1 when the handle is over none of them.
	 */
	private int activeTarget = -1;
	/**
	 * Set in onSizeChanged; ringRadius is both the targets' distance from the centre and the
	 * farthest the handle can travel.
	 */
	private float centerX, centerY, ringRadius;
	private float handleX, handleY;
	/**
	 * 0..1 while the wave runs, -1 otherwise.
	 */
	private float waveProgress = -1;
	/**
	 * Kept so a new ping, or a reset, can cancel the running animation before another one writes
	 * the same fields.
	 */
	private ValueAnimator waveAnimator;
	private ValueAnimator resetAnimator;

	public GlowPadView(Context context) {
		this(context, null);
	}

	public GlowPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handleNormal = context.getResources().getDrawable(R.drawable.item_glow_normal_large);
		handleActive = context.getResources().getDrawable(R.drawable.item_glow_actived_large);
		for (int i = 0; i < targets.length; i++) {
			targets[i] = context.getResources().getDrawable(TARGET_DRAWABLES[i]);
		}
		wavePaint.setStyle(Paint.Style.STROKE);
		// 2 dp in pixels, for example 6 px at density 3.
		wavePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		wavePaint.setColor(Color.WHITE);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (onDoubleTapListener != null) {
					onDoubleTapListener.doubleTap();
				}
				// Returning true consumes the double tap; the drag logic in onTouchEvent still
				// sees the same events.
				return true;
			}
		});
	}

	public void setOnTriggerListener(OnTriggerListener listener) {
		onTriggerListener = listener;
	}

	public void setOnDoubleTap(onDoubleTap listener) {
		onDoubleTapListener = listener;
	}

	/**
	 * Whether ping shows the wave that hints at dragging the handle.
	 */
	public void setDoStartWave(boolean doStartWave) {
		this.doStartWave = doStartWave;
	}

	/**
	 * Runs the wave once, from the handle out to the targets.
	 */
	public void ping() {
		if (!doStartWave) {
			return;
		}
		// Cancels a running wave so two animators never write waveProgress at once.
		if (waveAnimator != null) {
			waveAnimator.cancel();
		}
		waveAnimator = ValueAnimator.ofFloat(0f, 1f);
		waveAnimator.setDuration(WAVE_DURATION);
		waveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// On the last frame the value goes back to -1, so onDraw stops drawing a full-size
				// circle that would otherwise stay on screen.
				waveProgress = animation.getAnimatedFraction() < 1f ? (Float) animation.getAnimatedValue() : -1;
				invalidate();
			}
		});
		waveAnimator.start();
	}

	/**
	 * Back to the start: handle in the middle, nothing grabbed, no wave. With animate the handle
	 * slides back, otherwise it jumps.
	 */
	public void reset(boolean animate) {
		// grabbed is cleared before the handle moves, so moveHandle picks no target on the way
		// back.
		grabbed = false;
		activeTarget = -1;
		if (waveAnimator != null) {
			waveAnimator.cancel();
		}
		waveProgress = -1;
		// A slide still running from an earlier reset is stopped, so two animators do not fight
		// over the handle.
		if (resetAnimator != null) {
			resetAnimator.cancel();
		}
		if (animate) {
			// The start point is copied into finals because handleX and handleY change on every
			// frame of the slide.
			final float startX = handleX;
			final float startY = handleY;
			resetAnimator = ValueAnimator.ofFloat(1f, 0f);
			resetAnimator.setDuration(RESET_DURATION);
			resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float fraction = (Float) animation.getAnimatedValue();
					// The fraction runs from 1 to 0. Example: start (200, 50), centre (200, 200),
					// fraction 0.5 gives y = 200 + (50 - 200) * 0.5 = 125.
					moveHandle(centerX + (startX - centerX) * fraction, centerY + (startY - centerY) * fraction);
				}
			});
			resetAnimator.start();
		} else {
			moveHandle(centerX, centerY);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Preferred size is four times the wider of handle and target. Example: a 100 px handle
		// and 80 px targets give 400 px; resolveSize still obeys the parent's limits.
		int size = 4 * Math.max(handleNormal.getIntrinsicWidth(), targets[0].getIntrinsicWidth());
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = w / 2f;
		centerY = h / 2f;
		// Keeps whole targets inside the view. Example: 400 by 400 with 100 px targets gives 200 -
		// 50 = 150.
		ringRadius = Math.min(w, h) / 2f - targets[0].getIntrinsicWidth() / 2f;
		for (int i = 0; i < targets.length; i++) {
			// Angles go from pi down to 0 in equal steps; with five targets the step is pi/4, so
			// target 0 is at the left, 2 straight above and 4 at the right.
			double angle = Math.PI - i * Math.PI / (targets.length - 1);
			targetX[i] = centerX + (float) (ringRadius * Math.cos(angle));
			// Screen y grows downward, so subtracting the sine puts the arc above the centre.
			// Example: target 2 at radius 150 from (200, 200) lands at (200, 50).
			targetY[i] = centerY - (float) (ringRadius * Math.sin(angle));
		}
		// A size change puts the handle back in the centre, because the old position belongs to
		// the old geometry.
		moveHandle(centerX, centerY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the detector first, so a double tap anywhere in the view is seen
		// whether or not the handle is grabbed.
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Only a touch within half the handle's width of the centre grabs it. Other
				// touches are still claimed by returning true, so later events keep reaching the
				// gesture detector.
				if (distance(event.getX(), event.getY(), centerX, centerY) <= handleNormal.getIntrinsicWidth() / 2f) {
					if (resetAnimator != null) {
						resetAnimator.cancel();
					}
					grabbed = true;
					// the handle keeps the finger: no pager around the ring takes the drag
					getParent().requestDisallowInterceptTouchEvent(true);
					moveHandle(event.getX(), event.getY());
					if (onTriggerListener != null) {
						onTriggerListener.onGrabbed(this, 0);
						onTriggerListener.onGrabbedStateChange(this, 1);
					}
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				if (grabbed) {
					moveHandle(event.getX(), event.getY());
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (grabbed) {
					// The target is read before activeTarget is cleared. A cancel never triggers,
					// even when the finger was over a target.
					int target = event.getActionMasked() == MotionEvent.ACTION_UP ? activeTarget : -1;
					grabbed = false;
					activeTarget = -1;
					if (onTriggerListener != null) {
						onTriggerListener.onReleased(this, 0);
						onTriggerListener.onGrabbedStateChange(this, 0);
					}
					// Slides back only when no target was hit; a trigger makes the handle jump
					// home. This happens before onTrigger, so the listener sees the view already
					// in its start state.
					reset(target == -1);
					if (target != -1 && onTriggerListener != null) {
						onTriggerListener.onTrigger(this, target);
						onTriggerListener.onFinishFinalAnimation();
					}
				}
				return true;
			default:
				return true;
		}
	}

	/**
	 * The handle follows the finger up to the ring; the target under it becomes active.
	 */
	private void moveHandle(float x, float y) {
		float fromCenter = distance(x, y, centerX, centerY);
		if (fromCenter > ringRadius) {
			// Scales the offset from the centre down to the ring. Example: centre (200, 200),
			// radius 150, finger at (200, 0): the distance is 200, so y = 200 - 200 * 150 / 200 =
			// 50.
			x = centerX + (x - centerX) * ringRadius / fromCenter;
			y = centerY + (y - centerY) * ringRadius / fromCenter;
		}
		handleX = x;
		handleY = y;
		// Targets are picked only while grabbed, so the animated slide back from reset never
		// lights one.
		if (grabbed) {
			activeTarget = -1;
			// A target counts only when the handle's centre is closer than half the sum of the two
			// widths. Example: 100 and 80 px give 90 px. The loop keeps the nearest target within
			// that distance.
			float nearest = (handleNormal.getIntrinsicWidth() + targets[0].getIntrinsicWidth()) / 2f;
			for (int i = 0; i < targets.length; i++) {
				float dist = distance(x, y, targetX[i], targetY[i]);
				if (dist < nearest) {
					nearest = dist;
					activeTarget = i;
				}
			}
		}
		invalidate();
	}

	private static float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.hypot(x1 - x2, y1 - y2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (waveProgress >= 0) {
			// The wave fades as it grows. Example: at progress 0.5, alpha is 127 and the radius is
			// half the ring.
			wavePaint.setAlpha((int) (255 * (1 - waveProgress)));
			canvas.drawCircle(centerX, centerY, ringRadius * waveProgress, wavePaint);
		}
		if (grabbed) {
			for (int i = 0; i < targets.length; i++) {
				// The glow is drawn before the target so that it shows behind the target's icon.
				if (i == activeTarget) {
					drawCentered(canvas, handleActive, targetX[i], targetY[i]);
				}
				drawCentered(canvas, targets[i], targetX[i], targetY[i]);
			}
		}
		// Drawn last, so the handle stays above the wave and the targets.
		drawCentered(canvas, grabbed ? handleActive : handleNormal, handleX, handleY);
	}

	private static void drawCentered(Canvas canvas, Drawable drawable, float x, float y) {
		// Integer halves: a 101 px drawable gets 100 px bounds.
		int halfWidth = drawable.getIntrinsicWidth() / 2;
		int halfHeight = drawable.getIntrinsicHeight() / 2;
		drawable.setBounds((int) x - halfWidth, (int) y - halfHeight, (int) x + halfWidth, (int) y + halfHeight);
		drawable.draw(canvas);
	}
}
