/*
 * Persists a single AppSnapshot in a file named apps.snapshot inside the given directory. The file
 * holds a magic int, a schema version int and a payload length int, followed by the payload bytes
 * from WorkbenchAgentWire. write builds a .tmp file, syncs it, then renames it over the cache
 * file. read returns null when the file is absent, and on any failure deletes both files and
 * returns null. read, write and clear are synchronized on the instance, so they only exclude each
 * other through the same object.
 */
package com.bramerio.adbassist.workbench.agent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores the newest application snapshot in a cache directory.
 * Unreadable or corrupt files are deleted.
 */
public final class WorkbenchAgentSnapshotCache {
    public static final String FILE_NAME = "apps.snapshot";
    /**
     * The first header int must equal this value; any other value makes read treat the file as
     * corrupt and delete it.
     */
    public static final int CACHE_MAGIC = 1094796104;
    public static final int SCHEMA_VERSION = 1;
    /**
     * 32 MiB, or 33554432 bytes, caps the payload buffer that read allocates from the stored
     * length.
     */
    private static final int MAX_CACHE_BYTES = 32 * 1024 * 1024;

    private final File directory;
    private final File cacheFile;
    private final File temporaryFile;

    public WorkbenchAgentSnapshotCache(File directory) {
        this.directory = directory;
        this.cacheFile = new File(directory, FILE_NAME);
        this.temporaryFile = new File(directory, FILE_NAME + ".tmp");
    }

    public synchronized WorkbenchAgentWire.AppSnapshot read() {
        if (!cacheFile.isFile()) {
            return null;
        }
        try (DataInputStream input = new DataInputStream(
                new BufferedInputStream(new FileInputStream(cacheFile)))) {
            // Magic and version are checked in that order; a file from another schema version is
            // deleted rather than migrated.
            if (input.readInt() != CACHE_MAGIC || input.readInt() != SCHEMA_VERSION) {
                throw new IOException("unsupported cache header");
            }
            int length = input.readInt();
            if (length < 0 || length > MAX_CACHE_BYTES) {
                throw new IOException("invalid cache payload length");
            }
            byte[] payload = new byte[length];
            input.readFully(payload);
            // The file must end exactly after the declared payload; any extra byte rejects it.
            if (input.read() != -1) {
                throw new IOException("trailing cache bytes");
            }
            return WorkbenchAgentWire.decodeAppSnapshot(payload);
        } catch (Throwable ignored) {
            deleteQuietly(cacheFile);
            deleteQuietly(temporaryFile);
            return null;
        }
    }

    public synchronized void write(WorkbenchAgentWire.AppSnapshot snapshot) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create cache directory");
        }
        // Encoding happens before the temporary file is opened, so an encoding failure leaves the
        // existing cache file untouched.
        byte[] payload = WorkbenchAgentWire.encodeAppSnapshot(snapshot);
        try (FileOutputStream fileOutput = new FileOutputStream(temporaryFile);
             DataOutputStream output = new DataOutputStream(new BufferedOutputStream(fileOutput))) {
            output.writeInt(CACHE_MAGIC);
            output.writeInt(SCHEMA_VERSION);
            output.writeInt(payload.length);
            output.write(payload);
            output.flush();
            // Forces the bytes to storage before the rename, so the published file is complete.
            fileOutput.getFD().sync();
        } catch (Throwable error) {
            deleteQuietly(temporaryFile);
            // IOExceptions are rethrown unchanged; everything else is wrapped so callers only
            // handle IOException.
            if (error instanceof IOException) {
                throw (IOException) error;
            }
            throw new IOException("cannot write application cache", error);
        }
        // If the first rename fails, the old cache is deleted and the rename retried. Between
        // those two steps no cache file exists, so a read in that gap returns null.
        if (!temporaryFile.renameTo(cacheFile)) {
            if (cacheFile.exists() && !cacheFile.delete()) {
                deleteQuietly(temporaryFile);
                throw new IOException("cannot replace application cache");
            }
            if (!temporaryFile.renameTo(cacheFile)) {
                deleteQuietly(temporaryFile);
                throw new IOException("cannot publish application cache");
            }
        }
    }

    public synchronized void clear() {
        deleteQuietly(cacheFile);
        deleteQuietly(temporaryFile);
    }

    public File getCacheFile() {
        return cacheFile;
    }

    /**
     * The result of delete is ignored, so a file that cannot be removed stays in place without an
     * error.
     */
    private static void deleteQuietly(File file) {
        if (file.exists()) {
            file.delete();
        }
    }
}
