/*
 * Wraps the caller's map itself, so changes made through getFields show in get, which returns null
 * for an absent field.
 */
package com.cytavex.hss.data;

import java.util.HashMap;

/**
 * One entry of the HSS catalog: its fields by the names the catalog response declares.
 */
public class Movie {
    private final HashMap<String, String> fields;

    public Movie(HashMap<String, String> fields) {
        this.fields = fields;
    }

    public String get(String field) {
        return fields.get(field);
    }

    public HashMap<String, String> getFields() {
        return fields;
    }
}
