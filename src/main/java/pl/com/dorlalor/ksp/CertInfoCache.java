/*
 * Indexes CertInfo objects in four hash maps: by alias, by thumbprint, by key container name and
 * by parsed certificate. The put methods decide which string index an entry lands in and also
 * register it by certificate. Lookups can go through one index or try the string indexes in turn.
 * The key-set and size methods leave out alias and container keys whose certificate is already
 * indexed by thumbprint, so the same certificate is not counted twice.
 */
package pl.com.dorlalor.ksp;

import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CertInfoCache {
    /**
     * All four maps hold references to the same CertInfo objects, and clear() empties them
     * together.
     */
    private final Map<String, CertInfo> aliasCertInfoCache = new HashMap<>();
    private final Map<String, CertInfo> thumbprintCertInfoCache = new HashMap<>();
    private final Map<String, CertInfo> containerNameCertInfoCache = new HashMap<>();
    private final Map<Certificate, CertInfo> certificateCertInfoCache = new HashMap<>();

    public void clear() {
        aliasCertInfoCache.clear();
        thumbprintCertInfoCache.clear();
        containerNameCertInfoCache.clear();
        certificateCertInfoCache.clear();
    }

    public void putWithAlias(String alias, CertInfo certInfo) {
        // An alias that equals the thumbprint goes to the thumbprint map. For example, alias
        // "AB12" with thumbprint "AB12" lands there, while an alias equal to the container name
        // lands in the container map.
        if (alias.equals(certInfo.getThumbprint())) {
            putWithThumbprint(certInfo.getThumbprint(), certInfo);
        } else if (certInfo.getKeyProvInfo() != null && alias.equals(certInfo.getKeyProvInfo().getContainerName())) {
            putWithContainerName(certInfo.getKeyProvInfo().getContainerName(), certInfo);
        } else {
            // putIfAbsent keeps the first entry for a key, whereas putWithThumbprint overwrites.
            aliasCertInfoCache.putIfAbsent(alias, certInfo);
            // HashMap accepts a null key, so CertInfo objects whose cert is still null share the
            // single null slot, and the first one wins.
            certificateCertInfoCache.putIfAbsent(certInfo.getCert(), certInfo);
        }
    }

    public void putWithThumbprint(String thumbprint, CertInfo certInfo) {
        thumbprintCertInfoCache.put(thumbprint, certInfo);
        certificateCertInfoCache.putIfAbsent(certInfo.getCert(), certInfo);
    }

    public void putWithContainerName(String containerName, CertInfo certInfo) {
        containerNameCertInfoCache.putIfAbsent(containerName, certInfo);
        certificateCertInfoCache.putIfAbsent(certInfo.getCert(), certInfo);
    }

    public CertInfo getByAlias(String alias) {
        return aliasCertInfoCache.get(alias);
    }

    public CertInfo getByThumbprint(String thumbprint) {
        return thumbprintCertInfoCache.get(thumbprint);
    }

    public CertInfo getByContainerName(String containerName) {
        return containerNameCertInfoCache.get(containerName);
    }

    public CertInfo getByCertificate(Certificate certificate) {
        return certificateCertInfoCache.get(certificate);
    }

    /**
     * Stream.of runs all three lookups before filtering, and the first non-null result wins in the
     * order alias, thumbprint, container.
     */
    public CertInfo getByAny(String any) {
        return Stream.of(
                        getByAlias(any),
                        getByThumbprint(any),
                        getByContainerName(any)
                )
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

    private Set<String> getUniqueAliasAndContainersKeys() {
        // Drops aliases whose certificate thumbprint already has its own thumbprint entry. For
        // example, alias "x" pointing to thumbprint "AB12" is dropped if "AB12" is a thumbprint
        // key.
        var uniqueAliases = aliasCertInfoCache.entrySet().stream()
                .filter(entry -> !thumbprintCertInfoCache.containsKey(entry.getValue().getThumbprint()))
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());
        var uniqueContainerNames = containerNameCertInfoCache.entrySet().stream()
                .filter(entry -> !thumbprintCertInfoCache.containsKey(entry.getValue().getThumbprint()))
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());
        // Merging into a Set collapses a string used as both an alias and a container name into
        // one key.
        return Stream.of(uniqueAliases, uniqueContainerNames)
                .flatMap(Set::stream)
                .collect(Collectors.toSet());
    }

    public Set<String> getAllUniqueKeySets() {
        // Union of the deduplicated alias and container keys with every thumbprint key.
        return Stream.of(getUniqueAliasAndContainersKeys(), thumbprintCertInfoCache.keySet())
                .flatMap(Set::stream)
                .collect(Collectors.toSet());
    }

    public boolean anyContains(String any) {
        // Tests key presence only, and the certificate map is not consulted.
        return Stream.of(
                        aliasCertInfoCache.containsKey(any),
                        thumbprintCertInfoCache.containsKey(any),
                        containerNameCertInfoCache.containsKey(any)
                )
                .anyMatch(Boolean::booleanValue);
    }

    /**
     * Returns the number of thumbprint entries plus aliases and container names
     * whose certificates are not already cached by thumbprint
     * @return sum of sizes of all entries
     */
    public int getSizeOfAllEntries() {
        // Unlike getAllUniqueKeySets, the two sizes are added without merging, so a string present
        // both among the unique alias or container keys and among the thumbprint keys counts
        // twice.
        return getUniqueAliasAndContainersKeys().size() + thumbprintCertInfoCache.size();
    }
}
