/*
 * Turns a location row into one readable address line and a geo URI built from it, which a map app
 * can open as a search.
 */
package com.sydero.affmlight.model;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A business partner's address, readable as one line and as a geo URI for a map app.
 */
public class BPartnerLocation extends com.sydero.affmlight.data.BPartnerLocation {

    public BPartnerLocation(Cursor cursor) {
        super(cursor);
    }

    public BPartnerLocation(JSONObject json) {
        super(json);
    }

    /**
     * The non-empty parts joined by ", ", for example "Keizersgracht 1, 1015 AA Amsterdam,
     * Netherlands".
     */
    public String getFullAddress() {
        List<String> parts = new ArrayList<>();
        // Postal code and city are joined first, so they form one part separated by a space, not a
        // comma.
        for (String part : new String[]{getAddress1(), getAddress2(), join(getPostal(), getCity()), getCountryName()}) {
            if (!TextUtils.isEmpty(part)) {
                parts.add(part);
            }
        }
        return TextUtils.join(", ", parts);
    }

    /**
     * A geo URI that searches for the full address.
     */
    public Uri getGeoUri() {
        // Uri.encode escapes spaces and commas, so the whole address stays one q value.
        return Uri.parse("geo:0,0?q=" + Uri.encode(getFullAddress()));
    }

    private static String join(String postal, String city) {
        if (TextUtils.isEmpty(postal)) {
            return city;
        }
        return TextUtils.isEmpty(city) ? postal : postal + " " + city;
    }
}
