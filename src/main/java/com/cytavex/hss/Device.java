/*
 * Immutable record: the constructor sets id, name and activation date once, and the
 * package-private getters return them unchanged.
 */
package com.cytavex.hss;

/**
 * A device activated on the user's account, as listed by the activation response.
 */
class Device {
    private final String id;
    private final String name;
    private final long activationDate;

    Device(String id, String name, long activationDate) {
        this.id = id;
        this.name = name;
        this.activationDate = activationDate;
    }

    String getId() {
        return id;
    }

    String getName() {
        return name;
    }

    long getActivationDate() {
        return activationDate;
    }
}
