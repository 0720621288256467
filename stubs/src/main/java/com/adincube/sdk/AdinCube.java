// Stand-in for the AdinCube SDK, which no registry serves: no ad network is called. A load makes an
// ad ready on the main thread; a shown interstitial is a plain dialog whose close reports it hidden.
package com.adincube.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public final class AdinCube {

    private static String appKey;

    private AdinCube() {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class Banner {

        public enum Size {
            BANNER_AUTO
        }

        private Banner() {
        }

        public static BannerView createView(Context context, Size size) {
            return new BannerView(context);
        }

        public static void load(BannerView bannerView) {
            post(bannerView::onLoaded);
        }
    }

    public static final class Interstitial {

        private static boolean ready;
        private static AdinCubeInterstitialEventListener listener;

        private Interstitial() {
        }

        public static void init(Activity activity) {
            ready = false;
            post(() -> {
                ready = true;
                if (listener != null) {
                    listener.onAdCached();
                }
            });
        }

        public static boolean isReady(Context context) {
            return ready;
        }

        public static void setEventListener(AdinCubeInterstitialEventListener eventListener) {
            listener = eventListener;
        }

        public static void show(Activity activity) {
            if (!ready) {
                return;
            }
            ready = false;
            final AdinCubeInterstitialEventListener shownListener = listener;
            TextView adView = new TextView(activity);
            adView.setText("Ad");
            Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(adView);
            adView.setOnClickListener(v -> shownListener.onAdClicked());
            dialog.setOnDismissListener(d -> shownListener.onAdHidden());
            dialog.show();
            shownListener.onAdShown();
        }
    }
}
