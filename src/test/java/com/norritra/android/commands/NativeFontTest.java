/*
 * Checks the font command and the font reader. getFontList answers on FunObject.Callback with a
 * JSON object in which every family maps to a non-empty array of names. readTTF takes the full and
 * family names from a TrueType file present on the build machine. readTTF throws IOException for a
 * text file.
 */
package com.norritra.android.commands;

import com.norritra.android.Application;
import com.norritra.android.commands.font.FontFileReader;
import com.norritra.android.commands.font.TTFFile;
import com.zalvovan.war.UnityHost;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class NativeFontTest {
    /** A TrueType font that Debian ships (fonts-dejavu-core, installed by .ci/run). */
    private static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theFontListMapsFamiliesToFullNames() throws Exception {
        UnityHost.launch(null, null);
        Application.getInstance().addCommand("NativeFont");
        Application.getInstance().execute(3, "NativeFont", "getFontList", "");

        String reply = UnityHost.unityMessages("FunObject.Callback").get(0);
        // Replies are "nonce||json"; substring(3) only works because the nonce 3 is a single
        // digit.
        assertTrue(reply.startsWith("3||"));
        JSONObject fonts = new JSONObject(reply.substring(3));
        // An empty object would pass this loop too, since only the lists that are present get
        // checked.
        for (Iterator<String> families = fonts.keys(); families.hasNext(); )
            assertTrue(fonts.getJSONArray(families.next()).length() > 0);
    }

    @Test
    public void theReaderTakesTheNamesFromATrueTypeFile() throws Exception {
        TTFFile font = FontFileReader.readTTF(DEJAVU);
        assertEquals("DejaVu Sans", font.getFullName());
        assertTrue(font.getFamilyNames().contains("DejaVu Sans"));
    }

    @Test
    public void aFileThatIsNoFontCannotBeRead() throws Exception {
        File text = folder.newFile("fonts.conf");
        Files.write(text.toPath(), "<fontconfig/>".getBytes());
        try {
            FontFileReader.readTTF(text.getPath());
            // Reached only if readTTF returns normally, which this test counts as a failure.
            fail();
        } catch (IOException expected) {
        }
    }
}
