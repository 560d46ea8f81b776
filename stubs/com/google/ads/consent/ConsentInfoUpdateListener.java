// Stand-in for the Google consent SDK's ConsentInfoUpdateListener: the updated status, or the reason an
// update failed.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
