// Stand-in for the AdinCube SDK's banner view: once loaded it reports shown, and a click reports a click.
package com.adincube.sdk;

import android.content.Context;
import android.widget.TextView;

public class BannerView extends TextView {

    private AdinCubeBannerEventListener eventListener;
    private boolean loaded;

    BannerView(Context context) {
        super(context);
        setText("Ad");
        setOnClickListener(v -> {
            if (loaded && eventListener != null) {
                eventListener.onAdClicked(this);
            }
        });
    }

    public void setEventListener(AdinCubeBannerEventListener listener) {
        eventListener = listener;
    }

    void onLoaded() {
        loaded = true;
        if (eventListener != null) {
            eventListener.onAdLoaded(this);
            eventListener.onAdShown(this);
        }
    }

    public void destroy() {
        loaded = false;
        eventListener = null;
    }
}
