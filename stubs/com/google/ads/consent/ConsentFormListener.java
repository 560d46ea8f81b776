// Stand-in for the Google consent SDK's ConsentFormListener: JsCcb.. form loaded, D8rg.. form opened,
// sy9j.. form closed with the chosen status (and whether the user prefers an ad-free version), s8pH.. error.
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void JsCcbTw0TVPICZujt5() {
    }

    public void D8rgav33KdgYwZXyVfVLTMSLpVsC() {
    }

    public void sy9j0WXJY8gxKOBTZxIU1gIzCr(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void s8pHaMaPUcP3pgoIgSA6dpcnV2(String errorDescription) {
    }
}
