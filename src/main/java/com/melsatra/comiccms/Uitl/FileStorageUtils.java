/*
 * Reads, writes, lists and deletes files below the app's private files folder. Every path is
 * joined to the one root taken at construction. Reads and writes handle whole files as UTF-8 text,
 * and failures come back as false or an empty string instead of exceptions. Listing, counting and
 * recursive deletion all go through listFiles, which turns an unreadable path or a path that is
 * not a folder into an empty list.
 */
package com.melsatra.comiccms.Uitl;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Text files and folders under the app's own files folder; every path is relative to it.
 */
public class FileStorageUtils {
    private final File root;

    public FileStorageUtils(Context context) {
        root = context.getFilesDir();
    }

    public boolean writeFile(String path, String text) {
        File file = new File(root, path);
        // Creates any missing parent folders first, because FileOutputStream fails when the parent
        // does not exist; for example "down/A/1/0.jpg" needs down/A/1.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public String readFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(root, path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing or unreadable file reads as an empty string, so callers cannot tell it
            // apart from an empty file.
            return "";
        }
    }

    public boolean isFileExists(String path) {
        return new File(root, path).exists();
    }

    public boolean deleteFile(String path) {
        return new File(root, path).delete();
    }

    public boolean deleteDir(String dir) {
        return delete(new File(root, dir));
    }

    /**
     * Deletes children depth-first because File.delete fails on a folder that is not empty; only
     * the top-level result is returned.
     */
    private boolean delete(File file) {
        for (File child : listFiles(file)) {
            delete(child);
        }
        return file.delete();
    }

    /** Names in dir by last-modified time; ascending false gives the newest first. */
    public List<String> getDirListByTime(String dir, boolean ascending) {
        return names(dir, Comparator.comparingLong(File::lastModified), ascending);
    }

    /** Names in dir by how many entries each holds; ascending false gives the largest first. */
    public List<String> getDirListByNumber(String dir, boolean ascending) {
        return names(dir, Comparator.comparingInt(file -> listFiles(file).size()), ascending);
    }

    /** Folders below dir at any depth. */
    public int getDirCountInDirRecursive(String dir) {
        int count = 0;
        for (File child : listFiles(new File(root, dir))) {
            if (child.isDirectory()) {
                // Counts each child folder plus every folder below it: folder a holding b and c,
                // where b holds d, gives 3.
                count += 1 + getDirCountInDirRecursive(dir + "/" + child.getName());
            }
        }
        return count;
    }

    private List<String> names(String dir, Comparator<File> order, boolean ascending) {
        List<File> files = listFiles(new File(root, dir));
        files.sort(ascending ? order : order.reversed());
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        return names;
    }

    private static List<File> listFiles(File dir) {
        File[] files = dir.listFiles();
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }
}
