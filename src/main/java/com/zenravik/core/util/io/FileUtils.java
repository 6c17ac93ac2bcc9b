/*
 * Copies an input stream into a file and deletes files or whole directory trees, printing failures
 * to standard error. Saving closes both streams in a finally block whether or not the copy
 * succeeds, so the caller hands the input stream over to this method.
 */
package com.zenravik.core.util.io;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {

    public static final int DEFAULT_BUFFER_SIZE = 4096;

    private FileUtils() {
    }

    public static void saveStreamToFile(InputStream inputStream, File fileToSave) throws IOException {

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(fileToSave);
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            int count;
            // Reads up to 4096 bytes per pass and writes only the count actually read; read
            // returns -1 at end of stream, which ends the loop.
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            outputStream.flush();

        } catch (IOException ex) {
            // Failures are printed and passed on, so callers know the file was not fully written.
            System.err.print("Could not save stream to file " + fileToSave.getAbsolutePath());
            throw ex;
        } finally {

            // closeStream skips null, which covers the output stream when opening the file throws.
            closeStream(inputStream);
            closeStream(outputStream);
        }
    }

    public static void deleteRecursive(File fileOrDirectory) {
        // Children are deleted first because a directory must be empty before its own delete can
        // succeed.
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            // listFiles() returns null when the directory cannot be read
            if (children != null)
                for (File child : children)
                    deleteRecursive(child);
        }

        if (!fileOrDirectory.delete()) {
            System.err.print("Couldn't delete file " + fileOrDirectory.getAbsolutePath());
        }
    }

    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();

            } catch (IOException e) {
                System.err.print("Could not close stream");
            }
        }
    }
}
