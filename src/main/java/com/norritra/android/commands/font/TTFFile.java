package com.norritra.android.commands.font;

import java.util.Set;

/**
 * The names read from a TrueType font's name table.
 */
public class TTFFile {
    private final String fullName;
    private final Set<String> familyNames;

    TTFFile(String fullName, Set<String> familyNames) {
        this.fullName = fullName;
        // The set is stored as given, not copied.
        this.familyNames = familyNames;
    }

    /**
     * The full font name, or null when the font has none.
     */
    public String getFullName() {
        return fullName;
    }

    public Set<String> getFamilyNames() {
        // Returns the stored set itself, so a caller's changes show in this object.
        return familyNames;
    }
}
