// Stand-in for Google Mobile Ads' InterstitialAd (the SDK is not served here): the type alone.
package com.google.android.gms.ads.interstitial

abstract class InterstitialAd
