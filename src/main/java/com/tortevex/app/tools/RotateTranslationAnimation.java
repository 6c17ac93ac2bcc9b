/*
 * Moves a view along a half circle of the given radius around a centre point by setting its x and
 * y on each frame, instead of using the Transformation matrix. The start angle comes from where
 * the view sits at construction, and show runs the sweep in reverse.
 */
package com.tortevex.app.tools;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class RotateTranslationAnimation extends Animation {

    private double offset;
    private float radius;
    private float centerX;
    private float centerY;
    private View view;
    private boolean show;

    public RotateTranslationAnimation(View view, float centerX, float centerY, float radius, boolean show) {
        super();
        this.view = view;
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        this.show = show;
        // atan2 of the view's offset from the centre, with the x difference negated, gives its
        // start angle; abs keeps it within 0..π.
        this.offset = Math.abs(Math.atan2(view.getY() - centerY, centerX - view.getX()));

        if (show) {
            // if show offset needs to be calculated differently
            this.offset = Math.PI - offset;
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        final double animationFactor;
        if(show) {
            animationFactor = (1 - interpolatedTime);
        } else {
            animationFactor = interpolatedTime;
        }

        // theta sweeps π radians from offset; with offset 0 and interpolatedTime 0.5, theta is
        // π/2, so x equals centerX and y is centerY plus radius, below the centre.
        final double theta = Math.PI * animationFactor + this.offset;
        final float x = (float) (radius * Math.cos(theta) + centerX);
        final float y = (float) (radius * Math.sin(theta) + centerY);
        view.setX(x);
        view.setY(y);
    }
}
