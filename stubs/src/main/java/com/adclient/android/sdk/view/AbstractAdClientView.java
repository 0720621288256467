// Stand-in for the Epom (AdClient) SDK's base of the ads that its listeners are told about.
package com.adclient.android.sdk.view;

public abstract class AbstractAdClientView {
}
