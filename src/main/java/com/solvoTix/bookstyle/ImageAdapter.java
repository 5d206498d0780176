/*
 * Builds every cover view once, ahead of time, and hands the same views to the Gallery.
 * setScreenSize must be called before createReflectedImages, because the scale depends on mWidth
 * and mHeight. createReflectedImages must run before the Gallery asks for views, because until
 * then getView returns empty array entries. Each view holds one bitmap: the scaled cover, a small
 * gap, and the cover's lower half mirrored and faded to transparent.
 */
package com.solvoTix.bookstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Covers for GalleryFlow, each with its mirror image below it. Positions follow the order of the
 * drawable ids, and MainActivity opens book "book" + position + ".mp3".
 */
public class ImageAdapter extends BaseAdapter {
    /**
     * Pixels of empty space between a cover and its reflection.
     */
    private static final int REFLECTION_GAP = 4;

    private Context mContext;
    private Integer[] mImageIds;
    /**
     * One finished view per drawable id, at the same index. getView returns these views and never
     * uses convertView.
     */
    private ImageView[] mImages;
    private int mWidth, mHeight;

    public ImageAdapter(Context c, Integer[] ImageIds) {
        mContext = c;
        mImageIds = ImageIds;
        mImages = new ImageView[ImageIds.length];
    }

    public void setScreenSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Scales each cover to half the screen width, no taller than half the screen, and adds below
     * it the lower half of the cover upside down, fading out.
     */
    public void createReflectedImages() {
        for (int i = 0; i < mImageIds.length; i++) {
            Bitmap original = BitmapFactory.decodeResource(mContext.getResources(), mImageIds[i]);
            // Fits the cover in half the screen's width and half its height, keeping its
            // proportions. Example: on a 480x800 screen, a 300x400 image gets min(240/300,
            // 400/400) = 0.8 and becomes 240x320.
            float scale = Math.min(mWidth / 2f / original.getWidth(), mHeight / 2f / original.getHeight());
            int width = (int) (original.getWidth() * scale);
            int height = (int) (original.getHeight() * scale);
            Bitmap cover = Bitmap.createScaledBitmap(original, width, height, true);

            Matrix matrix = new Matrix();
            // A vertical flip. Applied to rows height/2 to height, it gives the lower half upside
            // down, so the cover's bottom edge comes first. With height 320 that is 160 rows.
            matrix.preScale(1, -1);
            Bitmap reflection = Bitmap.createBitmap(cover, 0, height / 2, width, height / 2, matrix, false);

            // The cover, the gap and the half-height reflection stacked, for example 320 + 4 + 160
            // = 484 rows.
            Bitmap withReflection = Bitmap.createBitmap(width, height + REFLECTION_GAP + height / 2,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(withReflection);
            canvas.drawBitmap(cover, 0, 0, null);
            canvas.drawBitmap(reflection, 0, height + REFLECTION_GAP, null);

            Paint fade = new Paint();
            // The gradient runs from partly opaque white at the cover's bottom edge to fully
            // transparent at the bottom of the bitmap.
            fade.setShader(new LinearGradient(0, height, 0, withReflection.getHeight(),
                    0x70FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
            // DST_IN keeps what is already drawn, scaled by the gradient's alpha. The reflection
            // therefore fades out while keeping its colours. The rectangle starts at height, so
            // the cover itself is left as it is.
            fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawRect(0, height, width, withReflection.getHeight(), fade);

            ImageView imageView = new ImageView(mContext);
            imageView.setImageBitmap(withReflection);
            // The layout size equals the bitmap size, so the Gallery gives each item exactly the
            // space of its cover and reflection.
            imageView.setLayoutParams(new Gallery.LayoutParams(width, withReflection.getHeight()));
            mImages[i] = imageView;
        }
    }

    public int getCount() {
        return mImageIds.length;
    }

    public Object getItem(int position) {
        // The item is the position itself, boxed as an Integer.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return mImages[position];
    }
}
