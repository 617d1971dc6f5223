package com.pridanor.audiorecitation.models;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

// Represent a reciter's recitation
public class Recitation implements Serializable {
    public String id, name, englishName, url, folder;
    // Comma separated list, also kept split in ayahList
    private String ayahs;
    private List<String> ayahList;

    public Recitation(String id, String name, String englishName, String url,
                      String ayahs, String folder) {
        this.id = id;
        this.name = name;
        this.englishName = englishName;
        this.url = url;
        this.ayahs = ayahs;
        this.folder = folder;
        // ayahs must not be null. split drops trailing empty strings, so "1,2," gives ["1", "2"].
        // The list has a fixed size.
        ayahList = Arrays.asList(ayahs.split(","));
    }

    public String getAyahs() {
        return ayahs;
    }

    /**
     * Keeps ayahList in step with ayahs.
     */
    public void setAyahs(String ayahs) {
        this.ayahs = ayahs;
        ayahList = Arrays.asList(ayahs.split(","));
    }

    public List<String> getAyahList() {
        return ayahList;
    }

    /**
     * Throws if ayahs held only commas, because split then returns an empty list.
     */
    public String getFirstAyah() {
        return (String) ayahList.get(0);
    }

    public String getLastAyah() {
        return (String) ayahList.get(ayahList.size() - 1);
    }

    @Override
    public String toString() {
        return name + "\n" + englishName;
    }
}
