package com.pridanor.audiorecitation.models;

// Reciter id paired with its display name
public class Reciter {
    /**
     * Stores both values as given; nulls are not checked.
     */
    public String id;
    public String displayName;

    public Reciter(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }
}
