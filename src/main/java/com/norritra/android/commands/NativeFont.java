/*
 * Builds a map from font family name to the full names of the fonts in that family, by parsing
 * every file in three system font directories with FontFileReader. It answers the Unity request
 * with that map, which is empty when nothing could be read.
 */
package com.norritra.android.commands;

import com.norritra.android.commands.font.FontFileReader;
import com.norritra.android.commands.font.TTFFile;
import com.norritra.android.data.UnityRequest;
import com.norritra.android.interfaces.NativeCommand;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class NativeFont extends NativeCommand {
    public void getFontList(UnityRequest request){
        String[] scanDirectories = new String[]{"/system/fonts", "/system/font", "/data/fonts"};

        HashMap<String, ArrayList<String>> fontMap = new HashMap<>();

        TTFAnalyzer ttfAnalyzer = new TTFAnalyzer();
        for (String fontDir : scanDirectories) {
            File dir = new File(fontDir);
            // Missing directories are skipped, and listFiles returns null when the path is not a
            // readable directory.
            if (dir.exists()) {
                File[] fontFiles = dir.listFiles();
                if (fontFiles != null) {
                    for (File fontFile : fontFiles) {
                        try {
                            TTFFile ttf = FontFileReader.readTTF(fontFile.getAbsolutePath());
                            String fullName = ttf.getFullName();
                            Set<String> familyNames = ttf.getFamilyNames();
                            int cnt = familyNames.size();
                            String[] names = new String[cnt];
                            familyNames.toArray(names);
                            // A font with several family names is added under each of them, and
                            // lists may hold repeats, since a full name is appended without
                            // checking whether it is already present.
                            for (int i=0; i < cnt; i++) {
                                String familyName = names[i];
                                // A file without a full name adds nothing to the map.
                                if (fullName != null)
                                {
                                    if(fontMap.containsKey(familyName))
                                        fontMap.get(familyName).add(fullName);
                                    else
                                    {
                                        ArrayList<String> fullNameList = new ArrayList<>();
                                        fullNameList.add(fullName);
                                        fontMap.put(familyName, fullNameList);
                                    }
                                }
                            }
                        } catch (IOException e) {
                            // A file that fails to parse with IOException is printed and skipped,
                            // and the scan goes on.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        request.respond(fontMap);
    }
}
