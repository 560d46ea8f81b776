// Stand-in for the Google consent SDK's ConsentFormListener: the form loaded, opened, closed with the chosen
// status (and whether the user prefers an ad-free version), or failed.
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String errorDescription) {
    }
}
