package com.pridanor.audiorecitation.models;

// A favorites row: a reciter's favorite sura ids paired with the reciter's id
public class Reciter {
    /**
     * Stores both values as given; nulls are not checked.
     */
    public String soraIds;
    public String readerId;

    public Reciter(String soraIds, String readerId) {
        this.soraIds = soraIds;
        this.readerId = readerId;
    }
}
