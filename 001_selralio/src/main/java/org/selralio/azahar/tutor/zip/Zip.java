/*
 * Packs a fixed set of application directories into a ".zip" archive next to a given file, or
 * extracts an archive into the Utils.DIR directory, as a Runnable meant for a worker thread. The
 * constructor's flag picks the direction. run then calls zip, or, for extraction, first blocks on
 * the file's monitor until release is called and then calls unzip. Both paths advance a
 * WaitDialog's progress bar as entries are written, and getNumFilesToZip or getNumFilesToUnzip can
 * give a count beforehand. Errors are stored in a field that getException reads afterwards, and
 * unzip notifies on the dialog's monitor when it finishes.
 */
package org.selralio.azahar.tutor.zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.selralio.azahar.Framework;
import org.selralio.azahar.core.ui.swt.WaitDialog;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;

public class Zip implements Runnable {
    /**
     * Chunk size for each read and for the buffered streams.
     */
    private static final int BUFFER = 2048;
    private static final String FILESEPARATOR = System.getProperty(
            "file.separator");
    /**
     * Counting uses these paths as they stand, while zip keeps only the part after Utils.DIR.
     */
    private final String[] paths = { Utils.DIR_APPS, Utils.DIR_AUDIO,
            Utils.DIR_CONFIG, Utils.DIR_ICONS, Utils.DIR_MUSIC, Utils.DIR_VIDEO };
    private final File file;
    private boolean zip;
    private WaitDialog waitDialog;
    /**
     * Only unzip reads this; zip always closes the dialog.
     */
    private boolean unZipCloseWaitDialog;
    /**
     * Holds the error recorded by the last zip or unzip, or null; nothing here clears it between
     * runs.
     */
    private Exception exception;
    /**
     * Set by release, under the file's monitor, so a release that comes before the wait is kept.
     */
    private boolean released;

    public Zip(final File file, final boolean zip, final WaitDialog w) {
        this.zip = zip;
        this.waitDialog = w;
        unZipCloseWaitDialog = false;
        this.file = file;
    }

    /**
     * Sums the recursive counts of every configured directory; a path that is not a directory adds
     * 0.
     */
    public int getNumFilesToZip() {
        int num = 0;
        for (int j = 0; j < paths.length; j++) {
            num += numFilesToZip(paths[j]);
        }
        return num;
    }

    /**
     * Returns the archive's entry count, or logs and returns 0 if the archive cannot be opened.
     */
    public int getNumFilesToUnzip(final String filename) {
        try (ZipFile zipFile = new ZipFile(filename)) {
            return zipFile.size();
        } catch (IOException e) {
            Log.logThrowable(e);
        }
        return 0;
    }

    public void setUnZipCloseWaitDialog(final boolean unZipCloseWaitDialog) {
        this.unZipCloseWaitDialog = unZipCloseWaitDialog;
    }

    /**
     * Reads from the file itself, not from the ".zip" name that zip writes. The caller gets a
     * stream over the named entry, and a missing entry closes the archive and throws ZipException.
     */
    public InputStream openEntry(final String entryName) throws IOException {
        InputStream stream = null;
        ZipFile zipfile = new ZipFile(file);
        ZipEntry entry = zipfile.getEntry(entryName);
        if (entry != null) {
            stream = zipfile.getInputStream(entry);
        } else {
            zipfile.close();
            throw new ZipException("Entry not found.");
        }

        return stream;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * Lets the extraction start, whether run is already waiting for it or not.
     */
    public void release() {
        // Setting the flag under the same monitor run waits on means an early release is seen by
        // the loop in run and no wait happens.
        synchronized (file) {
            released = true;
            file.notify();
        }
    }

    public void run() {
        if (zip) {
            // The output name is the absolute path plus ".zip", so a file at /x/backup is written
            // as /x/backup.zip.
            zip(new StringBuffer().append(this.file.getAbsoluteFile().toString())
                    .append(".zip").toString(), waitDialog);
        } else {
            // Waits until another thread signals through release that extraction may start.
            synchronized (file) {
                try {
                    // The loop re-checks the flag, so a wake-up without release keeps waiting.
                    while (!released) {
                        file.wait();
                    }
                } catch (InterruptedException e) {
                    // After an interrupt, the error is logged and extraction still goes ahead.
                    Log.logThrowable(e);
                }
            }
            unzip(file.getAbsolutePath(), waitDialog);
        }

    }

    /**
     * Counts every name below a directory, files and subdirectories alike. For a directory holding
     * a.txt and sub/ with b.txt inside: a.txt gives 0, sub gives 1, and adding the 2 direct names
     * gives 3.
     */
    private int numFilesToZip(final String path) {
        int num = 0;
        File f = new File(path);
        if (f.isDirectory()) {
            String[] files = f.list();
            int tam = files.length;
            for (int i = 0; i < tam; i++) {
                num += numFilesToZip(
                        new StringBuffer().append(path).append(FILESEPARATOR)
                                .append(files[i]).toString());
            }
            num += tam;
            return num;
        }
        return num;
    }

    private void zip(final String zipFile, final WaitDialog waitDialog) {

        ZipOutputStream out = null;

        try {
            // Without a dialog, no archive is created at all.
            if (waitDialog != null) {
                final FileOutputStream dest = new FileOutputStream(zipFile);
                out = new ZipOutputStream(new BufferedOutputStream(dest));

                final String version = Framework.getInstance()
                        .getAzaharVersion();
                // The first entry, "version", holds the framework version string in the platform's
                // default charset.
                final ZipEntry entry = new ZipEntry("version");
                out.putNextEntry(entry);
                out.write(version.getBytes());

                final byte[] data = new byte[BUFFER];
                for (int j = 0; j < paths.length; j++) {
                    // Keeps only the text after the first Utils.DIR. That relative path is
                    // resolved against the working directory and starts each entry name.
                    String path = paths[j].substring(paths[j].indexOf(Utils.DIR)
                            + Utils.DIR.length());
                    File f = new File(path);
                    String[] files = f.list();
                    // list returns null for a missing directory, and the null check skips it.
                    for (int i = 0; files != null && i < files.length; i++) {
                        compress(new StringBuffer().append(path)
                                .append(files[i]).toString(), data, out,
                                waitDialog);
                    }
                }
            }
        } catch (Exception e) {
            this.exception = e;
        } finally {

            // Closing writes the archive's central directory; an error on close is recorded unless
            // an earlier error was.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    if (this.exception == null) {
                        this.exception = e;
                    }
                }
            }

