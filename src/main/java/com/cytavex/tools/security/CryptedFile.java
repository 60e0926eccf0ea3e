/*
 * A serializable bean of one encrypted file's metadata; its two random names point at the two
 * copies on disk, and saveCount picks which of them holds the latest save.
 */
package com.cytavex.tools.security;

import java.io.Serializable;

/**
 * Metadata of one encrypted file: its clear name, the random names of its two copies on disk and how
 * many times it was saved (an odd count means copy 1 is the newer one).
 */
public class CryptedFile implements Serializable {
    /**
     * Fixed so that serialized instances still read after compatible changes to the class; change
     * it only when old stored forms must be rejected.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String randomName1;
    private String randomName2;
    private int saveCount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRandomName1() {
        return randomName1;
    }

    public void setRandomName1(String randomName1) {
        this.randomName1 = randomName1;
    }

    public String getRandomName2() {
        return randomName2;
    }

    public void setRandomName2(String randomName2) {
        this.randomName2 = randomName2;
    }

    public int getSaveCount() {
        return saveCount;
    }

    public void setSaveCount(int saveCount) {
        this.saveCount = saveCount;
    }
}
