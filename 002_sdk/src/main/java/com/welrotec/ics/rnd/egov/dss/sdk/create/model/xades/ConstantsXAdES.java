/*
 * Shared string constants for XAdES element local names, plus the XAdES 1.3.2 namespace URI and
 * its usual prefix.
 */
package com.welrotec.ics.rnd.egov.dss.sdk.create.model.xades;

public class ConstantsXAdES {
    public static final String ELEMENT_NAME_REQUESTED_SIGNER_ROLE = "RequestedSignerRole";

    public static final String ELEMENT_NAME_SIGNATURE_PTR = "SignaturePtr";

    public static final String ELEMENT_NAME_DATA_OBJECT_FORMAT = "DataObjectFormat";

    public static final String ELEMENT_NAME_SIGNER_ROLE = "SignerRole";

    /**
     * Pairs with PREFIX_NAMESPACE_URI_XADES when creating namespaced XAdES elements.
     */
    public static final String NAMESPACE_URI_XADES = "http://uri.etsi.org/01903/v1.3.2#";

    public static final String PREFIX_NAMESPACE_URI_XADES = "xades";
	
}
