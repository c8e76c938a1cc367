package com.welrotec.ics.rnd.egov.dss.sdk.create.model.pades;

/**
 * What a PAdES request asks of the visible signature: its texts, caption images, the signature
 * field and whether the signing time is shown. Texts left null are not sent.
 */
public class VisibleSignature {

	// A visible signature that is made is meant to be sent, unless the caller turns it off.
	private boolean included = true;
	private String contact;
	private String explicitText;
	private String locale;
	private String location;
	private String reason;
	private ImageData image;
	private ImageData backgroundImage;
	private boolean includeSigningTime;
	private String fieldName;
	private boolean useExisting;
	private SignatureCoordinates signatureCoordinates;

	/**
	 * A caption image: its bytes and how it is fitted into the field.
	 */
	public static class ImageData {
		private final byte[] imageData;
		private final boolean resize;
		private final boolean keepRatio;

		public ImageData(byte[] imageData, boolean resize, boolean keepRatio) {
			this.imageData = imageData;
			this.resize = resize;
			this.keepRatio = keepRatio;
		}

		public byte[] getImageData() {
			return imageData;
		}

		public boolean isResize() {
			return resize;
		}

		public boolean isKeepRatio() {
			return keepRatio;
		}
	}

	/**
	 * The corners of a new signature field. A lower X of -1 leaves the position to the service.
	 */
	public static class SignatureCoordinates {
		private final int lowerX;
		private final int lowerY;
		private final int upperX;
		private final int upperY;

		public SignatureCoordinates(int lowerX, int lowerY, int upperX, int upperY) {
			this.lowerX = lowerX;
			this.lowerY = lowerY;
			this.upperX = upperX;
			this.upperY = upperY;
		}

		public int getLowerX() {
			return lowerX;
		}

		public int getLowerY() {
			return lowerY;
		}

		public int getUpperX() {
			return upperX;
		}

		public int getUpperY() {
			return upperY;
		}
	}

	public boolean shouldBeIncluded() {
		return included;
	}

	public void setIncluded(boolean included) {
		this.included = included;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getExplicitText() {
		return explicitText;
	}

	public void setExplicitText(String explicitText) {
		this.explicitText = explicitText;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public ImageData getImage() {
		return image;
	}

	public void setImage(ImageData image) {
		this.image = image;
	}

	public ImageData getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(ImageData backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public boolean isIncludeSigningTime() {
		return includeSigningTime;
	}

	public void setIncludeSigningTime(boolean includeSigningTime) {
		this.includeSigningTime = includeSigningTime;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public boolean isUseExisting() {
		return useExisting;
	}

	public void setUseExisting(boolean useExisting) {
		this.useExisting = useExisting;
	}

	public SignatureCoordinates getSignatureCoordinates() {
		return signatureCoordinates;
	}

	public void setSignatureCoordinates(SignatureCoordinates signatureCoordinates) {
		this.signatureCoordinates = signatureCoordinates;
	}
}
