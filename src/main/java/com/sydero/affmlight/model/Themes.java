/*
 * Lists the app's selectable themes, each pairing a style resource with a display name and an
 * index. displayNames collects the names in declaration order, so entry i matches the constant
 * whose ordinal is i, which equals its index field here.
 */
package com.sydero.affmlight.model;

import com.sydero.affmlight.R;

public enum Themes {
    SYDERO_LIGHT(R.style.SydeRo_Light, "SydeRo Light", 0),
    SYDERO_DARK(R.style.SydeRo_Dark,   "SydeRo Dark", 1),
    ONYX_LIGHT(R.style.Onyx_Light,       "Onyx Light", 2),
    ONYX_DARK(R.style.Onyx_Dark,         "Onyx Dark", 3);

    public final int themeResourceId;
    public final String displayName;
    public final int index;

    Themes(int themeResourceId, String displayName, int index) {
        this.themeResourceId = themeResourceId;
        this.displayName = displayName;
        this.index = index;
    }

    public static final String[] displayNames;

    static {
        displayNames = new String[Themes.values().length];

        for(int i=0; i<Themes.values().length; i++) {
            displayNames[i] = Themes.values()[i].displayName;
        }
    }
}
