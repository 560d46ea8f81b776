// Stand-in for the Google consent SDK's ConsentForm: Builder(context, privacy URL) with BHgkU.. listener,
// kug5.. personalised option, inuU.. non-personalised option, C8oTE.. build; vf1L.. loads (loaded after a post),
// UjRJ.. shows an AlertDialog whose buttons hand the chosen status to the listener's closed callback.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final boolean personalizedOption;
    private final boolean nonPersonalizedOption;
    private boolean loaded;

    private ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener != null ? builder.listener : new ConsentFormListener() {
        };
        personalizedOption = builder.personalizedOption;
        nonPersonalizedOption = builder.nonPersonalizedOption;
    }

    public void vf1L3qcqqOfxQnhcIRRLeuXd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            listener.JsCcbTw0TVPICZujt5();
        });
    }

    public void UjRJP7QH8tg0wwCNs() {
        if (!loaded) {
            listener.s8pHaMaPUcP3pgoIgSA6dpcnV2("Consent form is not ready to be displayed.");
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle("Your data and ads")
                .setMessage("Ads in this app can be personalised for you or not. Privacy policy: " + privacyUrl)
                .setCancelable(false);
        if (personalizedOption)
            dialog.setPositiveButton("Personalised ads",
                    (d, which) -> listener.sy9j0WXJY8gxKOBTZxIU1gIzCr(ConsentStatus.PERSONALIZED, false));
        if (nonPersonalizedOption)
            dialog.setNegativeButton("Non-personalised ads",
                    (d, which) -> listener.sy9j0WXJY8gxKOBTZxIU1gIzCr(ConsentStatus.NON_PERSONALIZED, false));
        dialog.show();
        listener.D8rgav33KdgYwZXyVfVLTMSLpVsC();
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalizedOption;
        private boolean nonPersonalizedOption;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder BHgkUzMt3xHu7oVcKQGTKJC(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder kug5QQ64RAxNmbpaeFvuHJIpVL() {
            personalizedOption = true;
            return this;
        }

        public Builder inuU5kW1zZJoiD50Mzd2XqL() {
            nonPersonalizedOption = true;
            return this;
        }

        public ConsentForm C8oTEJe4WyEg2HCbDTJ3L7EHSz() {
            return new ConsentForm(this);
        }
    }
}
