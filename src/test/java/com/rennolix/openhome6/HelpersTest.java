/*
 * Robolectric tests of TransitionEffect, OvershootInterpolator, Utilities and
 * AlmostNexusSettingsHelper, run against the test application context. A transition effect is
 * chosen by writing its preference key straight into the launcher's settings file, then applied to
 * a fresh activity whose shadow gives the pending transition ids. Other tests map points through
 * the workspace transformations of a 100×200 view, check bitmap sizes and densities, and install
 * fake packages to drive the unlock check.
 */
package com.rennolix.openhome6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.view.View;
import android.view.animation.Transformation;

import com.rennolix.openhome6.effect.TransitionEffect;
import com.rennolix.openhome6.internal.util.OvershootInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * The rules of the helpers that the jobs call: transition effects, the overshoot curve, icon sizes
 * and turns, the purchase check and the settings' defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * One application context for each test; Robolectric gives each test a fresh one, so
     * preferences written in one test do not carry into the next.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Uses the same file and key as AlmostNexusSettingsHelper, so getTransitionEffect reads what
     * this writes.
     */
    private void setEffect(int effect) {
        context.getSharedPreferences("launcher.preferences.almostnexus", 0).edit()
                .putInt("pref_key_transition_effect", effect).commit();
    }

    private int[] applyEffect(int effect) {
        setEffect(effect);
        // A new activity for each call, so no pending transition from an earlier call remains.
        final Activity activity = Robolectric.setupActivity(Activity.class);
        TransitionEffect.setEffect(activity);
        final ShadowActivity shadow = shadowOf(activity);
        return new int[] { shadow.getPendingTransitionEnterAnimationResourceId(),
                shadow.getPendingTransitionExitAnimationResourceId() };
    }

    @Test
    public void eachTransitionEffectGivesItsAnimations() {
        // Row i holds the enter and exit ids expected for effect value i, so the indexing needs
        // the constants to run 0 to 7 from TRANSITION_NONE to TRANSITION_SLIDE.
        final int[][] expected = {
                { 0, 0 }, { -1, -1 },
                { android.R.anim.fade_in, android.R.anim.fade_out },
                { R.anim.zoom_enter, R.anim.zoom_exit },
                { R.anim.hyperspace_in, R.anim.hyperspace_out },
                { R.anim.push_up_in, R.anim.push_up_out },
                { R.anim.push_left_in, R.anim.push_left_out },
                { R.anim.slide_left, R.anim.slide_right } };
        for (int effect = TransitionEffect.TRANSITION_NONE; effect <= TransitionEffect.TRANSITION_SLIDE; effect++) {
            final int[] anims = applyEffect(effect);
            assertEquals("enter of " + effect, expected[effect][0], anims[0]);
            assertEquals("exit of " + effect, expected[effect][1], anims[1]);
        }
        // usePendingIntentEffect is false for TRANSITION_DEFAULT but true even for
        // TRANSITION_NONE, which is why Launcher checks it before calling setEffect.
        setEffect(TransitionEffect.TRANSITION_DEFAULT);
        assertFalse(TransitionEffect.usePendingIntentEffect(context));
        setEffect(TransitionEffect.TRANSITION_NONE);
        assertTrue(TransitionEffect.usePendingIntentEffect(context));
    }

    @Test
    public void randomEffectPicksOnlyFadeToSlide() {
        final Set<Integer> picked = new HashSet<Integer>();
        // If the six effects were picked evenly, the chance that any one of them never shows in
        // 200 tries is about 6 × (5/6)^200, around 1e-15.
        for (int i = 0; i < 200; i++) {
            picked.add(applyEffect(TransitionEffect.TRANSITION_RANDOM)[0]);
        }
        final Set<Integer> allowed = new HashSet<Integer>();
        for (int enter : new int[] { android.R.anim.fade_in, R.anim.zoom_enter, R.anim.hyperspace_in,
                R.anim.push_up_in, R.anim.push_left_in, R.anim.slide_left }) {
            allowed.add(enter);
        }
        // Set equality checks both ways: nothing outside these six is picked, and each of them
        // appears.
        assertEquals(allowed, picked);
    }

    private float[] transform(int effect, float v, float x, float y) {
        final View view = new View(context);
        // The view is laid out 100×200, so its centre, the pivot of the scale, spin and skew
        // cases, is (50, 100).
        view.layout(0, 0, 100, 200);
        final Transformation t = new Transformation();
        TransitionEffect.getWorkspaceTransformation(effect, v, t, 100, view);
        final float[] point = { x, y };
        // Applies the effect's matrix to one point, so each case checks where a corner or the
        // centre ends up.
        t.getMatrix().mapPoints(point);
        return point;
    }

    private static void assertPoint(float x, float y, float[] point) {
        assertEquals(x, point[0], 0.01f);
        assertEquals(y, point[1], 0.01f);
    }

    @Test
    public void workspaceTransformationsMoveThePage() {
        // At v = 0.5 a slide leaves the bottom-right corner where it was.
        assertPoint(100, 200, transform(TransitionEffect.WORKSPACE_SLIDE, 0.5f, 100, 200));
        // Scaled around the centre: half size at v = 0.5.
        assertPoint(25, 50, transform(TransitionEffect.WORKSPACE_SCALE, -0.5f, 0, 0));
        // The centre is a fixed point of the scale, so (50, 100) stays put.
        assertPoint(50, 100, transform(TransitionEffect.WORKSPACE_SCALE, 0.5f, 50, 100));
        // Half a turn around the centre at v = 1.
        assertPoint(100, 200, transform(TransitionEffect.WORKSPACE_SPIN, 1f, 0, 0));
        // Only the width shrinks, around the left edge.
        assertPoint(75, 200, transform(TransitionEffect.WORKSPACE_SQUEEZE, 0.25f, 100, 200));
        // Dropped by half the height at |v| = 1.
        assertPoint(0, 100, transform(TransitionEffect.WORKSPACE_CIRCLE, -1f, 0, 0));
        // Skewed, then scaled by 1 - |v|, around the centre.
        assertPoint(50, 100, transform(TransitionEffect.WORKSPACE_SKEW, 0.2f, 50, 100));
    }

    @Test
    public void overshootPassesOneOnTheWay() {
        final OvershootInterpolator interpolator = new OvershootInterpolator();
        // The curve starts at 0, rises above 1 to 1.125 halfway, and ends exactly at 1.
        assertEquals(0f, interpolator.getInterpolation(0f), 1e-6f);
        assertEquals(1.125f, interpolator.getInterpolation(0.5f), 1e-6f);
        assertEquals(1f, interpolator.getInterpolation(1f), 1e-6f);
    }

    @Test
    public void iconsAreMadeTheLaunchersSize() {
        final int size = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
        // A 2:1 source at density 120 shows that the thumbnail is squared rather than kept in
        // proportion, and that the source density is copied.
        final Bitmap wide = Bitmap.createBitmap(96, 48, Bitmap.Config.ARGB_8888);
        wide.setDensity(120);
        final Bitmap thumb = Utilities.createBitmapThumbnail(wide, context);
        assertEquals(size, thumb.getWidth());
        assertEquals(size, thumb.getHeight());
        assertEquals(120, thumb.getDensity());
        final Drawable icon = Utilities.createIconThumbnail(new BitmapDrawable(context.getResources(), wide), context);
        // The intrinsic size is the FastBitmapDrawable's bitmap size, so this checks the pixel
        // size drawn.
        assertEquals(size, icon.getIntrinsicWidth());
        assertEquals(size, icon.getIntrinsicHeight());
    }

    @Test
    public void imagesTurnAQuarterAndAHalf() {
        final Drawable dock = new FastBitmapDrawable(Bitmap.createBitmap(80, 20, Bitmap.Config.ARGB_8888));
        final Drawable turned = Utilities.rotateImage(dock);
        // An 80×20 image turned a quarter comes back 20×80.
        assertEquals(20, turned.getIntrinsicWidth());
        assertEquals(80, turned.getIntrinsicHeight());
        final RotateDrawable previous = (RotateDrawable) Utilities.getRotateDrawable(
                new BitmapDrawable(context.getResources(), Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
        // Both ends of the rotation are 180, so the turn is fixed at half.
        assertEquals(180f, previous.getFromDegrees(), 0f);
        assertEquals(180f, previous.getToDegrees(), 0f);
        assertNotNull(previous.getDrawable());
    }

    @Test
    public void purchaseCheckIsLockedUntilTheSignedUnlockIsInstalled() {
        // Nothing is installed under UNLOCK_PACKAGE yet, so the check fails.
        assertFalse(Utilities.isUnlocked(context));
        final Signature appKey = new Signature("0102030405");
        final PackageInfo app = new PackageInfo();
        app.packageName = context.getPackageName();
        app.signatures = new Signature[] { appKey };
        shadowOf(context.getPackageManager()).installPackage(app);
        final PackageInfo unlock = new PackageInfo();
        unlock.packageName = Utilities.UNLOCK_PACKAGE;
        // A different signature on the unlock package keeps the app locked.
        unlock.signatures = new Signature[] { new Signature("0a0b0c") };
        shadowOf(context.getPackageManager()).installPackage(unlock);
        assertFalse(Utilities.isUnlocked(context));
        // Reinstalling it with the app's own signature is what unlocks.
        unlock.signatures = new Signature[] { appKey };
        shadowOf(context.getPackageManager()).installPackage(unlock);
        assertTrue(Utilities.isUnlocked(context));
    }

    @Test
    public void settingsDefaults() {
        // The caller's default comes back untouched when no skin is stored.
        assertEquals(context.getPackageName(), AlmostNexusSettingsHelper.getThemePackageName(context, context.getPackageName()));
        assertEquals("OpenHome", AlmostNexusSettingsHelper.getThemeType(context));
        assertEquals("OpenHome", AlmostNexusSettingsHelper.getIconThemeType(context));
        assertFalse(AlmostNexusSettingsHelper.isAndroidSystemDefaultTheme(context));
        assertFalse(AlmostNexusSettingsHelper.isAndroidSystemDefaultIcons(context));
        // The dock style, ab background and indicator values here come from the app's config
        // resources, read through the getters' fallbacks.
        assertEquals(0, AlmostNexusSettingsHelper.getmainDockStyle(context));
        assertFalse(AlmostNexusSettingsHelper.getUIABBg(context));
        assertTrue(AlmostNexusSettingsHelper.getDesktopIndicator(context));
        assertEquals(TransitionEffect.TRANSITION_DEFAULT, AlmostNexusSettingsHelper.getTransitionEffect(context));
    }
}
