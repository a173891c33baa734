/*
 * Parses a TrueType file with fontbox and returns a TTFFile holding the first full-name record and
 * every distinct family-name record of its naming table, in table order.
 */
package com.norritra.android.commands.font;

import org.apache.fontbox.ttf.NameRecord;
import org.apache.fontbox.ttf.NamingTable;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.io.RandomAccessReadBufferedFile;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

public class FontFileReader {
    /**
     * Reads the full name and every family name of a TrueType file; a file that is not one throws
     * IOException.
     */
    public static TTFFile readTTF(String path) throws IOException {
        // try-with-resources closes the parsed font whether reading the names succeeds or throws.
        try (TrueTypeFont font = new TTFParser().parse(new RandomAccessReadBufferedFile(path))) {
            NamingTable naming = font.getNaming();
            if (naming == null)
                throw new IOException("no name table: " + path);

            String fullName = null;
            // The LinkedHashSet drops family names repeated across platforms while keeping
            // first-seen order.
            Set<String> familyNames = new LinkedHashSet<>();
            for (NameRecord record : naming.getNameRecords()) {
                // The table may hold a full name per platform and language; only the first is
                // kept, and later ones fall to the else branch, whose id does not match, so they
                // are dropped.
                if (record.getNameId() == NameRecord.NAME_FULL_FONT_NAME && fullName == null)
                    fullName = record.getString();
                else if (record.getNameId() == NameRecord.NAME_FONT_FAMILY_NAME)
                    familyNames.add(record.getString());
            }
            return new TTFFile(fullName, familyNames);
        }
    }
}
