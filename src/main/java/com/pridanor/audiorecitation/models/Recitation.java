package com.pridanor.audiorecitation.models;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

// Represent a reciter's recitation
public class Recitation implements Serializable {
    public String id, name, englishName, category, hostName;
    // Comma separated sura ids, also kept split in sowarList
    private String sowar;
    private List<String> sowarList;

    public Recitation(String id, String name, String englishName, String category,
                      String sowar, String hostName) {
        this.id = id;
        this.name = name;
        this.englishName = englishName;
        this.category = category;
        this.sowar = sowar;
        this.hostName = hostName;
        // sowar must not be null. split drops trailing empty strings, so "1,2," gives ["1", "2"].
        // The list has a fixed size.
        sowarList = Arrays.asList(sowar.split(","));
    }

    public String getSowar() {
        return sowar;
    }

    /**
     * Keeps sowarList in step with sowar.
     */
    public void setSowar(String sowar) {
        this.sowar = sowar;
        sowarList = Arrays.asList(sowar.split(","));
    }

    public List<String> getSowarList() {
        return sowarList;
    }

    /**
     * Throws if sowar held only commas, because split then returns an empty list.
     */
    public String getFirstSowra() {
        return sowarList.get(0);
    }

    public String getLastSowra() {
        return sowarList.get(sowarList.size() - 1);
    }

    @Override
    public String toString() {
        return name + "\n" + englishName;
    }
}
