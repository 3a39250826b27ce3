/*
 * Holds the update check answer's version, notes, download address and forced flag, all as strings
 * filled by parsing.
 */
package com.ixviza.h5game.entity;

/**
 * The answer of News/checkUpdate; important "1" forces the update.
 */
public class UpdateBean {

    private String version;
    private String description;
    private String apkUrl;
    private String important;

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getImportant() {
        return important;
    }

    @Override
    public String toString() {
        // Prints every field, including the download address, for logging.
        return "UpdateBean{version='" + version + "', description='" + description
                + "', apkUrl='" + apkUrl + "', important='" + important + "'}";
    }
}
