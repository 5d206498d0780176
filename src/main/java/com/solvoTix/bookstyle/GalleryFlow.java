/*
 * Turns each cover of the Gallery about its vertical axis and pushes it back, more the further it
 * sits from the centre. Turning on static transformations in the constructor makes the Gallery
 * call getChildStaticTransformation for every child it draws. That method measures the child's
 * offset from the centre in cover widths, builds a 3D matrix with the one shared Camera, and moves
 * the pivot to the child's centre.
 */
package com.solvoTix.bookstyle;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery that shows its covers in 3D: the centred cover faces the user, and the others turn
 * about their vertical axis and recede the further they are from the centre.
 */
public class GalleryFlow extends Gallery {
    private static final int MAX_ROTATION_ANGLE = 60;
    private static final int MAX_DEPTH = 150;

    private Camera mCamera = new Camera();

    public GalleryFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this the Gallery never asks getChildStaticTransformation, and every cover is
        // drawn flat.
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int width = child.getWidth();
        int height = child.getHeight();
        // -1 for a cover a whole width or more right of the centre, 1 for one as far left.
        float offset = (getWidth() / 2f - (child.getLeft() + width / 2f)) / Math.max(width, 1);
        offset = Math.max(-1, Math.min(1, offset));

        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        Matrix matrix = t.getMatrix();
        // The Camera is shared by all children, so each call saves it and restores it afterwards;
        // otherwise the translations and rotations would add up from one child to the next.
        mCamera.save();
        // For an offset of 0.5 the cover moves back 75 units and turns 30 degrees.
        mCamera.translate(0, 0, Math.abs(offset) * MAX_DEPTH);
        mCamera.rotateY(offset * MAX_ROTATION_ANGLE);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // The Camera turns about the origin, which is the child's top-left corner. The pre- and
        // post-translations move the pivot to the child's centre, so a cover turns in place.
        matrix.preTranslate(-width / 2f, -height / 2f);
        matrix.postTranslate(width / 2f, height / 2f);
        // Returning true tells the Gallery to apply the matrix in t.
        return true;
    }
}
