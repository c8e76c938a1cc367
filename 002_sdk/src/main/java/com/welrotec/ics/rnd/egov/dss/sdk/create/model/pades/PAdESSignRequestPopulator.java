/*
 * Builds PAdES sign requests. After the base AdES population, visible signature settings are
 * written as dss:Property entries under OptionalInputs/Properties/SignedProperties, and those
 * containers are created when absent. Each property pairs a dss:Identifier URN with a dss:Value
 * that wraps a pades-namespace element. String settings share one builder, while caption, field
 * and time each have their own. The VisibleSignature given to the constructor is state shared by
 * populateDocument and getPositionElement, and setDocumentPopulator limits input to PDF document
 * data.
 */
package com.welrotec.ics.rnd.egov.dss.sdk.create.model.pades;

import com.welrotec.ics.rnd.egov.dss.sdk.create.model.DocumentDataPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.create.model.DocumentPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.create.model.cades.BinaryAdESSignRequestPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.exception.RequestBuilderException;
import com.welrotec.ics.rnd.egov.dss.sdk.exception.ResponseVerifierException;
import com.welrotec.ics.rnd.egov.dss.sdk.util.DocumentHelper;

import org.bouncycastle.util.encoders.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Specialized populator for PAdES profile types.
 * Adds the visible signature properties to the SignedProperties element in the SignRequest.
 */
public abstract class PAdESSignRequestPopulator extends BinaryAdESSignRequestPopulator {
	/**
	 * When null, populateDocument adds no visible signature properties. getPositionElement reads
	 * this field directly instead of taking it as a parameter.
	 */
	protected VisibleSignature visibleSignature;
	
	protected PAdESSignRequestPopulator(String oasisDSSProfile, DocumentHelper documentHelper, String signatureType, VisibleSignature visibleSignature) {
		// includeEContent is fixed to false for all PAdES requests, and the signature type comes
		// from the subclass.
		super(oasisDSSProfile, documentHelper, false);
		setSignatureType(signatureType);
		this.visibleSignature = visibleSignature;
	}

	@Override
	public Document populateDocument(Document document) {
		// The superclass runs first, and the lookups below search the document it returns.
		Document doc = super.populateDocument(document);
		
		// Nothing is added when there are no settings or shouldBeIncluded() is false, but the
		// document is still normalized below.
		if (visibleSignature != null) {
			if (visibleSignature.shouldBeIncluded()) {

				Element signedPropertiesElement = null;
				// A ResponseVerifierException from this lookup is swallowed, and like a null
				// result it leads to creating SignedProperties below.
				try {
					signedPropertiesElement = documentHelper.findElement(doc, "/dss:SignRequest/dss:OptionalInputs/dss:Properties/dss:SignedProperties");
				} catch (ResponseVerifierException exc) {
					// missing SignedProperties is created below
				}

				if (signedPropertiesElement == null) {
					// OptionalInputs is not created here, so it must already be present in the
					// document.
					Element optionalInputsElement = documentHelper.findElement(doc, "/dss:SignRequest/dss:OptionalInputs");

					// This builds a new dss:Properties with an empty dss:SignedProperties child
					// and appends it after the existing OptionalInputs children.
					signedPropertiesElement = doc.createElementNS("urn:oasis:names:tc:dss:1.0:core:schema", "dss:SignedProperties");

					Element propertiesElement = doc.createElementNS("urn:oasis:names:tc:dss:1.0:core:schema", "dss:Properties");
					propertiesElement.appendChild(signedPropertiesElement);

					optionalInputsElement.appendChild(propertiesElement);
				}

				// The string properties come first, in the order Contact, ExplicitText, Locale,
				// Location, Reason, and each is skipped when its value is null.
				createPAdESStringAttributeElementAndAppendIt(signedPropertiesElement,
						"urn:welrotec:names:tc:dss:profiles:PAdES:VisibleSignatureContact", "VisibleSignatureContact", visibleSignature.getContact(), doc);

				createPAdESStringAttributeElementAndAppendIt(signedPropertiesElement,
						"urn:welrotec:names:tc:dss:profiles:PAdES:VisibleSignatureExplicitText", "VisibleSignatureExplicitText", visibleSignature.getExplicitText(), doc);

				createPAdESStringAttributeElementAndAppendIt(signedPropertiesElement,
						"urn:welrotec:names:tc:dss:profiles:PAdES:VisibleSignatureLocale", "VisibleSignatureLocale", visibleSignature.getLocale(), doc);

				createPAdESStringAttributeElementAndAppendIt(signedPropertiesElement,
						"urn:welrotec:names:tc:dss:profiles:PAdES:VisibleSignatureLocation", "VisibleSignatureLocation", visibleSignature.getLocation(), doc);

				createPAdESStringAttributeElementAndAppendIt(signedPropertiesElement,
						"urn:welrotec:names:tc:dss:profiles:PAdES:VisibleSignatureReason", "VisibleSignatureReason", visibleSignature.getReason(), doc);

				// The caption is added only when an image is set, while the field and time
				// properties below are always appended in this branch.
				createPAdESCaptionAttributeElementAndAppendIt(signedPropertiesElement, visibleSignature, doc);

				createPAdESFieldAttributeElementAndAppendIt(signedPropertiesElement, visibleSignature, doc);

				createPAdESTimeAttributeElementAndAppendIt(signedPropertiesElement, visibleSignature, doc);
			}
		}

		// Runs on every call, even when no visible signature properties were added.
		doc.normalizeDocument();
		return doc;
	}
	
