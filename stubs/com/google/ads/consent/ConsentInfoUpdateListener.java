// Stand-in for the Google consent SDK's ConsentInfoUpdateListener: s8pH.. gets the updated status,
// sy9j.. the reason an update failed.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void s8pHaMaPUcP3pgoIgSA6dpcnV2(ConsentStatus consentStatus);

    void sy9j0WXJY8gxKOBTZxIU1gIzCr(String errorDescription);
}
