package com.bellemex.terraria;

/**
 * Immutable description of one expected expansion file. The file name is built from isMainFile and
 * fileVersion, and fileSize is compared against the file on disk.
 */
public class ObbPackage {
    /**
     * Does this file represent the main OBB (large data pack) file?
     */
    public final boolean isMainFile;
    
    /**
     * Version number of the OBB file.
     */
    public final int fileVersion;
    
    /**
     * Size of the file (used to verify validity).
     */
    public final long fileSize;
    
    /**
     * @param isMain whether the OBB file represents the main file
     * @param fileVersion the version number (integer) of the OBB file
     * @param fileSize the exact file size of the OBB file
     */
    public ObbPackage(boolean isMain, int fileVersion, long fileSize) {
        super();
        this.isMainFile = isMain;
        this.fileVersion = fileVersion;
        this.fileSize = fileSize;
    }
    
}