	/**
	 * Specialized Document Populator for PAdES requests
	 * 
	 * @see DocumentDataPopulator
	 */
	@Override
	public void setDocumentPopulator(DocumentPopulator documentPopulator) {
		// Only a DocumentDataPopulator with MIME type exactly application/pdf is accepted. Any
		// other populator, or another or null MIME type, raises RequestBuilderException and keeps
		// the current populator.
		if (documentPopulator instanceof DocumentDataPopulator) {
			DocumentDataPopulator documentDataPopulator = (DocumentDataPopulator)documentPopulator;
			if("application/pdf".equals(documentDataPopulator.getMimeType())) {
				this.documentPopulator = documentPopulator;
			} else {
				throw new RequestBuilderException("Only pdf document is allowed in PAdES requests");
			}
		} else {
			throw new RequestBuilderException("Only pdf document is allowed in PAdES requests");
		}
	}
	
	/**
	 * Always appends a time property, whose Include text is the boolean isIncludeSigningTime() as
	 * a string: true gives "true".
	 */
	protected void createPAdESTimeAttributeElementAndAppendIt(Element parentElement, VisibleSignature visibleSignature, Document document) {
		Element propertyElement = document.createElementNS("urn:oasis:names:tc:dss:1.0:core:schema", "dss:Property");
		
		Element propertyIdentifierElement = document.createElementNS("urn:oasis:names:tc:dss:1.0:core:schema", "dss:Identifier");
		propertyIdentifierElement.setTextContent("urn:welrotec:names:tc:dss:profiles:PAdES:VisibleSignatureTime");
		
		Element propertyValueElement = document.createElementNS("urn:oasis:names:tc:dss:1.0:core:schema", "dss:Value");
		Element timeElement = document.createElementNS("urn:welrotec:names:tc:dss:pades:1.0:schema", "pades:VisibleSignatureTime");
		Element includeElement = document.createElementNS("urn:welrotec:names:tc:dss:pades:1.0:schema", "pades:Include");
		includeElement.setTextContent("" + visibleSignature.isIncludeSigningTime());
		timeElement.appendChild(includeElement);
		propertyValueElement.appendChild(timeElement);
	
		propertyElement.appendChild(propertyIdentifierElement);
		propertyElement.appendChild(propertyValueElement);
		parentElement.appendChild(propertyElement);
	}
	
