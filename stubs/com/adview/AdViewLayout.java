/*
 * Stand-in for the ad SDK's banner: ad services are not rebuilt here. It shows the word "Ad",
 * reports a display each time it is attached to a window and a click each time it is tapped.
 */
package com.adview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdViewLayout extends TextView {
    private AdViewInterface mAdViewInterface;

    public AdViewLayout(Activity activity, String key) {
        super(activity);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdViewInterface != null) {
                    mAdViewInterface.onClickAd();
                }
            }
        });
    }

    public void setAdViewInterface(AdViewInterface adViewInterface) {
        mAdViewInterface = adViewInterface;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAdViewInterface != null) {
            mAdViewInterface.onDisplayAd();
        }
    }
}
