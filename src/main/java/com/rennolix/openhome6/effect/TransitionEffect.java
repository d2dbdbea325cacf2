package com.rennolix.openhome6.effect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;

import com.rennolix.openhome6.AlmostNexusSettingsHelper;
import com.rennolix.openhome6.R;
import com.rennolix.openhome6.Utilities;

import java.lang.reflect.Method;
import java.util.Random;

public class TransitionEffect {

	/** Transition: No transition animation will be applied. */
	public static final int TRANSITION_NONE = 0;
	/** Transition: System default animation will be applied. */
	public static final int TRANSITION_DEFAULT = 1;
	/** Transition: Fade animation will be applied. */
	public static final int TRANSITION_FADE = 2;
	/** Transition: Zoom animation will be applied. */
	public static final int TRANSITION_ZOOM = 3;
	/** Transition: Hyperspace animation will be applied. */
	public static final int TRANSITION_HYPERSPACE = 4;
	/** Transition: Sliding open upwards. */
	public static final int TRANSITION_PUSHUP = 5;
	/** Transition: Sliding open to the left. */
	public static final int TRANSITION_PUSHLEFT = 6;
	/** Transition: Slide open to the left. */
	public static final int TRANSITION_SLIDE = 7;
	/** Randomly chooses a transition animation to apply. */
	public static final int TRANSITION_RANDOM = -1;

	/** Workspace: Plain scrolling without extra transformation. */
	public static final int WORKSPACE_SLIDE = 0;
	/** Workspace: Scale down from both sides while switching to a different screen. */
	public static final int WORKSPACE_SCALE = 1;
	/** Workspace: Rotate while switching to a different screen. */
	public static final int WORKSPACE_ROTATE = 2;
	/** Workspace: Move bounding cubes while switching to a different screen. */
	public static final int WORKSPACE_CUBE = 3;
	/** Workspace: Spin like a disk while switching to a different screen. */
	public static final int WORKSPACE_SPIN = 4;
	/** Workspace: Flip vertically while switching to a different screen. */
	public static final int WORKSPACE_FLIPX = 5;
	/** Workspace: Flip horizontally while switching to a different screen. */
	public static final int WORKSPACE_FLIPY = 6;
	/** Workspace: Turn around the vertical axis while switching to a different screen. */
	public static final int WORKSPACE_HONEYCOMB = 7;
	/**
	 * Workspace: Stretch and compress horizontally while switching to a
	 * different screen.
	 */
	public static final int WORKSPACE_SQUEEZE = 8;
	/**
	 * Workspace: Skew and scale down neighbors while switching to a different
	 * screen.
	 */
	public static final int WORKSPACE_SKEW = 9;
	/**
	 * Workspace: Move neighbors downwards while switching to a different
	 * screen.
	 */
	public static final int WORKSPACE_CIRCLE = 10;
	/**
	 * Workspace: No animation between screens while switching to a different
	 * screen.
	 */
	public static final int WORKSPACE_NONE = 11;
	/**
	 * Workspace: A random animation will be applied while switching to a
	 * different screen.
	 */
	public static final int WORKSPACE_RANDOM = -1;
	/**
	 * Reflective handle to Activity.overridePendingTransition; setEffect does nothing while this
	 * is null.
	 */
	static Method overridePendingTransition = null;
	static {
		overridePendingTransition = Utilities.tryGetMethode(Activity.class, "overridePendingTransition",
				int.class, int.class);
	}
	/**
	 * One Camera shared by every call; each use is bracketed by save and restore so rotations
	 * never carry over to the next page.
	 */
	private final static Camera camera = new Camera();
	private static final Random RANDOM = new Random();

	public static boolean usePendingIntentEffect(Context context) {
		// The default effect keeps the system animation, so no override is needed.
		return (AlmostNexusSettingsHelper.getTransitionEffect(context) != TRANSITION_DEFAULT);
	}

