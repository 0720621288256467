// Stand-in for the Epom (AdClient) SDK's interstitial, which no registry serves: no ad server is
// called. A load makes an ad ready on the main thread; show opens a plain dialog whose close reports
// the ad closed. Every listener added is told of each event.
package com.adclient.android.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.adclient.android.sdk.listeners.ClientAdListener;
import com.adclient.android.sdk.type.ParamsType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class AdClientInterstitial extends AbstractAdClientView {

    private final Context context;
    private final List<ClientAdListener> listeners = new ArrayList<>();
    private Map<ParamsType, ?> configuration;
    private boolean adLoaded;
    private boolean destroyed;

    public AdClientInterstitial(Context context) {
        this.context = context;
    }

    public void setConfiguration(Map<ParamsType, ?> configuration) {
        this.configuration = configuration;
    }

    public void addClientAdListener(ClientAdListener listener) {
        listeners.add(listener);
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void load() {
        if (configuration == null || !configuration.containsKey(ParamsType.AD_PLACEMENT_KEY)) {
            tellListeners(listener -> listener.onFailedToReceiveAd(this));
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            adLoaded = true;
            tellListeners(listener -> {
                listener.onReceivedAd(this);
                listener.onLoadingAd(this, "loaded");
            });
        });
    }

    public void show() {
        if (!adLoaded) {
            return;
        }
        adLoaded = false;
        TextView adView = new TextView(context);
        adView.setText("Ad");
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(adView);
        adView.setOnClickListener(v -> tellListeners(listener -> listener.onClickedAd(this)));
        dialog.setOnDismissListener(d -> tellListeners(listener -> listener.onClosedAd(this)));
        dialog.show();
    }

    // Iterates over a copy, since a listener may add another while it is told.
    private void tellListeners(Consumer<ClientAdListener> event) {
        for (ClientAdListener listener : new ArrayList<>(listeners)) {
            event.accept(listener);
        }
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        destroyed = true;
        adLoaded = false;
    }
}
