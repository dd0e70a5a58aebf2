/*
 * Works out a country code once, in the constructor, and afterwards answers with the code or its
 * English name. The answer doesn't follow later SIM or locale changes.
 */
package com.android.rewards.widget.countrypicker;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The device's country: the SIM's, else the network's, else the locale's.
 */
public class CountrySelector {
    private final String countryCode;

    public CountrySelector(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = telephony == null ? null : telephony.getSimCountryIso();
        if (TextUtils.isEmpty(code) && telephony != null) {
            code = telephony.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        // Upper-cased with the root locale, so the code is the same in every device language; e.g.
        // "de" becomes "DE".
        countryCode = code.toUpperCase(Locale.ROOT);
    }

    public String getSelectedCountryName() {
        return new Locale("", countryCode).getDisplayCountry(Locale.ENGLISH);
    }

    public String getSelectedCountryNameCode() {
        return countryCode;
    }
}
