/*
 * Builds, on first use, a fixed map from a device language code ("fr", "en", "es", "it") to the
 * sources languages offered for it, each a LabeledValue of country name string resource, sources
 * language code and flag drawable. getCountriesByLanguage flattens that map into one list for
 * callers that need every code at once.
 */
package com.peltara.fba;

import com.peltara.fba.footaddict.model.LabeledValue;
import com.peltara.fba.rugbyaddict.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sources languages offered at first start, by device language. Each entry is (country name,
 * sources language code, flag drawable or 0).
 */
public class Countries {
    private static Map<String, ArrayList<LabeledValue>> countries;

    public static Map<String, ArrayList<LabeledValue>> getCountries() {
        // The map is built only once and the same object is returned afterwards, so a caller that
        // changes it changes what later calls see.
        if (countries == null) {
            countries = new HashMap<>();
            countries.put("fr", list(new LabeledValue(R.string.country_france, "fr", 0),
                    new LabeledValue(R.string.country_belgium, "fr-be", 0)));
            countries.put("en", list(new LabeledValue(R.string.country_uk, "en", 0)));
            countries.put("es", list(new LabeledValue(R.string.country_spain, "es", 0),
                    new LabeledValue(R.string.country_argentina, "es-ar", 0)));
            countries.put("it", list(new LabeledValue(R.string.country_italy, "it", 0)));
        }
        return countries;
    }

    /** Every offered code, all languages together. */
    public static List<LabeledValue> getCountriesByLanguage() {
        List<LabeledValue> all = new ArrayList<>();
        // HashMap order is not defined, so the languages may come in any order, while the entries
        // within one language keep their listed order.
        for (ArrayList<LabeledValue> values : getCountries().values()) {
            all.addAll(values);
        }
        return all;
    }

    /**
     * The result is copied into an ArrayList because Arrays.asList alone gives a fixed-size list
     * that cannot grow.
     */
    private static ArrayList<LabeledValue> list(LabeledValue... values) {
        return new ArrayList<>(Arrays.asList(values));
    }
}
