/*
 * Shows one square swatch per colour of the colour array, side by side in a horizontal
 * LinearLayout. Each swatch's click listener holds its own colour. On a tap it passes that colour
 * to the listener given to the constructor, then dismisses the dialog. onCreate builds the row
 * afresh each time.
 */
package com.solvoTix.reader;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solvoTix.eNovel.diming.R;

/**
 * Offers the colours of the integer-array "color" as swatches, the initial colour's swatch marked
 * by a grey frame. A tap on a swatch reports its colour and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private OnColorChangedListener mListener;
    private int mInitialColor;

    public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
        super(context);
        mListener = listener;
        mInitialColor = initialColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Color_Dlg_Title);
        LinearLayout swatches = new LinearLayout(getContext());
        // 40 density-independent pixels in screen pixels, for example 80 at a density of 2.
        int size = (int) (40 * getContext().getResources().getDisplayMetrics().density);
        for (final int color : getContext().getResources().getIntArray(R.array.color)) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(color);
            // An exact int match. If the initial colour is not in the array, no swatch is framed;
            // if it appears twice, both are framed.
            if (color == mInitialColor) {
                // The frame is an eighth of the swatch, for example 10 pixels on an 80-pixel
                // swatch.
                shape.setStroke(size / 8, Color.GRAY);
            }
            View swatch = new View(getContext());
            swatch.setBackground(shape);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The colour is reported before the dialog closes.
                    mListener.colorChanged(color);
                    dismiss();
                }
            });
            // The width and height passed here keep every swatch square and the same size.
            swatches.addView(swatch, size, size);
        }
        setContentView(swatches);
    }
}