	/**
	 * Appends the caption property only when getImage() is non-null. Caption and CaptionBackground
	 * are then always written together, so the background image data is read in every such case.
	 */
	protected void createPAdESCaptionAttributeElementAndAppendIt(Element parentElement, VisibleSignature visibleSignature, Document document) {
		
        if (visibleSignature == null) {
        	return;
        }
        
        if (visibleSignature.getImage() == null) {
        	return;
        }
				
		Element visibleSignatureCaptionElement = document.createElementNS("urn:welrotec:names:tc:dss:pades:1.0:schema", "pades:VisibleSignatureCaption");
		
		Element captionElement = createCaptionElement("Caption", visibleSignature.getImage(), document);
		visibleSignatureCaptionElement.appendChild(captionElement);
		
		Element captionBackgroundElement = createCaptionElement("CaptionBackground", visibleSignature.getBackgroundImage(), document);
		visibleSignatureCaptionElement.appendChild(captionBackgroundElement);
		
		Element propertyElement = document.createElementNS("urn:oasis:names:tc:dss:1.0:core:schema", "dss:Property");
		
		Element propertyIdentifierElement = document.createElementNS("urn:oasis:names:tc:dss:1.0:core:schema", "dss:Identifier");
		propertyIdentifierElement.setTextContent("urn:welrotec:names:tc:dss:profiles:PAdES:VisibleSignatureCaption");	
		
		Element propertyValueElement = document.createElementNS("urn:oasis:names:tc:dss:1.0:core:schema", "dss:Value");
		propertyValueElement.appendChild(visibleSignatureCaptionElement);
		
		propertyElement.appendChild(propertyIdentifierElement);
		propertyElement.appendChild(propertyValueElement);
		parentElement.appendChild(propertyElement);
	}
	
	/**
	 * Writes one image slot as a pades element called name, with ImageData, Resize and KeepRatio
	 * children in that order.
	 */
	protected Element createCaptionElement (String name, VisibleSignature.ImageData imageData, Document document) {
		Element captionElement = document.createElementNS("urn:welrotec:names:tc:dss:pades:1.0:schema", "pades:" + name);
		Element captionDataElement = document.createElementNS("urn:welrotec:names:tc:dss:pades:1.0:schema", "pades:ImageData");
		// When the image bytes are null, ImageData is still written but with empty text. Otherwise
		// it holds the Base64 encoding of the bytes.
		String captionBase64 = "";
		if (imageData.getImageData() != null) {
			captionBase64 = new String(Base64.encode(imageData.getImageData()));
		}
		captionDataElement.setTextContent(captionBase64);
		captionElement.appendChild(captionDataElement);
		
		Element captionResizeElement = document.createElementNS("urn:welrotec:names:tc:dss:pades:1.0:schema", "pades:Resize");
		// Resize and KeepRatio are written as "true" or "false".
		captionResizeElement.setTextContent("" + imageData.isResize());
		captionElement.appendChild(captionResizeElement);
		
		Element captionKeepRatioElement = document.createElementNS("urn:welrotec:names:tc:dss:pades:1.0:schema", "pades:KeepRatio");
		captionKeepRatioElement.setTextContent("" + imageData.isKeepRatio());
		captionElement.appendChild(captionKeepRatioElement);
		return captionElement;
	}
	
