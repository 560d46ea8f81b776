/*
 * preloadAd does nothing until attach has been given a loader; a later attach replaces the earlier
 * loader, and preloads then go to the new one.
 */
package rpd.rapidcleaner.app;

import rpd.rapidcleaner.app.utilits.adverts.InterstitialAdLoader;

/**
 * Holds the activity's result interstitial loader, so that screens can have the next ad loaded
 * ahead: what preloadAd loads is what the loader's next show uses.
 */
public class AdManager {
    private InterstitialAdLoader loader;

    public void attach(InterstitialAdLoader loader) {
        this.loader = loader;
    }

    public void preloadAd() {
        if (loader != null) {
            loader.loadAd(false, null);
        }
    }
}
