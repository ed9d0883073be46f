/*
 * Shows the whole sync log file as a single row, read again as UTF-8 on each resume.
 */
package com.pelnenix.bearing.client.debug.fragment;

import com.pelnenix.bearing.client.debug.util.SyncLogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The sync log that {@link SyncLogger} keeps in debuggable builds.
 */
public class DebugSyncFragment extends BaseDebugFragment {

    @Override
    protected void addItems() {
        File log = SyncLogger.getLogFile();
        String text;
        try {
            // Non-debuggable builds have no log file, and a missing file gives the bare label; a
            // read failure shows the exception's message instead.
            text = log != null && log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            text = e.getMessage();
        }
        addRow("Sync log", text);
    }
}
