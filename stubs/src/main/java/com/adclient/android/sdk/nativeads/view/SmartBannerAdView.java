// Stand-in for the Epom (AdClient) SDK's banner view, which no registry serves: no ad server is
// called. Once loaded it reports an impression, and a click reports a click.
package com.adclient.android.sdk.nativeads.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.adclient.android.sdk.type.ParamsType;

import java.util.Map;

public class SmartBannerAdView extends TextView {

    public interface SmartBannerAdViewListener {

        void onBannerImpression(SmartBannerAdView banner);

        void onBannerLoading(SmartBannerAdView banner, boolean loading, String cause);

        void onBannerFailed(SmartBannerAdView banner, String cause);

        void onBannerRefreshed(SmartBannerAdView banner, String url);

        void onBannerClicked(SmartBannerAdView banner);
    }

    private AdSize adSize;
    private Map<ParamsType, ?> configuration;
    private SmartBannerAdViewListener listener;
    private boolean loaded;

    public SmartBannerAdView(Context context) {
        super(context);
        setText("Ad");
        setOnClickListener(v -> {
            if (loaded && listener != null) {
                listener.onBannerClicked(this);
            }
        });
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setConfiguration(Map<ParamsType, ?> configuration) {
        this.configuration = configuration;
    }

    public void setListener(SmartBannerAdViewListener listener) {
        this.listener = listener;
    }

    public void load(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean configured = configuration != null && configuration.containsKey(ParamsType.AD_PLACEMENT_KEY);
            loaded = configured;
            if (listener == null) {
                return;
            }
            listener.onBannerLoading(this, false, null);
            if (configured) {
                listener.onBannerImpression(this);
            } else {
                listener.onBannerFailed(this, "No placement key");
            }
        });
    }

    public void resume(Context context) {
    }

    public void pause() {
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
