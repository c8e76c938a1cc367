/*
 * Holds the fixed strings for the visible-signature options of a PDF signing request: property
 * URNs, the namespace URI with its prefix, and the element names nested under each property. The
 * element names fall into groups for location, locale, reason, time, contact, signature field,
 * explicit text and caption. The field group has names for an existing field referred to by name
 * and for a new field given by four corner coordinates and a page number. The caption group covers
 * text, background image data, resizing and aspect ratio. Only public static final String fields
 * are declared, with no methods.
 */
package com.welrotec.ics.rnd.egov.dss.sdk.create.model;

public class ConstantsPAdES {

	/**
	 * Each URN ends with the same text as one element name below; for example
	 * VISIBLE_SIGNATURE_LOCATION_URN ends in "VisibleSignatureLocation", the value of
	 * ELEMENT_NAME_VISIBLE_SIGNATURE_LOCATION.
	 */
	public static final String VISIBLE_SIGNATURE_LOCATION_URN = "urn:welrotec:names:tc:dss:profiles:PAdES:VisibleSignatureLocation";
	public static final String VISIBLE_SIGNATURE_REASON_URN = "urn:welrotec:names:tc:dss:profiles:PAdES:VisibleSignatureReason";
	public static final String VISIBLE_SIGNATURE_TIME_URN = "urn:welrotec:names:tc:dss:profiles:PAdES:VisibleSignatureTime";
	public static final String VISIBLE_SIGNATURE_LOCALE_URN = "urn:welrotec:names:tc:dss:profiles:PAdES:VisibleSignatureLocale";
	public static final String VISIBLE_SIGNATURE_CONTACT_URN = "urn:welrotec:names:tc:dss:profiles:PAdES:VisibleSignatureContact";
	public static final String VISIBLE_SIGNATURE_FIELD_URN = "urn:welrotec:names:tc:dss:profiles:PAdES:VisibleSignatureField";
	public static final String VISIBLE_SIGNATURE_CAPTION_URN = "urn:welrotec:names:tc:dss:profiles:PAdES:VisibleSignatureCaption";
	public static final String VISIBLE_SIGNATURE_EXPLICIT_TEXT_URN = "urn:welrotec:names:tc:dss:profiles:PAdES:VisibleSignatureExplicitText";


	/**
	 * Unlike the AdES namespace, this URI has no trailing '#' and uses the prefix "pades".
	 */
	public static final String NAMESPACE_URI_PADES = "urn:welrotec:names:tc:dss:pades:1.0:schema";
	public static final String PREFIX_NAMESPACE_URI_PADES = "pades";

	public static final String ELEMENT_NAME_VISIBLE_SIGNATURE_LOCATION = "VisibleSignatureLocation";
	public static final String ELEMENT_NAME_STRING_VALUE = "StringValue";

	public static final String ELEMENT_NAME_VISIBLE_SIGNATURE_LOCALE = "VisibleSignatureLocale";

	public static final String ELEMENT_NAME_VISIBLE_SIGNATURE_REASON = "VisibleSignatureReason";

	public static final String ELEMENT_NAME_VISIBLE_SIGNATURE_TIME = "VisibleSignatureTime";
	public static final String ELEMENT_NAME_INCLUDE = "Include";

	public static final String ELEMENT_NAME_VISIBLE_SIGNATURE_CONTACT = "VisibleSignatureContact";

	public static final String ELEMENT_NAME_VISIBLE_SIGNATURE_FIELD = "VisibleSignatureField";
	/**
	 * Names for pointing at a field already present in the document by its name.
	 */
	public static final String ELEMENT_NAME_EXISTING_FIELD = "ExistingField";
	public static final String ELEMENT_NAME_VISIBLE_SIGNATURE_FIELD_NAME = "VisibleSignatureFieldName";

	public static final String ELEMENT_NAME_NEW_FIELD = "NewField";
	public static final String ELEMENT_NAME_VISIBLE_SIGNATURE_POSITION = "VisibleSignaturePosition";
	/**
	 * The corners are split into upper and lower X and Y values, with PageNumber choosing the
	 * page.
	 */
	public static final String ELEMENT_NAME_UPPER_X_POSITION = "UpperXPosition";
	public static final String ELEMENT_NAME_UPPER_Y_POSITION = "UpperYPosition";
	public static final String ELEMENT_NAME_LOWER_X_POSITION = "LowerXPosition";
	public static final String ELEMENT_NAME_LOWER_Y_POSITION = "LowerYPosition";
	public static final String ELEMENT_NAME_PAGE_NUMBER = "PageNumber";

	public static final String ELEMENT_NAME_VISIBLE_SIGNATURE_EXPLICIT_TEXT = "VisibleSignatureExplicitText";

	public static final String ELEMENT_NAME_VISIBLE_SIGNATURE_CAPTION = "VisibleSignatureCaption";
	public static final String ELEMENT_NAME_CAPTION = "Caption";
	public static final String ELEMENT_NAME_CAPTION_BACKGROUND = "CaptionBackground";
	/**
	 * The values carry no "Caption" prefix even though the constant names do; the stored strings
	 * are just "ImageData", "Resize" and "KeepRatio".
	 */
	public static final String ELEMENT_NAME_CAPTION_IMAGE_DATA = "ImageData";
	public static final String ELEMENT_NAME_CAPTION_RESIZE = "Resize";
	public static final String ELEMENT_NAME_CAPTION_KEEP_RATIO = "KeepRatio";

}
