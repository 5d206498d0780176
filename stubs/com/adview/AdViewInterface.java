/*
 * Stand-in for the ad SDK's callback interface: ad services are not rebuilt here. It holds the two
 * calls ShowPageAct.showAd makes.
 */
package com.adview;

public interface AdViewInterface {
    void onClickAd();

    void onDisplayAd();
}
