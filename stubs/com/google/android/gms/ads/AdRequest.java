package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad request, not the SDK.
 */
public class AdRequest {
}
