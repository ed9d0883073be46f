/*
 * Extracts zip archives into a target folder, from either packaged app assets or the filesystem.
 * Each entry is checked for escaping the folder, for growing past 100 MiB, and for pushing the
 * file count past 1024. Progress goes to an optional delegate. The source is chosen by
 * fileExistsAtBundlePath: a path outside the app's internal files directory that the asset manager
 * can open is read as an asset, and anything else is read from disk. The same class also offers
 * file and asset copying, recursive delete, a move that backs up the destination, storage path
 * helpers built on the app context's files and cache directories, and a free-space check. The
 * shared instance is built by the static initializer and its instance methods keep no state.
 */
package com.pelnenix.bearing.client.util.file;

import android.content.Context;
import android.os.StatFs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.net.ILongRunningProcessDelegate;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FileManager {
    private static final String TAG = "FileManager";
    /**
     * Assigned once when the class loads, so getInstance returns the same non-null object on every
     * call.
     */
    private static FileManager instance;

    // interval, in bytes, between progress updates while extracting a single large entry
    private final int SIXTY_FOUR_K_BYTES = 1024 * 64;

    // entries larger than this report byte-level progress while being extracted
    private final long MIN_FILE_SIZE_FOR_UPDATES = 1024 * 1024; // 1 meg

    static {
        // Runs at class load, before any static caller can reach getInstance.
        initializeClass();
    }

    public FileManager() {
    }

    /**
     * The null check makes a second call a no-op; here only the static block calls it.
     */
    private static void initializeClass() {
        if (instance == null) {
            instance = new FileManager();
        }
    }

    /**
     * Get singleton FileManager instance
     *
     * @return singleton FileManager instance
     */
    public static FileManager getInstance() {
        return instance;
    }

    /**
     * Overload with no progress delegate. Every unzip overload ends in the five-argument method,
     * which returns the last entry name it handled, or null on failure.
     */
    public String unzipZipArchiveFromPathToPath(String fromZipFilePath, String toFolderPath, boolean overwriteExisting) {
        return unzipZipArchiveFromPathToPath(fromZipFilePath, toFolderPath, overwriteExisting, null);
    }

    public String unzipZipArchiveFromPathToPath(String fromZipFilePath, String toFolderPath, boolean overwriteExisting, ILongRunningProcessDelegate delegate) {
        return unzipZipArchiveFromPathToPathWithTargetFilename(fromZipFilePath, toFolderPath, null, overwriteExisting, delegate);
    }

    /**
     * Never overwrites and reports no progress. When targetFileName is set, a file entry is
     * written under that name instead of its archive name; the two readers differ on which entry
     * qualifies.
     */
    public String unzipZipArchiveFromPathToPathWithTargetFilename(final String fromZipFilePath, final String toFolderPath, final @Nullable String targetFileName) {
        return unzipZipArchiveFromPathToPathWithTargetFilename(fromZipFilePath, toFolderPath, targetFileName, false, null);
    }

    /**
     * Opens the asset stream when the path resolves to an asset, and otherwise a FileInputStream.
     * It either returns a stream or throws, and the caller owns closing it.
     */
    private ZipInputStream getZipInputStream(String fromZipFilePath) throws IOException {
        ZipInputStream inputZipStream;

        if (fileExistsAtBundlePath(fromZipFilePath)) {
            Context context = ApplicationDelegate.getContext();
            inputZipStream = new ZipInputStream(new BufferedInputStream(context.getAssets().open(fromZipFilePath)));
        } else {
            inputZipStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(fromZipFilePath)));
        }
        return inputZipStream;
    }

    /**
     * ZipFile needs a real file, so asset archives are read sequentially through a stream. Disk
     * archives use ZipFile, which knows its entry count in advance.
     */
    public String unzipZipArchiveFromPathToPathWithTargetFilename(final String fromZipFilePath, final String toFolderPath, final @Nullable String targetFileName, boolean overwriteExisting, ILongRunningProcessDelegate delegate) {
        if (fileExistsAtBundlePath(fromZipFilePath)) {
            return unzipBundledZipArchive(fromZipFilePath, toFolderPath, targetFileName, overwriteExisting, delegate);
        } else {
            return unzipFilesystemZipArchive(fromZipFilePath, toFolderPath, targetFileName, overwriteExisting, delegate);
        }
    }

    @VisibleForTesting
    String validateFilenameRelativeToTargetDirectory(String filename, String targetDirectory) throws IOException {
        // Canonical paths resolve ".." segments and links. The filename is returned unchanged, so
        // callers still build output paths from the raw entry name, and getCanonicalPath's
        // IOException reaches them.
        String targetPath = new File(targetDirectory).getCanonicalPath();
        // require a separator after the target path so sibling directories sharing its prefix are rejected
        String targetPrefix = targetPath.endsWith(File.separator) ? targetPath : targetPath + File.separator;
        String filePath = new File(targetDirectory, filename).getCanonicalPath();
        // Example: target "/data/files/out" and entry "../secret" canonicalize to
        // "/data/files/secret", which neither equals the target nor starts with
        // "/data/files/out/", so the entry throws.
        if (!filePath.equals(targetPath) && !filePath.startsWith(targetPrefix)) {
            throw new IllegalStateException("File is outside extraction target directory.");
        }

        return filename;
    }


    @VisibleForTesting
    void validateEntrySize(long size) {
        // The limit is 104,857,600 bytes. Callers pass the running count of bytes actually
        // decompressed for the current entry, not the size declared in the header, so a false
        // header cannot get past it.
        if (size > 100L * 1024 * 1024) {
            throw new IllegalStateException("File being unzipped is too big.");
        }
    }

    @VisibleForTesting
    void validateEntryCount(int count) {
        // Callers check this after each file is written, so the 1025th file lands on disk before
        // the abort. Directory entries never reach the counter.
        if (count > 1024) {
            throw new IllegalStateException("Too many files to unzip.");
        }
    }

    /**
     * Unzip file from method to a new path
     *
     * @param fromZipFilePath path to zip file
     * @param toFolderPath    desired unzipped file path
     * @return file path of file
     */
    private String unzipFilesystemZipArchive(final String fromZipFilePath, final String toFolderPath, final String targetFileName, boolean overwriteExisting, final ILongRunningProcessDelegate delegate) {
        // Set from every entry, directories included, so the value returned is the name of the
        // last entry processed.
        String outFileName = null;

        // Null paths return before any delegate callback is made.
        if ((fromZipFilePath == null) || (toFolderPath == null)) {
            return null;
        }

        if (delegate != null) {
            delegate.processDidUpdateToPercentComplete(0);
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;
        ZipFile zipFile = null;

        int readByteCount;
        byte[] buffer = new byte[4096];

        ZipEntry entry;
        long totalReadByteCount;
        // Byte progress fires only when the running count is an exact multiple of 65,536. With a
        // 4096-byte buffer, a short read shifts the count off those multiples and later updates
        // for that entry are skipped.
        long breakpoint = 1024 * 64;
        long size;

        try {
            zipFile = new ZipFile(fromZipFilePath);

            int total = 0;
            // Counts every entry, directories included. It drives both the per-entry percentage
            // and the single-entry rename.
            total = zipFile.size();
            int numberOfFiles = 0;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                entry = entries.nextElement();

                size = entry.getSize();
                outFileName = validateFilenameRelativeToTargetDirectory(entry.getName(), toFolderPath);

                // The rename applies only when the archive holds exactly one entry, and it happens
                // after the raw entry name has passed validation.
                if (total == 1 && targetFileName != null) {
                    outFileName = targetFileName;
                }

                File outFile = new File(toFolderPath, outFileName);

                if (entry.isDirectory()) {
                    String outFilePath = StringUtility.stringByAddingPathComponent(toFolderPath, outFileName);
                    File dir = new File(outFilePath);
                    // A directory entry creates the folder when it is missing, or when
                    // overwriteExisting is set, and skips mkdirs if a directory is already there.
                    // The result of mkdirs is not checked.
                    if (!dir.exists() || overwriteExisting) {
                        if (!dir.isDirectory()) {
                            dir.mkdirs();
                        }
                    }

                    continue;
                }

                // File might come before containing folder in zip file
                outFile.getParentFile().mkdirs();

                if (overwriteExisting) {
                    // Deleting first lets createNewFile succeed. Without overwrite, an existing
                    // file only produces the log line below, because FileOutputStream still
                    // truncates and rewrites it.
                    outFile.delete();
                }

                if (!outFile.createNewFile()) {
                    CCLogger.error(getClass(), null, "failed to create output file.  Does it exist already?");
                }

                // Each entry gets new streams, which are closed at the end of the iteration before
                // the next entry is opened.
                inputStream = zipFile.getInputStream(entry);
                // BufferedOutputStream to improve performance
                outputStream = new BufferedOutputStream(new FileOutputStream(outFile), 4096);
                totalReadByteCount = 0;

                while ((readByteCount = inputStream.read(buffer)) != -1) {
                    totalReadByteCount += readByteCount;
                    // The size check runs before the write, so the chunk that crosses 100 MiB is
                    // never written.
                    validateEntrySize(totalReadByteCount);

                    outputStream.write(buffer, 0, readByteCount);

                    // update at 64k intervals
                    if (total == 1 && size > 1024 * 1024 && delegate != null) {
                        if ((totalReadByteCount % breakpoint == 0)) {
                            delegate.processDidUpdateToPercentComplete((int) Math.ceil((float) totalReadByteCount / size * 100));
                        }
                    }
                }

                outputStream.flush();
                outputStream.close();
                // close the input stream so it is ready for the next!
                inputStream.close();

                // A file is counted only after it is fully written and closed.
                numberOfFiles++;
                validateEntryCount(numberOfFiles);

                if (delegate != null) {
                    // Reports files done out of all entries. For example, 3 of 8 gives ceil(37.5)
                    // = 38. Directory entries are in the total but never counted here, so the
                    // final 100 comes from after the loop.
                    updateDelegate(delegate, numberOfFiles, total);
                }
            }
        } catch (Exception e) {
            // Any failure, including the validation throws, is logged, reported as 100 percent and
            // then as an error, and returns null. Entries already extracted stay on disk.
            CCLogger.error(TAG, "unzipFilesystemZipArchive", String.format("Error - failed to unpack file. fromZipFilePath = %s, toFolderPath = %s, targetFilename = %s, overwriteExisting = %s, delegate = %s. Error message = %s", fromZipFilePath, toFolderPath, targetFileName, overwriteExisting, delegate, e.getLocalizedMessage()), e);

            if (delegate != null) {
                delegate.processDidUpdateToPercentComplete(100);
                delegate.processDidError(String.format("Error unpacking file %s", fromZipFilePath), e);
            }
            return null;
        } finally {
            // Closes whatever an interrupted entry left open; on success it closes the last
            // entry's streams a second time. Close failures are only logged.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }

                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException ioe) {
                CCLogger.error(TAG, "unzipFilesystemZipArchive", "failed to close InputStream, OutputStream, or ZipFile");
            }
        }

        // Reached only when no exception occurred, because the catch block returns first.
        if (delegate != null) {
            delegate.processDidUpdateToPercentComplete(100);
            delegate.processDidComplete(this);
        }

        return outFileName;
    }

    /**
     * Reads entries in order from a ZipInputStream, which has no entry count up front. Progress is
     * therefore only per byte within large entries, plus the 0 and 100 bookends. getZipInputStream
     * repeats the asset probe and normally opens the archive from assets again.
     */
    private String unzipBundledZipArchive(String fromZipFilePath, String toFolderPath, String targetFileName, boolean overwriteExisting, final ILongRunningProcessDelegate delegate) {
        String outFileName = null;

        if ((fromZipFilePath == null) || (toFolderPath == null)) {
            return null;
        }

        if (delegate != null) {
            delegate.processDidUpdateToPercentComplete(0);
        }

        ZipInputStream inputZipStream = null;
        OutputStream outputStream = null;
        int numberOfFiles = 0;
        long breakpoint = 1024 * 64;
        // 65,536 is twice this size, so full reads land on a progress breakpoint every second
        // read.
        byte[] buffer = new byte[32768];  // 32k buffer

        try {
            inputZipStream = getZipInputStream(fromZipFilePath);
            if (inputZipStream == null) {
                return null;
            }

            while (true) {
                // Reset for each entry. An int is enough because validateEntrySize aborts past 100
                // MiB, long before the int overflows.
                int totalReadByteCount = 0;
                ZipEntry zipEntry = inputZipStream.getNextEntry();
                long size;

                if (zipEntry != null) {
                    // A stream header may declare -1 when sizes are stored after the data; such an
                    // entry sends no byte progress.
                    size = zipEntry.getSize();

                    outFileName = validateFilenameRelativeToTargetDirectory(zipEntry.getName(), toFolderPath);

                    // Unlike the disk reader, this renames the first file entry whenever
                    // targetFileName is given, whatever the entry count. Directories come before
                    // it without being counted, and later files keep their own names.
                    if (targetFileName != null && numberOfFiles == 0 && !zipEntry.isDirectory()) {
                        outFileName = targetFileName;
                    }

                    File outFile = new File(toFolderPath, outFileName);

                    if (zipEntry.isDirectory()) {
                        String outFilePath = StringUtility.stringByAddingPathComponent(toFolderPath, outFileName);
                        File dir = new File(outFilePath);
                        if (!dir.exists() || overwriteExisting) {
                            if (!dir.isDirectory()) {
                                dir.mkdirs();
                            }
                        }

                        // Skips the counter, so directory entries don't count toward the 1024
                        // limit.
                        continue;
                    }

                    // Dang well better make the folders in case this is a second level file or an inflate isn't called on the folders first
                    outFile.getParentFile().mkdirs();

                    if (overwriteExisting) {
                        outFile.delete();
                    }

                    if (!outFile.createNewFile()) {
                        CCLogger.error(TAG, "unzipBundledZipArchive", String.format("Error - failed to create output file.  Does it exist already?. outFile = %s", outFile));
                    }

                    outputStream = new BufferedOutputStream(new FileOutputStream(outFile));

                    int bytesToWrite;

                    // Reads only the current entry. A read returning -1 ends this loop, and
                    // getNextEntry then moves the stream on.
                    while ((bytesToWrite = inputZipStream.read(buffer)) > 0) {
                        totalReadByteCount += bytesToWrite;
                        validateEntrySize(totalReadByteCount);

                        outputStream.write(buffer, 0, bytesToWrite);

                        // update at 64k intervals
                        if (size > 1024 * 1024 && delegate != null && totalReadByteCount % breakpoint == 0) {
                            delegate.processDidUpdateToPercentComplete((int) Math.ceil((float) totalReadByteCount / size * 100));
                        }
                    }

                    outputStream.flush();
                    outputStream.close();
                    // Clearing the reference stops the finally block from closing this stream
                    // again.
                    outputStream = null;  // Set to null if successfully closed.

                    numberOfFiles++;
                    validateEntryCount(numberOfFiles);
                } else {
                    break;
                }
            }

            inputZipStream.close();

        } catch (IOException | IllegalStateException | NullPointerException ex) {
            CCLogger.error(TAG, "unzipBundledZipArchive", String.format("Error unzipping file. fromZipFilePath = %s, toFolderPath = %s, outFileName = %s, targetFilename = %s, overwriteExisting = %s, delegate = %s. Error message = %s", fromZipFilePath, toFolderPath, outFileName, targetFileName, overwriteExisting, delegate, ex.getLocalizedMessage()), ex);

            if (delegate != null) {
                delegate.processDidUpdateToPercentComplete(100);
                delegate.processDidError(String.format("Error unpacking file %s", fromZipFilePath), ex);
            }
            return null;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }

                if (inputZipStream != null) {
                    inputZipStream.close();
                }
            } catch (IOException ex) {
                CCLogger.error(TAG, "unzipBundledZipArchive", "Error closing file", ex);
            }
        }

        if (delegate != null) {
            delegate.processDidUpdateToPercentComplete(100);
            delegate.processDidComplete(this);
        }

        return outFileName;
    }

    /**
     * The first argument carries the number of files done, not bytes. It is only called inside the
     * entry loop, so total is at least 1 and the division is never by zero.
     */
    private void updateDelegate(final ILongRunningProcessDelegate delegate, int totalReadByteCount, int total) {
        int percent = (int) Math.ceil(((float) totalReadByteCount / (float) total) * 100);
        delegate.processDidUpdateToPercentComplete(percent);
    }

    /**
     * Copy a file from one location to another.
     *
     * @param from the path to the file to copy
     * @param to   the path to the copied file
     * @return true if the file was copied, false otherwise (on failure)
     */
    public static boolean copy(String from, String to) throws IOException {
        // True only when at least one byte was copied. An empty file or a directory source returns
        // false, and IO failures throw instead.
        return copy(new File(from), new File(to)) > 0;
    }

    /**
     * Copy a file from one location to another.
     *
     * @param fromFile file to copy
     * @param toFile   path to the copied file
     * @return int the number of bytes copied from the source file.
     */
    public static int copy(File fromFile, File toFile) throws IOException {
        // Null arguments return 0 without touching the filesystem.
        if (fromFile == null || toFile == null) {
            return 0;
        }

        OutputStream fos = null;
        InputStream fis = null;

        try {
            if (!fromFile.exists()) return 0;

            String outPath = toFile.getPath();
            String targetFilename = toFile.getName();

            // mkdirs creates toFile itself as a directory along with its parents. The delete below
            // then removes that empty leaf, or a file already at that path, so the parents remain
            // for the output stream.
            toFile.mkdirs();

            // Ensure a conflicting file does not exist
            toFile.delete();

            if (fromFile.isDirectory()) {
                // That said, outPath could be a folder that:
                // (a) doesn't exist,
                // (b) is blocked by a file without the same name, or
                // (c) hasn't been set.
                outPath = StringUtility.stringByAddingPathComponent(outPath, targetFilename);
                File dirPath = new File(outPath);

                if (!dirPath.exists()) {
                    if (!dirPath.mkdirs()) {
                        CCLogger.error(TAG, "copy", "FileManager failed to make output path directory");
                    }
                }

                return 0;
            }

            // Using bytes
            int source;
            int bytesCopied = 0;

            fos = new BufferedOutputStream(new FileOutputStream(toFile));
            fis = new BufferedInputStream(new FileInputStream(fromFile));

            byte[] buffer = new byte[1024 * 16];

            while ((source = fis.read(buffer, 0, buffer.length)) > 0) {
                bytesCopied += source;
                fos.write(buffer, 0, source);
            }
            fos.flush();
            fos.close();

            // The output is already flushed and closed, so a failure to close the input is
            // ignored. Clearing fis stops the finally block from closing it again.
            try {
                fis.close();
            } catch (IOException closeIoe) {
                // The copy already completed.
            }
            fis = null;

            return bytesCopied;
        } catch (IOException e) {
            // Deletes the partial destination, then rethrows so the caller sees the original
            // exception.
            CCLogger.error(TAG, "copy", String.format("Error copying file. fromFile = %s, toFile = %s. Error message = %s", fromFile, toFile, e.getLocalizedMessage()), e);

            if (toFile.exists()) {
                toFile.delete();
            }

            // Re-throw to the caller.
            throw e;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }

                if (fis != null) {
                    fis.close();
                }
            } catch (IOException closeIoe) {
                // Exception is already caught...
            }
        }
    }

    /**
     * Copy a file from the application bundle to the specified location.
     *
     * @param from the path to the file in the application bundle
     * @param to   the path to the new file
     */
    public static void copyFromBundle(String from, String to) throws IOException {
        // The source is an asset name, relative to the asset root. The destination's parent must
        // already exist, and an existing file is truncated. Exceptions reach the caller.
        Context context = ApplicationDelegate.getContext();
        InputStream inputStream = context.getAssets().open(from);
        OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(to));

        byte[] buff = new byte[1024 * 16];
        int ndx;

        while ((ndx = inputStream.read(buff)) > 0) {
            outputStream.write(buff, 0, ndx);
        }

        outputStream.flush();
        outputStream.close();
        inputStream.close();
    }

    /**
     * Get path to data storage folder for this application.  Do not modify internals without
     * consulting getAssetAbsolutePath() and getTempAbsolutePath().
     *
     * @return path to data storage folder
     */
    @NonNull
    public static String getAppInternalStorageRoot() {
        // This path is the prefix isBundlePath tests, so changing it changes which paths are
        // treated as assets.
        String fileDir = ApplicationDelegate.getContext().getFilesDir().toString();

        return fileDir;
    }

    /**
     * Get path to folder where all extracted assets are stored
     *
     * @return path to extracted asset storage folder
     */
    @NonNull
    public static String getAssetAbsolutePath() {
        // Joined by plain concatenation, so the result always ends in "/assets/". Nothing here
        // creates the folder.
        return getAppAbsoluteStoragePath() + "/assets/";
    }

    /**
     * Get path to folder where all downloaded and therefore not-automatically cleaned content
     * is stored.
     *
     * @return path to app storage folder
     */
    @NonNull
    public static String getAppAbsoluteStoragePath() {
        return getAppInternalStorageRoot();
    }

    public static String getEventAssetAbsolutePath(String eventUUID) {
        // Yields the events/<eventUUID>/ folder under the extracted-assets root.
        return StringUtility.stringByAddingPathComponent(getAssetAbsolutePath(), "events/" + eventUUID + "/");
    }

    public static String getEventAssetAbsolutePath() {
        // Same layout, keyed by the currently selected event's oid read from Event.
        return StringUtility.stringByAddingPathComponent(getAssetAbsolutePath(), "events/" + Event.getSelectedEventOid() + "/");
    }

    @NonNull
    private static File getTempAbsoluteDir() {
        // The app's cache directory, which the platform may clear when storage runs low.
        return ApplicationDelegate.getContext().getCacheDir();
    }

    /**
     * Get path for folder to put temporary files in
     *
     * @return path to temporary files folder
     */
    @NonNull
    public static String getTempAbsolutePath() {
        // Returns the tmp/ folder under the cache directory; it is not created here.
        return getTempAbsoluteDir().getAbsoluteFile() + "/tmp/";
    }

    /**
     * A plain string prefix test with no canonicalization. Any path not starting with the files
     * directory, such as one on external storage, counts as an asset candidate.
     */
    private static boolean isBundlePath(String testPath) {
        if (testPath == null) {
            return false;
        }

        String cleanPath = getAppAbsoluteStoragePath();

        return !testPath.startsWith(cleanPath);
    }

    /**
     * True only if the asset manager actually opens the name. A name it cannot open logs a warning
     * and returns false, so the unzip dispatch falls through to the filesystem reader.
     */
    private static boolean fileExistsAtBundlePath(String testPath) {
        if (isBundlePath(testPath)) {
            InputStream inputStream = null;

            try {
                inputStream = ApplicationDelegate.getContext().getAssets().open(testPath);
                return true;
            } catch (IOException e) {
                CCLogger.warn("FileManager:fileExistsAtBundlePath failed to open " + testPath);
                return false;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        CCLogger.error("FileManager:encountered exception while tyring to close input stream. " + e.getMessage());
                    }
                }
            }
        }
        return false;
    }

    /**
     * Deletes a path from the filesystem. Use with caution.
     *
     * @param path to delete
     * @return true if successful, otherwise false
     */
    public static boolean deletePath(String path) {
        CCLogger.warn(TAG, "deletePath", "deleting " + path);
        return deletePath(new File(path));
    }

    /**
     * Depth-first: each child is removed before its parent. The first failed child stops the walk
     * and leaves the rest of the tree in place.
     */
    private static boolean deletePath(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();

            for (String child : children) {
                boolean success = deletePath(new File(dir, child));

                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * Returns the text before the last '/'. For example, "/a/b.txt" gives "/a", while "b.txt" has
     * no slash and gives null.
     */
    public String directoryForFile(String path) {
        String dir = null;

        if (path == null) {
            return dir;
        }
        int slash = path.lastIndexOf('/');

        if (slash == -1) {
            return dir;
        }

        dir = path.substring(0, slash);

        return dir;
    }

    /**
     * True when the parent folder already exists or mkdirs creates it. A null path or one without
     * a slash returns false; the exists check does not confirm the path is a directory.
     */
    public boolean ensureDirectoryExistsForFile(String path) {
        boolean result = false;

        if (path == null) {
            return result;
        }

        String dir = this.directoryForFile(path);
        File fm = null;

        if (dir != null) {
            fm = new File(dir);
        }
        result = (fm != null && fm.exists());

        if (!result && fm != null) {
            result = fm.mkdirs();
        }
        return result;
    }

    /**
     * Renames an existing destination to toPath + ".bak" and then renames the source into place.
     * Afterwards the backup is removed on success, or renamed back on failure. Returns whether the
     * main rename worked; a missing source or null path returns false at once.
     */
    public boolean moveFileSafely(String fromPath, String toPath) {
        if (fromPath == null || toPath == null) {
            return false;
        }
        File fromFile = new File(fromPath);

        if (!fromFile.exists()) {
            return false;
        }

        File toFile = new File(toPath);
        File fileToBackup = new File(toPath + ".bak");

        boolean didBackup = false;
        boolean didDeleteBackup = false;

        if (toFile.exists()) {
            didBackup = toFile.renameTo(fileToBackup);
        }

        // This creates toFile as an empty directory along with any missing parents, and the block
        // below removes that leaf. If mkdirs fails, for example because toFile still exists, the
        // method returns false.
        if (!toFile.mkdirs()) {
            return false;
        }

        // Ensure that 'toFile' is not pre-existing directory - if it is, rename won't work.
        if (toFile.exists() && toFile.isDirectory()) {
            if (!toFile.delete()) {
                CCLogger.error("FileManager:moveFileSafely failed to delete file that was found to be directory");
            }
        }

        boolean didSucceed = false;

        didSucceed = fromFile.renameTo(toFile);

        if (!didSucceed) {
            CCLogger.error(TAG, "moveFileSafely: ", String.format("failed to move from %s to %s", fromFile, toFile));
        }

        // if we succeed, ensure that we handled removing the old leftovers
        // if we fail, ensure that we put everything back to the way it was
        if (didSucceed) {
            // A backup that is a directory is removed through deleteDirectory, even when this call
            // did not create it.
            if (fileToBackup.isDirectory()) {
                deleteDirectory(fileToBackup);
            } else if (didBackup) {
                didDeleteBackup = fileToBackup.delete();

                if (!didDeleteBackup) {
                    CCLogger.error("FileManager failed to delete backup file");
                }
            }
        } else if (didBackup) {
            // The backup is restored only when this call made it.
            boolean didRestore = fileToBackup.renameTo(toFile);

            if (!didRestore) {
                CCLogger.error("FileManager failed to rename backup file");
            }
        }
        return didSucceed;
    }

    /**
     * Deletes files and recurses into subfolders, logging file deletes that fail. It then renames
     * the folder to its path plus the current millisecond time and deletes that. The result is
     * only that final delete, so it stays false while any child remains.
     */
    public boolean deleteDirectory(File name) {
        if (name == null) {
            return false;
        }
        boolean didDelete = false;

        if (name.exists()) {
            File[] files = name.listFiles();

            if (files == null) {
                // listFiles returns null for a plain file or an unreadable folder. It is then
                // renamed and deleted directly, so a plain file path also works.
                File renamedFile = new File(name.getAbsolutePath() + System.currentTimeMillis());
                name.renameTo(renamedFile);
                return renamedFile.delete();
            }

            for (File file : files) {
                if (file.isDirectory()) {
                    this.deleteDirectory(file);
                } else {
                    didDelete = file.delete();

                    if (!didDelete) {
                        CCLogger.error("FileManager failed to delete files in directory at path " + name.getAbsolutePath());
                    }
                }
            }
        }
        File renamedFile = new File(name.getAbsolutePath() + System.currentTimeMillis());
        name.renameTo(renamedFile);
        return renamedFile.delete();
    }

    /**
     * Free space is block size times available blocks, divided down to whole MiB, and the check
     * requires strictly more than 1. Example: 4096-byte blocks with 400 free gives 1 MiB and
     * false, while 600 free gives 2 MiB and true. A missing path returns false.
     */
    public boolean pathHasFreeSpace(@NonNull String path) {
        boolean result = false;
        File file = new File(path);

        if (!file.exists()) return false;

        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long availableBlock = stat.getAvailableBlocks();
        long freeSpaceInMegaBytes = (blockSize * availableBlock) / (1024 * 1024);

        // Make sure the filesystem has at least this many megs available or it won't be usable
        //    (just consider this check of available space - it doesn't check if there's actually
        //    enough space for the particular thing they're trying to do, so this is at best
        //    a guard against totally full filesystems)
        final long MINIMUM_FREE_SPACE_IN_MEGABYTES = 1;

        if (freeSpaceInMegaBytes > MINIMUM_FREE_SPACE_IN_MEGABYTES) {
            result = true;
        }
        return result;
    }
}
