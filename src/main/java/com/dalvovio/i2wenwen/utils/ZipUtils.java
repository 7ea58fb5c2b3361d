/*
 * Extracts every entry of a zip archive with java.util.zip into a destination folder, creating
 * folders as needed, and keeps files already there unless overwriting is asked for.
 */
package com.dalvovio.i2wenwen.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    /**
     * Unpacks zipPath into destDir. An existing file is replaced only when isReWrite is true.
     */
    public static void unzip(String zipPath, String destDir, boolean isReWrite) throws Exception {
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                if (target.exists() && !isReWrite) {
                    continue;
                }
                // Parents are made here too, since an archive may list a file before its folder
                // entry, or have no folder entry at all.
                target.getParentFile().mkdirs();
                // Both streams close after each entry; an IOException ends the whole unzip, and
                // entries written before it stay on disk.
                try (InputStream in = zip.getInputStream(entry); FileOutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        }
    }
}
