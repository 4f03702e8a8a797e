/*
 * Extracts zip archives, read from an app asset, a file or any stream, into a destination folder.
 * Each registered listener is called with each file once that file has been fully written and
 * closed. Listeners run synchronously on the unzipping thread, in the order they were added.
 */
package com.torredex.bod.assets;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZipper {

  private Context context;
  private List<Listener> listeners = new ArrayList<Listener>();

  public interface Listener {
    public void unzippedFile(File file);
  }

  public UnZipper(Context context) {
    this.context = context;
  }

  /**
   * Reads a zip stream into destinationDir and notifies listeners once per extracted file. The
   * stream is closed once read.
   */
  public void unzipAsset(InputStream is, File destinationDir) throws IOException {
    unzip(destinationDir, is);
  }

  public void unzipAsset(String assetPath, File destinationDir) throws IOException {
    InputStream is = context.getAssets().open(assetPath);
    unzip(destinationDir, is);
  }

  public void unzipFile(File from, File destinationDir) throws IOException {
    InputStream is = new FileInputStream(from);
    unzip(destinationDir, is);
  }

  private void unzip(File destinationDir, InputStream is) throws IOException {
        // If the folder neither exists nor can be created, the method returns without reading
        // entries or calling listeners.
        boolean succeeded = destinationDir.exists() || destinationDir.mkdirs();
        if (!succeeded) {
            return;
        }
        // The trailing separator stops a sibling such as content2 from passing the prefix check
        // for a folder named content.
        String destinationPath = destinationDir.getCanonicalPath() + File.separator;
        ZipInputStream zis = new ZipInputStream(is);
        try {
            while (true) {
                //get the next entry
                ZipEntry ze = zis.getNextEntry();
                if (ze == null)
                    break;
                // Folder entries are skipped; folders are created from each file's parent path
                // instead.
                if (ze.isDirectory()) continue;

                File newFile = new File(destinationDir, ze.getName());
                // skip entries that would be written outside the destination directory
                if (!newFile.getCanonicalPath().startsWith(destinationPath)) {
                    continue;
                }
                // A file whose parent folder cannot be created is skipped without error.
                if (!newFile.getParentFile().exists() && !newFile.getParentFile().mkdirs()) {
                    continue;
                }
                // Any existing file at this path is overwritten.
                FileOutputStream fout = new FileOutputStream(newFile);
                try {
                    byte[] buffer = new byte[1024];
                    int nBytes;
                    // Copies 1 KiB at a time until the current entry ends; the zip stream signals
                    // the end of each entry, not of the whole archive.
                    while ((nBytes = zis.read(buffer, 0, buffer.length)) > 0) {
                        fout.write(buffer, 0, nBytes);
                    }
                } finally {
                    fout.close();
                }
                notifyListeners(newFile);
            }
        } finally {
            zis.close();
        }
  }

  private void notifyListeners(File newFile) {
    for (Listener listener : listeners) {
      listener.unzippedFile(newFile);
    }
  }

  public void addListener(Listener listener) {
    listeners.add(listener);
  }
}
