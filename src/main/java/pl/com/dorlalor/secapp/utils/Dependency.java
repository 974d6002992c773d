package pl.com.dorlalor.secapp.utils;

/**
 * Modules whose version is shown. Each names the pom.properties that Maven puts into its jar.
 */
public enum Dependency {
    SECAPP("secapp"),
    CERTSIGN("certsign"),
    ENIGMAPROVIDER("enigmaprovider");

    private final String artifactId;

    Dependency(String artifactId) {
        this.artifactId = artifactId;
    }

    /**
     * Absolute classpath path, so it resolves the same from any class.
     */
    public String getMavenPropertiesPath() {
        return "/META-INF/maven/pl.com.dorlalor/" + artifactId + "/pom.properties";
    }
}
