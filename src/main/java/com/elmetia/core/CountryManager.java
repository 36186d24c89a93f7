package com.elmetia.core;

import android.content.Context;

import com.elmetia.model.LoginArgs;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The phone countries offered at sign-in: ISO code and dialling code, with the name in the
 * language of the context.
 */
public class CountryManager {

    private static final String[][] TABLE = {
            {"CN", "86"}, {"HK", "852"}, {"TW", "886"}, {"US", "1"}, {"CA", "1"}, {"GB", "44"},
            {"DE", "49"}, {"FR", "33"}, {"JP", "81"}, {"KR", "82"}, {"SG", "65"}, {"AU", "61"}};

    public static ArrayList<LoginArgs> getCountries(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        ArrayList<LoginArgs> list = new ArrayList<LoginArgs>();
        for (String[] row : TABLE) {
            list.add(new LoginArgs(new Locale("", row[0]).getDisplayCountry(locale), row[1], row[0]));
        }
        return list;
    }

    /** The country with this ISO code (any case), or null. */
    public static LoginArgs findByCode(Context context, String isoCountry) {
        for (LoginArgs args : getCountries(context)) {
            if (args.countryCode.equalsIgnoreCase(isoCountry)) {
                return args;
            }
        }
        return null;
    }
}
