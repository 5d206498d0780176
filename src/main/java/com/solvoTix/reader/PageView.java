/*
 * Draws the current page and animates a page turn. The host supplies the screen size, both page
 * bitmaps and the effect, then calls calcCornerXY for the touched point before passing touches to
 * doTouchEvent. Down and move events set mTurning and place mTouch under the finger. On up, a
 * Scroller carries mTouch on to an end point. computeScroll copies each Scroller position into
 * mTouch, and when the Scroller finishes, endTurn makes the next page the current one. onDraw
 * picks a plain page, a slide or a fold from mTurning and mPageEffect.
 */
package com.solvoTix.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Shows the current page and turns it by touch: effect 0 folds the touched corner over to the
 * finger, effect 1 slides the page sideways with the finger. The order follows menu_effect_item.
 */
public class PageView extends View {

    /**
     * Any effect value other than this one draws the fold.
     */
    private static final int EFFECT_SLIDE = 1;
    /**
     * Length of the finishing animation, in milliseconds.
     */
    private static final int TURN_DURATION = 600;

    private int mWidth, mHeight;
    /**
     * Always 0 or the full width, and 0 or the full height, as set by calcCornerXY.
     */
    private int mCornerX, mCornerY;
    private PointF mTouch = new PointF();
    private Bitmap mCurPageBitmap, mNextPageBitmap;
    private int mPageEffect;
    /** True from the touch that starts a turn until the Scroller has carried it to its end. */
    private boolean mTurning = false;
    private Scroller mScroller;

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    public void setScreen(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setBitmaps(Bitmap current, Bitmap next) {
        mCurPageBitmap = current;
        mNextPageBitmap = next;
    }

    public void setPageEffect(int effect) {
        mPageEffect = effect;
    }

    /**
     * Picks the page corner in the touched quarter of the screen.
     */
    public void calcCornerXY(float x, float y) {
        // Uses integer division. With width 480, a touch at x 240 picks the left edge (ties go
        // left), and a touch at 300 picks 480.
        mCornerX = x <= mWidth / 2 ? 0 : mWidth;
        mCornerY = y <= mHeight / 2 ? 0 : mHeight;
    }

    /**
     * A turn from a left corner goes back a page.
     */
    public boolean DragToRight() {
        // True when the chosen corner is on the left edge.
        return mCornerX == 0;
    }

    public boolean doTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A down event alone already sets the turning state, so the next frame is drawn as
                // a turn under the finger.
                mTurning = true;
                mTouch.set(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The corner goes on until the page has left the screen: a fold along the far
                // edge, or a slide of a whole page width.
                int endX = DragToRight() ? mWidth * 2 : -mWidth;
                // x goes to endX and y goes to the corner's row. Example: width 480, right corner,
                // finger at x 300 gives endX -480 and a distance of -780.
                mScroller.startScroll((int) mTouch.x, (int) mTouch.y,
                        endX - (int) mTouch.x, mCornerY - (int) mTouch.y, TURN_DURATION);
                invalidate();
                return true;
            default:
                return false;
        }
    }

    public void abortAnimation() {
        // Only a running animation is stopped. endTurn still swaps in the next page, so the view
        // is not left halfway through a turn.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
            endTurn();
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset also returns true on the step that reaches the end. The isFinished
        // check below catches that last step, and endTurn runs exactly once.
        if (mScroller.computeScrollOffset()) {
            mTouch.set(mScroller.getCurrX(), mScroller.getCurrY());
            if (mScroller.isFinished()) {
                endTurn();
            }
            // Asks for another frame, which calls computeScroll again until the Scroller is done.
            postInvalidate();
        }
    }

    private void endTurn() {
        mTurning = false;
        // Afterwards both fields refer to the same bitmap until setBitmaps is called again.
        mCurPageBitmap = mNextPageBitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setBitmaps has supplied a page.
        if (mCurPageBitmap == null) {
            return;
        }
        if (!mTurning) {
            canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
        } else if (mPageEffect == EFFECT_SLIDE) {
            canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
            // The current page moves by the finger's distance from the corner. Example: corner
            // 480, finger 300 draws it at x -180, which uncovers the next page's right 180 pixels.
            canvas.drawBitmap(mCurPageBitmap, mTouch.x - mCornerX, 0, null);
        } else {
            drawFold(canvas);
        }
    }

    /**
     * The fold line is halfway between the corner and the finger. The part of the page on the
     * corner's side of it shows the next page, and is drawn again mirrored over the line as the
     * flap, paler, as the back of the sheet.
     */
    private void drawFold(Canvas canvas) {
        canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
        // The vector from the finger to the corner is the normal of the fold line.
        float nx = mCornerX - mTouch.x, ny = mCornerY - mTouch.y;
        float len = (float) Math.hypot(nx, ny);
        // With the finger within a pixel of the corner there is no fold to draw, and the division
        // below would be by zero or close to it.
        if (len < 1) {
            return;
        }
        nx /= len;
        ny /= len;
        // The midpoint between the finger and the corner lies on the fold line.
        float mx = (mCornerX + mTouch.x) / 2, my = (mCornerY + mTouch.y) / 2;
        // Twice the width plus the height is longer than any distance on the screen. The polygon
        // built from it therefore covers the whole half of the screen on the corner's side.
        float far = 2 * (mWidth + mHeight);
        // The half plane beyond the fold line, on the corner's side.
        Path beyond = new Path();
        // The first two points lie far along the fold line in both directions. The last two are
        // the same points pushed far along the normal towards the corner.
        beyond.moveTo(mx - ny * far, my + nx * far);
        beyond.lineTo(mx + ny * far, my - nx * far);
        beyond.lineTo(mx + ny * far + nx * far, my - nx * far + ny * far);
        beyond.lineTo(mx - ny * far + nx * far, my + nx * far + ny * far);
        beyond.close();

        canvas.save();
        canvas.clipPath(beyond);
        canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
        canvas.restore();

        // Reflection over the fold line, whose direction is (-ny, nx).
        float a = ny * ny - nx * nx, b = -2 * nx * ny;
        Matrix mirror = new Matrix();
        mirror.setValues(new float[]{a, b, mx - a * mx - b * my,
                b, -a, my - b * mx + a * my, 0, 0, 1});
        canvas.save();
        // Clips are set after concat, so they apply in mirrored coordinates. Only the part of the
        // page beyond the fold is drawn, flipped over onto the finger's side.
        canvas.concat(mirror);
        canvas.clipRect(0, 0, mWidth, mHeight);
        canvas.clipPath(beyond);
        canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
        // Fills only the clipped flap with translucent white, which makes it paler than the page.
        canvas.drawColor(0x99FFFFFF);
        canvas.restore();
    }
}
