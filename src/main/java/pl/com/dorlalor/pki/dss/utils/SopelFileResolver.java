/*
 * Serves in-memory files to the Apache Santuario XML signature library when a signature reference
 * points to a file by URI. Files registered through addFile are kept by name. engineCanResolve
 * accepts any URI that is neither empty nor a same-document fragment, and engineResolve returns
 * the bytes of the file whose name equals the URI text. The two context-based overrides only
 * forward to the attribute-based methods.
 */
package pl.com.dorlalor.pki.dss.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.utils.resolver.ResourceResolverContext;
import org.apache.xml.security.utils.resolver.ResourceResolverException;
import org.apache.xml.security.utils.resolver.ResourceResolverSpi;
import org.w3c.dom.Attr;

import pl.com.dorlalor.eclo.sopel.types.SopelFile;

public class SopelFileResolver extends ResourceResolverSpi {

    /**
     * Keyed by SopelFile name, so adding a second file with the same name replaces the first, and
     * removal is by name only.
     */
    private Map<String, SopelFile> fileMap = new HashMap<>();

    public void addFile(SopelFile sopelFile) {
        fileMap.put(sopelFile.getName(), sopelFile);
    }

    public void removeFile(SopelFile sopelFile) {
        fileMap.remove(sopelFile.getName());
    }

    /**
     * Acceptance does not consult the map, so a URI claimed here with no registered file fails
     * later in engineResolve.
     */
    public boolean engineCanResolve(Attr uri, String BaseURI) {
        if (uri == null) {
            return false;
        }

        // can resolve everything except the empty URI and URI's which are pointing to some id
        String uriNodeValue = uri.getNodeValue();
        if (uriNodeValue == null || uriNodeValue.equals("") || uriNodeValue.startsWith("#")) {
            return false;
        }

        return true;
    }

    public XMLSignatureInput engineResolve(Attr uri, String BaseURI) throws ResourceResolverException {
        try {
            String URI = uri.getNodeValue();
            // The lookup is an exact string match on the raw attribute value, so a reference such
            // as ./doc.xml does not find a file registered as doc.xml.
            SopelFile sopelFile = fileMap.get(URI);

            if (sopelFile == null) {
                Object exArgs[] = { "The URI " + URI + " is not available"};
                String uriStr = uri.getName() + ": " + uri.getValue();
                throw new ResourceResolverException("generic.EmptyMessage", exArgs, uriStr, BaseURI);
            }

            InputStream is = new ByteArrayInputStream(sopelFile.getBinaryContent());
            XMLSignatureInput result = new XMLSignatureInput(is);
            result.setSourceURI(URI);
            // Every resolved file is labelled text/plain, whatever its real content.
            result.setMIMEType("text/plain");
            return result;
        } catch (Exception ex) { // catches everything so that the ResourceResolverException is not nested
            String uriStr = uri.getName() + ": " + uri.getValue();
            throw new ResourceResolverException("generic.EmptyMessage", uriStr, BaseURI);
        }
    }

    @Override
    public XMLSignatureInput engineResolveURI(ResourceResolverContext resourceResolverContext)
            throws ResourceResolverException {
        return engineResolve(resourceResolverContext.attr, resourceResolverContext.baseUri);
    }

    @Override
    public boolean engineCanResolveURI(ResourceResolverContext resourceResolverContext) {
        return engineCanResolve(resourceResolverContext.attr, resourceResolverContext.baseUri);
    }
}
