/*
 * Eases animation progress along a shifted cubic that rises past 1 and settles back to 1; a higher
 * tension pushes the peak further.
 */
package com.rennolix.openhome6.internal.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

public class OvershootInterpolator implements Interpolator {
    private final float mTension;

    public OvershootInterpolator() {
        mTension = 2.0f;
    }

    public OvershootInterpolator(float tension) {
        mTension = tension;
    }

    public OvershootInterpolator(Context context, AttributeSet attrs) {
        // The attributes are not read, so this constructor behaves like the no-argument one.
        mTension = 2.0f;
    }

    public float getInterpolation(float t) {
        // _o(t) = t * t * ((tension + 1) * t + tension)
        // o(t) = _o(t - 1) + 1
        t -= 1.0f;
        // Worked example with tension 2 and t 0.5: t becomes -0.5, giving 0.25 * (3 * -0.5 + 2) +
        // 1 = 1.125.
        return t * t * ((mTension + 1) * t + mTension) + 1.0f;
    }
}
