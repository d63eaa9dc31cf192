/*
 * Sort and filter choices for the request list, each with a string resource title, an English
 * title, a one-letter code and a position index. `array` and `get` cover every choice except
 * `ALL`.
 */
package com.sydero.affmlight.model;

import com.sydero.affmlight.R;

public enum RequestSortType {
    FAVORITE(R.string.favorite, "Favorite", "F", 0),
    INVOLVED(R.string.involved, "Involved", "U", 1),
    SPECIAL(R.string.special, "Special", "S", 2),
    RECENT(R.string.recent, "Recent", "T", 3),
    NO_WORK(R.string.no_work, "No Work", "N", 4),
    ALL(R.string.all, "All", "A", 5);

    /**
     * Leaves out `ALL`, so anything built from this array shows five choices, indexed 0 to 4.
     */
    public final static RequestSortType[] array = {FAVORITE, INVOLVED, SPECIAL, RECENT, NO_WORK};

    /**
     * Maps a stored code back to its constant. `ALL`'s code "A" is not handled, so it throws like
     * any unknown code.
     */
    public static RequestSortType get(String sortType)
    {
        switch (sortType) {
            case "F": return FAVORITE;
            case "U": return INVOLVED;
            case "S": return SPECIAL;
            case "T": return RECENT;
            case "N": return NO_WORK;
            default: throw new IllegalArgumentException(String.format("Sort type %s not recognized.", sortType));
        }
    }

    public final int title;
    public final int index;
    public final String stringTitle;
    public final String sortType;

    RequestSortType(int title, String stringTitle, String sortType, int index) {
        this.title = title;
        this.stringTitle = stringTitle;
        this.sortType = sortType;
        this.index = index;
    }
}
