/*
 * Shows the drawable through a matrix made of two parts: baseMatrix fits the image into the view,
 * and zoomMatrix holds the user's zoom and pan on top of it. Touch events go to a
 * ScaleGestureDetector and a GestureDetector, whose callbacks change zoomMatrix and the scale
 * field through zoom and resetZoom. applyMatrix then joins both matrices into the image matrix. A
 * new drawable or a size change refits the image and drops any zoom.
 */
package com.braviria.photoviewlib;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that shows its image fitted and centred, and zooms it: pinch between 1x and 4x,
 * double-tap to toggle 2x at the tapped point, drag to move a zoomed image.
 */
public class PhotoView extends AppCompatImageView {
    public static final float MAX_SCALE = 4f;

    public Matrix baseMatrix = new Matrix();
    public Matrix zoomMatrix = new Matrix();
    /**
     * Total zoom factor over the fitted image; 1 means not zoomed, and zoom resets as soon as it
     * drops to 1 or below.
     */
    public float scale = 1f;
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only has an effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: at scale 3, a pinch factor of 2 gives min(6, 4) = 4, so zoom gets 4/3.
                // Pinching in at scale 1 gives target 1 and factor 1, which leaves scale at 1 and
                // resets.
                float target = Math.max(1f, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
                zoom(target / scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > 1f) {
                    resetZoom();
                } else {
                    zoom(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // An unzoomed image lets the drag go, so it does not pan.
                if (scale <= 1f) return false;
                // distanceX/Y are the last position minus the new one, hence the minus to move
                // with the finger.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
        // The view has no size yet here, so baseMatrix stays identity until onSizeChanged fits it
        // again.
        resetZoom();
    }

    public void zoom(float factor, float x, float y) {
        // scale keeps the product of all factors, while postScale scales about the touch point in
        // view coordinates.
        scale *= factor;
        zoomMatrix.postScale(factor, factor, x, y);
        if (scale <= 1f) {
            resetZoom();
        } else {
            applyMatrix();
        }
    }

    // Back to the image fitted into the view, centred.
    public void resetZoom() {
        if (zoomMatrix == null) return; // called by super's constructor, before the fields exist
        baseMatrix.reset();
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no drawable, an empty one, or an unmeasured view, baseMatrix stays identity.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && width > 0 && height > 0) {
            // CENTER keeps the aspect ratio: a 1000x500 image in a 500x500 view is scaled by 0.5
            // to 500x250 and moved 125 px down.
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        }
        zoomMatrix.reset();
        scale = 1f;
        applyMatrix();
    }

    public void applyMatrix() {
        // Base is applied first and zoom after, so zoom and pan work in view coordinates over the
        // fitted image.
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image starts fitted and unzoomed.
        resetZoom();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event; returning true keeps the rest of the gesture coming to
        // this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (scale > 1f && getParent() != null) {
            // A zoomed image keeps the drag for itself.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }
}
