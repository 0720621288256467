// Stand-in for the Epom (AdClient) SDK's configuration keys.
package com.adclient.android.sdk.type;

public enum ParamsType {
    AD_PLACEMENT_KEY,
    AD_SERVER_URL,
    ADTYPE,
    CUSTOM,
    REFRESH_AFTER_CLICK,
    REFRESH_INTERVAL
}
