/*
 * Holds one fixed query name and value, built only through the two factories because the
 * constructor is private; ApiClient URL-encodes both parts when it builds a query string.
 */
package com.sydero.affmlight.net.http;

public class QueryParam {

    private final String name;
    private final String value;

    private QueryParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * For example, fromLong("id", 42) stores the value "42".
     */
    public static QueryParam fromLong(String name, long value){
        return new QueryParam(name, String.valueOf(value));
    }

    /**
     * The value is stored exactly as given, with no trimming or encoding.
     */
    public static QueryParam fromString(String name, String value){
        return new QueryParam(name, value);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
