/*
 * Adds a dss:ClaimedIdentity element to the OptionalInputs of a SignRequest document, with the
 * entity name in dss:Name and the response consumer URL inside dss:SupportingInfo. Set both values
 * through the setters before populateDocument runs. The OptionalInputs element is found by XPath,
 * so it must exist first; BaseSignRequestPopulator makes sure of this by calling
 * insertRequiredElements before this populator.
 */
package com.welrotec.ics.rnd.egov.dss.sdk.create.model;

import com.welrotec.ics.rnd.egov.dss.sdk.util.DocumentHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BasicClaimedIdentityPopulator implements ClaimedIdentityPopulator {

  protected String entityName;
  protected String responseConsumerURL;
  protected DocumentHelper documentHelper;

  public BasicClaimedIdentityPopulator(DocumentHelper documentHelper) {
    this.documentHelper = documentHelper;
  }

  @Override
  public Document populateDocument(Document document) {
    // build the claimed identity element
    Element claimedIdentityElement =
      document.createElementNS(Constants.NAMESPACE_OASIS_DSS_CORE, "dss:ClaimedIdentity");

    Element nameElement =
      document.createElementNS(Constants.NAMESPACE_OASIS_DSS_CORE, "dss:Name");
    // The Format attribute marks the name as a SAML 2.0 entity identifier, not a person's name.
    nameElement.setAttribute(Constants.ATTRIBUTE_NAME_FORMAT, Constants.NAMESPACE_URI_FORMAT_ENTITY);

    // If setEntityName was never called, the value is null, and under DOM a null text content
    // leaves the element with no children.
    nameElement.setTextContent(entityName);

    // add the supportingInfo element
    Element supportingInfoElement =
            document.createElementNS(Constants.NAMESPACE_OASIS_DSS_CORE, "dss:SupportingInfo");

    // Unlike the dss: elements, this qualified name has no prefix, so the element is tied to the
    // demo namespace by its URI alone.
    Element signResponseConsumerURLElement = document.createElementNS(Constants.NAMESPACE_URI_DEMO, "SignResponseConsumerURL");
    signResponseConsumerURLElement.setTextContent(responseConsumerURL);
    supportingInfoElement.appendChild(signResponseConsumerURLElement);

    claimedIdentityElement.appendChild(nameElement);
    claimedIdentityElement.appendChild(supportingInfoElement);

    // append to optional inputs
    Element optionalInputsElement =
      documentHelper.findElement(document, "/dss:SignRequest/dss:OptionalInputs");

    optionalInputsElement.appendChild(claimedIdentityElement);

    return document;
  }

  public void setEntityName(String entityName) {
    this.entityName = entityName;
  }

  public void setResponseConsumerURL(String responseConsumerUrl) {
    this.responseConsumerURL = responseConsumerUrl;
  }

}
