// Stand-in for the Google consent SDK's ConsentInformation: one per app (cFUEP.. getInstance); vf1L.. requests an
// update and reports the stored status after a post; BHgkU.. tells whether the device's country (network, SIM,
// then locale) is in the EU/EEA or unknown; koWH.. sets the status and keeps it in SharedPreferences.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentInformation {
    private static final List<String> EEA_COUNTRIES = Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");
    private static ConsentInformation instance;
    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context;
    }

    public static synchronized ConsentInformation cFUEP2xocNJFgGSmVFkX7fxIqhlX(Context context) {
        if (instance == null) instance = new ConsentInformation(context.getApplicationContext());
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    public void vf1L3qcqqOfxQnhcIRRLeuXd(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (publisherIds == null || publisherIds.length == 0)
                listener.sy9j0WXJY8gxKOBTZxIU1gIzCr("No publisher ids given.");
            else
                listener.s8pHaMaPUcP3pgoIgSA6dpcnV2(ConsentStatus.valueOf(
                        prefs().getString("consent_status", ConsentStatus.UNKNOWN.name())));
        });
    }

    public boolean BHgkUzMt3xHu7oVcKQGTKJC() {
        String country = "";
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getNetworkCountryIso();
            if (country == null || country.isEmpty()) country = telephony.getSimCountryIso();
        }
        if (country == null || country.isEmpty()) country = Locale.getDefault().getCountry();
        return country == null || country.isEmpty() || EEA_COUNTRIES.contains(country.toUpperCase(Locale.ROOT));
    }

    public void koWHyXKsfyBMhW2clt(ConsentStatus status) {
        prefs().edit().putString("consent_status", status.name()).apply();
    }
}
