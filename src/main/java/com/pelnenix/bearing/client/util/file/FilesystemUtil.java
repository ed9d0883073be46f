package com.pelnenix.bearing.client.util.file;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pelnenix.util.CCLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Small file helpers over {@link FileManager}'s storage layout: relative asset paths live under
 * {@link FileManager#getAssetAbsolutePath()}.
 */
public final class FilesystemUtil {

    private static final String TAG = "FilesystemUtil";
    private static final int MAX_FILE_NAME_LENGTH = 200;

    private FilesystemUtil() {
    }

    /** @return whether a file or directory exists at the path */
    public static boolean fileExists(@Nullable String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * @return the absolute path of an asset path relative to the asset folder (an absolute app path is returned
     * as is), or null for an empty path
     */
    @Nullable
    public static String getFullLocalPathFor(@Nullable String relativePath) {
        if (TextUtils.isEmpty(relativePath)) {
            return null;
        }
        if (relativePath.startsWith(FileManager.getAppAbsoluteStoragePath())) {
            return relativePath;
        }
        String root = FileManager.getAssetAbsolutePath();
        return root + (relativePath.startsWith("/") ? relativePath.substring(1) : relativePath);
    }

    /**
     * Writes the data to the file at the path, creating its folder and replacing an existing file.
     *
     * @return whether the data was written
     */
    public static boolean saveDataToFile(@Nullable byte[] data, @Nullable String path) {
        if (data == null || TextUtils.isEmpty(path)) {
            return false;
        }
        FileManager.getInstance().ensureDirectoryExistsForFile(path);
        File file = new File(path);
        File temp = new File(path + ".part");
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        } catch (IOException e) {
            CCLogger.error(TAG, "saveDataToFile", "can't write " + path, e);
            temp.delete();
            return false;
        }
        if ((file.exists() && !file.delete()) || !temp.renameTo(file)) {
            CCLogger.error(TAG, "saveDataToFile", "can't move the data to " + path);
            temp.delete();
            return false;
        }
        return true;
    }

    /**
     * @return a file name made from a URL or web path: the scheme is dropped and every character other than letters,
     * digits, '.', '-' and '_' becomes '_' (long names keep their end and a hash of the whole)
     */
    @Nullable
    public static String sanitizeWebPath(@Nullable String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        String withoutScheme = path.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://", "");
        String name = withoutScheme.replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.length() > MAX_FILE_NAME_LENGTH) {
            String hash = Integer.toHexString(path.hashCode());
            name = hash + "_" + name.substring(name.length() - (MAX_FILE_NAME_LENGTH - hash.length() - 1));
        }
        return name;
    }

    /** @return the total size in bytes of the files in the folder and its subfolders */
    public static long getFolderSize(@Nullable File folder) {
        if (folder == null) {
            return 0;
        }
        File[] children = folder.listFiles();
        if (children == null) {
            return folder.isFile() ? folder.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += child.isDirectory() ? getFolderSize(child) : child.length();
        }
        return size;
    }

    /**
     * Deletes the least recently modified file in the folder or its subfolders.
     *
     * @return whether a file was deleted
     */
    public static boolean deleteOldest(@Nullable File folder) {
        File oldest = findOldest(folder, null);
        return oldest != null && oldest.delete();
    }

    @Nullable
    private static File findOldest(@Nullable File folder, @Nullable File oldest) {
        File[] children = folder == null ? null : folder.listFiles();
        if (children == null) {
            return oldest;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                oldest = findOldest(child, oldest);
            } else if (oldest == null || child.lastModified() < oldest.lastModified()) {
                oldest = child;
            }
        }
        return oldest;
    }
}
