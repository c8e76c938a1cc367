/*
 * Resolves XML namespace prefixes to URIs and back from a fixed prefix-to-URI map, building the
 * reverse URI-to-prefix map once in the constructor.
 */
package com.welrotec.ics.rnd.egov.dss.sdk.verify.signature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

/**
 * Maps from namespace prefix to namespace URI and from URI to prefixes.
 */
public class MapNamespaceContext implements NamespaceContext {
    /**
     * Reverse of uriMap. When several prefixes share one URI, the last one seen while iterating
     * uriMap is kept, so getPrefix returns one of them while getPrefixes returns all.
     */
    private Map<String, String> prefixMap;
    private Map<String, String> uriMap;

    public MapNamespaceContext(Map<String, String> uriMap) {
        this.uriMap = uriMap;
        this.prefixMap = new HashMap<String, String>(uriMap.size());
        for (Map.Entry<String, String> entry: uriMap.entrySet()) {
            prefixMap.put(entry.getValue(), entry.getKey());
        }
    }


    @Override
    public String getNamespaceURI(String prefix) {
        return uriMap.get(prefix);
    }

    @Override
    public String getPrefix(String namespaceURI) {
        return prefixMap.get(namespaceURI);
    }

    @Override
    public Iterator<?> getPrefixes(String namespaceURI) {
        // Scans the forward map rather than prefixMap so that every prefix bound to the URI is
        // found; for example {ds→U, sig→U} yields ds and sig for U, and a null URI yields an empty
        // iterator.
        List<String> prefixes = new ArrayList<String>();
        for (Map.Entry<String, String> entry: uriMap.entrySet()) {
            if (entry.getValue().equals(namespaceURI)) {
                prefixes.add(entry.getKey());
            }
        }
        return prefixes.iterator();
    }
}
