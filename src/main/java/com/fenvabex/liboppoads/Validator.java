/*
 * An id is valid when it is non-null and not blank, so null, "" and "  " all fail.
 */
package com.fenvabex.liboppoads;

public class Validator {
    public static boolean idIsValid(String id) {
        return id != null && !id.trim().isEmpty();
    }
}
