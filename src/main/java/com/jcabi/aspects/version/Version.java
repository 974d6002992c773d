/*
 * Enum with one constant that holds a fixed project version and a build identifier, which two
 * getters return.
 */
package com.jcabi.aspects.version;

/**
 * Versioning class.
 */
public enum Version {
    CURRENT("0.26.0", "df781b9");
    private final String version;
    private final String build;
    Version(final String ver, final String buildnum) {
        this.version = ver;
        this.build = buildnum;
    }
    public String projectVersion() {
        return this.version;
    }
    public String buildNumber() {
        return this.build;
    }
}