            if (waitDialog != null) {
                waitDialog.close();
            }
        }
    }

    /**
     * Recurses into a directory's children first, then tries to open the path itself as a file.
     * The path string as given becomes the entry name.
     */
    private void compress(final String path, final byte[] data,
            final ZipOutputStream out, final WaitDialog waitDialog) {
        BufferedInputStream origin = null;

        File f = new File(path);
        if (f.isDirectory()) {
            final String[] files = f.list();
            for (int i = 0; i < files.length; i++) {
                compress(new StringBuffer().append(path).append(FILESEPARATOR)
                        .append(files[i]).toString(), data, out, waitDialog);
            }
        }

        try {
            origin = new BufferedInputStream(new FileInputStream(path), BUFFER);

            final ZipEntry entry = new ZipEntry(path);
            out.putNextEntry(entry);
            // The progress bar moves once for each opened file; directories fail before reaching
            // this.
            waitDialog.updateProgressBar();
            int count;
            while ((count = origin.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, count);
            }

            origin.close();
        } catch (IOException e) {
            Log.logThrowable(e);
            // Directories cannot be opened as files and are expected to fail here.
            if (!f.isDirectory()) {
                // Only a failure on a regular file is recorded.
                this.exception = e;
            }
        } finally {
            closeQuietly(origin);
        }
    }

    private static void closeQuietly(final Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.logThrowable(e);
            }
        }
    }

    private void unzip(final String zipFile,
            final WaitDialog waitDialog) {

        ZipInputStream zis = null;
        BufferedOutputStream dest = null;
        try {
            if (waitDialog != null) {
                final File azaharDir = new File(Utils.DIR);
                // The trailing separator stops a sibling such as "base2" from passing the prefix
                // test for "base".
                final String azaharDirPath = azaharDir.getCanonicalPath()
                        + File.separator;

                Log.logDebug(new StringBuffer("zipFile ").append(zipFile)
                        .toString());

                ZipEntry entry;
                zis = new ZipInputStream(
                        new BufferedInputStream(new FileInputStream(zipFile)));
                while ((entry = zis.getNextEntry()) != null) {
                    final byte[] data = new byte[BUFFER];
                    final File fileExtract = new File(azaharDir,
                            entry.getName());
                    // Skip entries that would be written outside the target directory.
                    if (!fileExtract.getCanonicalPath().startsWith(azaharDirPath)) {
                        continue;
                    }
                    final File directory = fileExtract.getParentFile();
                    if (!directory.exists()) {
                        // Parent directories are created because entries can name files in folders
                        // the archive never lists on their own.
                        directory.mkdirs();
                    }
                    final FileOutputStream fos = new FileOutputStream(
                            fileExtract);
                    dest = new BufferedOutputStream(fos, BUFFER);
                    int count;
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                    // Skipped entries do not advance the progress bar.
                    waitDialog.updateProgressBar();
                }

                zis.close();
            }
        } catch (Exception e) {
            Log.logThrowable(e);
            this.exception = e;
        } finally {
            closeQuietly(dest);
            closeQuietly(zis);
            if (waitDialog != null) {
                // The dialog is closed only if setUnZipCloseWaitDialog(true) was called before.
                if (this.unZipCloseWaitDialog) {
                    waitDialog.close();
                }

                // Wakes one thread waiting on the dialog's monitor, whether extraction succeeded
                // or failed.
                synchronized (waitDialog) {
                    waitDialog.notify();
                }
            }
        }

    }
}