	public static void setEffect(final Activity a) {
		if (overridePendingTransition != null) {

			int currentEffect = AlmostNexusSettingsHelper.getTransitionEffect(a);

			if (currentEffect == TRANSITION_RANDOM) {
				// Picks only from FADE through SLIDE: nextInt(7 - 2 + 1) gives 0..5, plus 2 gives
				// 2..7, so NONE and DEFAULT are never chosen.
				currentEffect = RANDOM.nextInt(TRANSITION_SLIDE - TRANSITION_FADE + 1)
						+ TRANSITION_FADE;
			}

			// NONE overrides the animation with none; DEFAULT and unknown values reach default and
			// leave the pending transition as it is.
			switch (currentEffect) {
				case TRANSITION_NONE:
					try {
						overridePendingTransition.invoke(a, 0, 0);
					} catch (final Exception ignored) {
					}
					break;
				case TRANSITION_FADE:
					// Failures of the reflective call are swallowed, so the pending transition is
					// left unchanged.
					try {
						overridePendingTransition.invoke(a, android.R.anim.fade_in,
								android.R.anim.fade_out);
					} catch (final Exception ignored) {
					}
					break;
				case TRANSITION_ZOOM:
					try {
						overridePendingTransition.invoke(a, R.anim.zoom_enter, R.anim.zoom_exit);
					} catch (final Exception ignored) {
					}
					break;
				case TRANSITION_HYPERSPACE:
					try {
						overridePendingTransition.invoke(a, R.anim.hyperspace_in, R.anim.hyperspace_out);
					} catch (final Exception ignored) {
					}
					break;
				case TRANSITION_PUSHUP:
					try {
						overridePendingTransition.invoke(a, R.anim.push_up_in, R.anim.push_up_out);
					} catch (final Exception ignored) {
					}
					break;
				case TRANSITION_PUSHLEFT:
					try {
						overridePendingTransition.invoke(a, R.anim.push_left_in, R.anim.push_left_out);
					} catch (final Exception ignored) {
					}
					break;
				case TRANSITION_SLIDE:
					try {
						overridePendingTransition.invoke(a, R.anim.slide_left, R.anim.slide_right);
					} catch (final Exception ignored) {
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Writes the matrix of t for effect wk. v is the page's offset, with its sign giving the side;
	 * at |v| = 1 the scale-based effects shrink the page to nothing. Any exception is swallowed
	 * and leaves the matrix as far as it got.
	 */
	public static void getWorkspaceTransformation(final int wk, final float v, final Transformation t,
			final int width, final View view) {
		try {
			final Matrix m = t.getMatrix();

			int halfheight;
			int halfwidth;
			int fullwidth;
			float scale;

			// Matched by the restore after the switch.
			camera.save();

			switch (wk) {
				case WORKSPACE_SLIDE:
					break;
				case WORKSPACE_SCALE:
					halfheight = view.getHeight() / 2;
					halfwidth = view.getWidth() / 2;
					camera.getMatrix(m);

					scale = 1.0f - Math.abs(v);
					m.postScale(scale, scale);
					// Translating before and after the scale moves the pivot from the top-left
					// corner to the view's centre.
					m.preTranslate(-halfwidth, -halfheight);
					m.postTranslate(halfwidth, halfheight);
					break;
				case WORKSPACE_ROTATE:
					if (v < 0) {
						camera.rotateZ(90 * v);
					} else {
						camera.rotateZ(90 * v);
					}

					camera.getMatrix(m);
					break;
				case WORKSPACE_CUBE:
					halfheight = view.getHeight() / 2;
					fullwidth = view.getWidth();

					// Pages on the negative side hinge on their right edge and the others on their
					// left edge, so neighbouring pages meet like cube faces.
					if (v < 0) {
						// For example, v = -0.5 turns the page 45 degrees about the Y axis.
						camera.rotateY(90 * v);
						camera.getMatrix(m);

						m.preTranslate(-fullwidth, -halfheight);
						m.postTranslate(fullwidth, halfheight);
					} else {
						camera.rotateY(90 * v);
						camera.getMatrix(m);

						m.preTranslate(0, -halfheight);
						m.postTranslate(0, halfheight);
					}
					break;
				case WORKSPACE_SPIN:
					halfheight = view.getHeight() / 2;
					halfwidth = view.getWidth() / 2;
					camera.getMatrix(m);

					// setRotate replaces the matrix just fetched and pivots on the centre; v = 1
					// gives half a turn.
					m.setRotate(180 * v, halfwidth, halfheight);
					break;
				case WORKSPACE_FLIPX:
					camera.save();
					camera.rotateX(180 * v);
					camera.getMatrix(m);
					camera.restore();

					halfheight = view.getHeight() / 2;
					fullwidth = view.getWidth();

					// The pivot is the right edge at mid-height.
					m.preTranslate(-fullwidth, -halfheight);
					m.postTranslate(fullwidth, halfheight);
					break;
				case WORKSPACE_FLIPY:
					halfheight = view.getHeight() / 2;
					halfwidth = view.getWidth() / 2;

					camera.save();
					camera.rotateY(180 * v);
					camera.getMatrix(m);
					camera.restore();

					m.preTranslate(-halfwidth, -halfheight);
					m.postTranslate(halfwidth, halfheight);
					break;
				case WORKSPACE_HONEYCOMB:
					camera.save();

					// The negative angle turns the opposite way to FLIPY, and by at most a quarter
					// turn.
					camera.rotateY(-90 * v);
					camera.getMatrix(m);

					camera.restore();

					halfheight = view.getHeight() / 2;
					halfwidth = view.getWidth() / 2;

					m.preTranslate(-halfwidth, -halfheight);
					m.postTranslate(halfwidth, halfheight);
					break;
				case WORKSPACE_SQUEEZE:
					scale = 1.0f - Math.abs(v);
					camera.getMatrix(m);
					// Only the width scales, around the left edge: v = 0.25 leaves the page 75%
					// wide at full height.
					m.postScale(scale, 1.0f);

					break;
				case WORKSPACE_SKEW:
					halfheight = view.getHeight() / 2;
					halfwidth = view.getWidth() / 2;

					final float skew = Math.abs(v);

					camera.getMatrix(m);

					// Skew comes first, then the scale, both around the centre: v = 0.2 gives skew
					// 0.2 on both axes and then 80% size.
					m.postSkew(skew, skew);
					m.postScale(1 - skew, 1 - skew);

					m.preTranslate(-halfwidth, -halfheight);
					m.postTranslate(halfwidth, halfheight);

					break;
				case WORKSPACE_CIRCLE:
					halfheight = view.getHeight() / 2;
					final float offset = Math.abs(v);

					camera.getMatrix(m);

					// Drops the page by up to half its height; at v = 1 the shift equals
					// halfheight.
					m.postTranslate(0, halfheight * offset);
					break;

				case WORKSPACE_NONE:
					break;

				// No transform of its own; the matrix stays as it was given.
				case WORKSPACE_RANDOM:
					break;

				default:
					break;
			}

			camera.restore();
		} catch (final Exception e) {
		}

	}
}
