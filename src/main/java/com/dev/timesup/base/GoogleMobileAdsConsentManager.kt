package com.dev.timesup.base

/**
 * Declared by BaseActivity for the ads consent flow; nothing in the app calls it yet.
 */
class GoogleMobileAdsConsentManager
