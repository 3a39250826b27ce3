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

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getImportant() {
        return important;
    }

    public void setImportant(String important) {
        this.important = important;
    }

    @Override
    public String toString() {
        return "UpdateBean{version='" + version + "', description='" + description
                + "', apkUrl='" + apkUrl + "', important='" + important + "'}";
    }
}
