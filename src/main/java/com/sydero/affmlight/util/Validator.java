/*
 * Static checks for null arguments and for null-or-empty values; checkNotNull throws
 * IllegalArgumentException with the given message.
 */
package com.sydero.affmlight.util;

/**
 * Validation methods.
 */
public class Validator {

    public static void checkNotNull(Object object, String msg) {
        if(object == null) {
            throw new IllegalArgumentException(msg);
        }
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    public static boolean isNullOrZero(Long number) {
        return number == null || number.equals(0L);
    }

    public static boolean isNotNullOrZero(Long number) {
        return !isNullOrZero(number);
    }

    /**
     * Double.equals treats -0.0 as different from 0.0, so isNullOrZero(-0.0) returns false.
     */
    public static boolean isNullOrZero(Double number) {
        return number == null || number.equals(0D);
    }
}
