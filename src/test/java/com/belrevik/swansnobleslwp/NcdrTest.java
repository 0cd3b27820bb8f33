/*
 * Tests Ncdr's command-line rebuild of an assets folder and its name and content ciphers, on a
 * temporary directory tree. main is given a "main" folder; the files sit in sibling assets and
 * drawable folders and in main/res/drawable, and everything written to main/assets is decrypted
 * back. The last test pins the failure results the app relies on: an empty name and a null byte
 * array.
 */
package com.belrevik.swansnobleslwp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

public class NcdrTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Writes the text in the platform charset, creating parent folders, under the rule's root,
     * which JUnit deletes after each test.
     */
    private File write(String path, String text) throws Exception {
        File file = new File(temp.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    @Test
    public void mainRebuildsAssetsFromBothSiblingFoldersAndMovesDrawables() throws Throwable {
        // This file must be gone afterwards, so main clears main/assets before writing.
        write("main/assets/stale", "left from an earlier run");
        write("assets/swan_sound_set1.wav", "sound");
        write("drawable/swans_set1.png", "wallpaper");
        write("main/res/drawable/icon.png", "drawable");
        File launcher = write("main/res/drawable/ic_launcher.png", "launcher");

        Ncdr.main(new String[] {new File(temp.getRoot(), "main").getPath()});

        Map<String, String> plain = new TreeMap<>();
        for (File file : new File(temp.getRoot(), "main/assets").listFiles()) {
            plain.put(Ncdr.decryptName(file.getName()),
                    new String(Ncdr.decodeFile(new FileInputStream(file))));
        }
        // Files from both siblings and the moved drawable all end up encrypted. icon.png leaves
        // res, while ic_launcher.png stays.
        assertEquals("{icon.png=drawable, swan_sound_set1.wav=sound, swans_set1.png=wallpaper}",
                plain.toString());
        assertTrue(launcher.exists());
        assertFalse(new File(temp.getRoot(), "main/res/drawable/icon.png").exists());
    }

    @Test
    public void decryptTurnsAnEncryptedFileBack() throws Throwable {
        temp.newFolder("main");
        // main runs first, on an empty folder, so that main/assets exists for encrypt to write
        // into under the encrypted name.
        Ncdr.main(new String[] {new File(temp.getRoot(), "main").getPath()});
        File source = write("plain.txt", "some bytes");
        Ncdr.encrypt("testkey1", source);
        File encrypted = new File(temp.getRoot(), "main/assets/" + Ncdr.encryptName("plain.txt"));
        assertFalse(new String(Files.readAllBytes(encrypted.toPath())).equals("some bytes"));

        // decrypt rewrites the given file in place, as the re-read shows.
        Ncdr.decrypt("testkey1", encrypted);
        assertArrayEquals("some bytes".getBytes(), Files.readAllBytes(encrypted.toPath()));
    }

    @Test
    public void foreignNamesAndBytesGiveEmptyNameAndNull() {
        // Each input is one Ncdr did not produce: a plain folder name, text that is not base64,
        // and a well-formed base64 string; all give "".
        assertEquals("", Ncdr.decryptName("images"));
        assertEquals("", Ncdr.decryptName("not base64!"));
        assertEquals("", Ncdr.decryptName("AAAAAAAAAAA="));
        // A stream whose read throws makes decodeFile return null instead of throwing.
        assertNull(Ncdr.decodeFile(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("unreadable");
            }
        }));
    }
}
