/*
 * Holds the names shared by the demo populators for building TemplateWithData requests.
 */
package com.welrotec.ics.rnd.egov.dss.sdk.create.model.demo;

public class ConstantsDemo {
    /**
     * Set as the signature type by PdfAndTemplateSignRequestPopulator.
     */
    public static final String SIGNATURE_TYPE_PDF_WITH_TEMPLATE = "urn:com:welrotec:dss:signature-type:template-with-data";

    public static final String ELEMENT_NAME_SIGN_RESPONSE_CONSUMER_URL = "SignResponseConsumerURL";
    public static final String ELEMENT_NAME_SIGNATURE_METHODS = "SignatureMethods";
    public static final String ELEMENT_NAME_SIGNATURE_METHOD = "SignatureMethod";
    public static final String ELEMENT_NAME_TEMPLATE_WITH_DATA = "TemplateWithData";
    public static final String ELEMENT_NAME_DATA = "Data";
    public static final String ELEMENT_NAME_TEMPLATE = "Template";

    /**
     * Every demo element is created in this namespace, and its qualified name is this prefix, a
     * colon, then the element name, e.g. demo:TemplateWithData.
     */
    public static final String NAMESPACE_URI_DEMO = "urn:oasis:names:tc:dssx:1.0:profiles:welrotec:demo";
    public static final String PREFIX_NAMESPACE_URI_DEMO = "demo";
}
