package com.welrotec.ics.rnd.egov.dss.sdk.create.model;

import com.welrotec.ics.rnd.egov.dss.sdk.util.DocumentHelper;

import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.util.encoders.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Adds the AdES SignatureForm and any signed properties to OptionalInputs after the core request
 * has been built.
 */
public abstract class AdESSignRequestPopulator extends BaseSignRequestPopulator {

	protected Map<String, String> signedProperties;
	protected String signatureForm;

	protected AdESSignRequestPopulator(String oasisDSSProfile, DocumentHelper documentHelper, boolean includeEContent) {
		super(oasisDSSProfile, documentHelper, includeEContent);

		// Because this is a HashMap, properties are written in hash order, not in the order they
		// were added. Adding a name again replaces its earlier value.
		signedProperties = new HashMap<String, String>();
	}

	public void setSignatureForm(String signatureForm) {
		this.signatureForm = signatureForm;
	}

	public void addSignedProperty(String name, String value) {
		signedProperties.put(name, value);
	}

	/**
	 * Method that may be used by subclasses to created required Property elements.
	 *
	 * @param propertyName - the name of the property attribute
	 * @param propertyValue - the value of the property attribute
	 * @param ownerDocument - a Document this is the owner of the created Element
	 *
	 * @return an Element, owned by the passed-in Document, that may be appended to a
	 * SignedProperties Element.
	 */
	abstract protected Element createAttributeElement(String propertyName, byte[] propertyValue, Document ownerDocument);

  @Override
  public Document populateDocument(Document document) {

    // Must run first, because it creates the OptionalInputs element that is looked up next.
    Document doc = super.populateDocument(document);

    Element optionalInputsElement =
      documentHelper.findElement(doc, "/dss:SignRequest/dss:OptionalInputs");

    // build the signature form
    Element signatureFormElement = doc.createElementNS("urn:oasis:names:tc:dss:1.0:profiles:AdES:schema#", "ades:SignatureForm");
    // If setSignatureForm was never called, the value is null and the element is left without
    // text.
    signatureFormElement.setTextContent(signatureForm);
    optionalInputsElement.appendChild(signatureFormElement);

    // add any other signed attributes from the input document
    if (signedProperties.size() > 0) {
      // The Properties element is written only when at least one property was added.
      Element signedPropertiesElement =
        doc.createElementNS(Constants.NAMESPACE_OASIS_DSS_CORE, "dss:SignedProperties");

      Element propertiesElement =
        doc.createElementNS(Constants.NAMESPACE_OASIS_DSS_CORE, "dss:Properties");

      for (String propertyName: signedProperties.keySet()) {
        // add the property element
        Element propertyElement =
          doc.createElementNS(Constants.NAMESPACE_OASIS_DSS_CORE, "dss:Property");

        // add the Identifier/value
        Element propertyIdentifierElement =
          doc.createElementNS(Constants.NAMESPACE_OASIS_DSS_CORE, "dss:Identifier");
        propertyIdentifierElement.setTextContent(propertyName);

        // set the value of the property to the base64 value
        Element propertyValueElement =
          doc.createElementNS(Constants.NAMESPACE_OASIS_DSS_CORE, "dss:Value");

        //leave the value element empty if the property value is empty.
        if (!(signedProperties.get(propertyName).isEmpty())) {

            // if no attribute element can be created for the property, the value
            // element is left empty.
            Element propertyValue =
              createAttributeElement(propertyName, Base64.decode(signedProperties.get(propertyName)), document);
            // Values are stored as base64 text and decoded before createAttributeElement is
            // called. A null stored value fails with NullPointerException at the isEmpty check
            // above.
            if(propertyValue != null){
                 propertyValueElement.appendChild(propertyValue);
            }
       }

        propertyElement.appendChild(propertyIdentifierElement);
        propertyElement.appendChild(propertyValueElement);
        signedPropertiesElement.appendChild(propertyElement);
      }

      // The resulting nesting is OptionalInputs/Properties/SignedProperties/Property, which is the
      // path in Constants.XPATH_SIGNED_PROPERTIES.
      propertiesElement.appendChild(signedPropertiesElement);
      optionalInputsElement.appendChild(propertiesElement);
    }

    // do any namespace normalization
    doc.normalizeDocument();

    return doc;
  }

}