	/**
	 * Describes the signature field. When isUseExisting() is true, ExistingField holds only the
	 * field name. Otherwise NewField holds the name plus a VisibleSignaturePosition.
	 */
	protected void createPAdESFieldAttributeElementAndAppendIt(Element parentElement, VisibleSignature visibleSignature, Document document) {
		
        if (visibleSignature == null) {
        	return;
        }
		Element visibleSignatureFieldElement = document.createElementNS("urn:welrotec:names:tc:dss:pades:1.0:schema", "pades:VisibleSignatureField");			
		Element fieldNameElement = document.createElementNS("urn:welrotec:names:tc:dss:pades:1.0:schema", "pades:VisibleSignatureFieldName");
		Element fieldNameElementStringValue = document.createElementNS("urn:welrotec:names:tc:dss:pades:1.0:schema", "pades:StringValue");
		
		// A null field name is replaced by an empty string on the shared VisibleSignature itself,
		// so the caller sees that change after population.
		if (visibleSignature.getFieldName() == null) {
			visibleSignature.setFieldName("");
		}
		fieldNameElementStringValue.setTextContent(visibleSignature.getFieldName());
		
		fieldNameElement.appendChild(fieldNameElementStringValue);
		
		if (visibleSignature.isUseExisting()) {
			Element existingFieldElement = document.createElementNS("urn:welrotec:names:tc:dss:pades:1.0:schema", "pades:ExistingField");
			existingFieldElement.appendChild(fieldNameElement);
			visibleSignatureFieldElement.appendChild(existingFieldElement);
		} else {
			Element newFieldElement = document.createElementNS("urn:welrotec:names:tc:dss:pades:1.0:schema", "pades:NewField");
			newFieldElement.appendChild(fieldNameElement);
			
			Element positionElement = document.createElementNS("urn:welrotec:names:tc:dss:pades:1.0:schema", "pades:VisibleSignaturePosition");
			
			// Without coordinates, VisibleSignaturePosition is still appended, but it is empty.
			if (visibleSignature.getSignatureCoordinates() != null) {
				positionElement.appendChild(getPositionElement(document, "LowerXPosition", visibleSignature.getSignatureCoordinates().getLowerX()));
				positionElement.appendChild(getPositionElement(document, "LowerYPosition", visibleSignature.getSignatureCoordinates().getLowerY()));
				positionElement.appendChild(getPositionElement(document, "UpperXPosition", visibleSignature.getSignatureCoordinates().getUpperX()));
				positionElement.appendChild(getPositionElement(document, "UpperYPosition", visibleSignature.getSignatureCoordinates().getUpperY()));				
			}			
			newFieldElement.appendChild(positionElement);
			
			visibleSignatureFieldElement.appendChild(newFieldElement);
		}

		Element propertyElement = document.createElementNS("urn:oasis:names:tc:dss:1.0:core:schema", "dss:Property");
		
		Element propertyIdentifierElement = document.createElementNS("urn:oasis:names:tc:dss:1.0:core:schema", "dss:Identifier");
		propertyIdentifierElement.setTextContent("urn:welrotec:names:tc:dss:profiles:PAdES:VisibleSignatureField");		
		
		Element propertyValueElement = document.createElementNS("urn:oasis:names:tc:dss:1.0:core:schema", "dss:Value");		
		propertyValueElement.appendChild(visibleSignatureFieldElement);

		propertyElement.appendChild(propertyIdentifierElement);
		propertyElement.appendChild(propertyValueElement);
		parentElement.appendChild(propertyElement);
	}
	
	/**
	 * The value is written only when lowerX of the visibleSignature field is not -1, and this one
	 * test applies to all four coordinates. For example, coordinates (-1, 10, 200, 50) give four
	 * empty elements, while (0, 10, 200, 50) write 0, 10, 200 and 50. It is called only after
	 * getSignatureCoordinates() was checked for null.
	 */
	protected Element getPositionElement(Document document, String elementName, int value) {
		Element coordinateElement = document.createElementNS("urn:welrotec:names:tc:dss:pades:1.0:schema", "pades:" + elementName);
		if (visibleSignature.getSignatureCoordinates().getLowerX() != -1) {
			coordinateElement.setTextContent("" + value);	
		} else {
			coordinateElement.setTextContent("");
		}
		return coordinateElement;
	}
	
	/**
	 * Builds a Property whose Identifier is attributeURN and whose Value wraps a pades element
	 * named elementName holding a StringValue. A null value adds nothing, but an empty string
	 * still adds the property.
	 */
	protected void createPAdESStringAttributeElementAndAppendIt(Element parentElement, String attributeURN, String elementName, String value, Document document) {
		if (value == null) {
			return;
		}
		Element propertyElement = document.createElementNS("urn:oasis:names:tc:dss:1.0:core:schema", "dss:Property");
		
		Element propertyIdentifierElement = document.createElementNS("urn:oasis:names:tc:dss:1.0:core:schema", "dss:Identifier");
		propertyIdentifierElement.setTextContent(attributeURN);
		
		Element propertyValueElement = document.createElementNS("urn:oasis:names:tc:dss:1.0:core:schema", "dss:Value");
		
		Element propertyValuePAdESElement = document.createElementNS("urn:welrotec:names:tc:dss:pades:1.0:schema", "pades:" + elementName); 
		propertyValuePAdESElement.appendChild(createStringValueElement(value, document));
		
		propertyValueElement.appendChild(propertyValuePAdESElement);
	
		propertyElement.appendChild(propertyIdentifierElement);
		propertyElement.appendChild(propertyValueElement);
		parentElement.appendChild(propertyElement);
	}

	/**
	 * The text is stored as given, with no Base64 encoding, unlike the BinaryValue elements of the
	 * superclass.
	 */
	protected Element createStringValueElement(String value, Document document) {
		Element el = document.createElementNS("urn:welrotec:names:tc:dss:pades:1.0:schema", "pades:StringValue");
		el.setTextContent(value);
		return el;
	}

}
