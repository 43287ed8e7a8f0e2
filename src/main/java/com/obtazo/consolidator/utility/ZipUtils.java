/*
 * Writes the given files as entries of a flat zip.
 */
package com.obtazo.consolidator.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okio.BufferedSource;
import okio.Okio;

/**
 * Packs files into one zip, each under its own name at the zip's root.
 */
public class ZipUtils {

    public static void zipFiles(List<File> files, File zipFile) throws IOException {
        // FileOutputStream truncates any existing zipFile.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : files) {
                // Only the bare name is used, so two files with the same name in different folders
                // give a duplicate entry, which ZipOutputStream rejects with a ZipException.
                out.putNextEntry(new ZipEntry(file.getName()));
                try (BufferedSource in = Okio.buffer(Okio.source(file))) {
                    // Reads each file fully into memory before writing it.
                    out.write(in.readByteArray());
                }
                out.closeEntry();
            }
        }
    }
}
