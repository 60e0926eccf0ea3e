/*
 * getName derives a label from the type; for example, type 0 gives hss0.
 */
package com.cytavex.hss.data;

/**
 * An HSS authentication request; its type selects the url and the body (0: register).
 */
public class HSSRequest {
    public final int type;

    public HSSRequest(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return "hss" + type;
    }
}
