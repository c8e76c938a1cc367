/*
 * Base for the SDK clients, holding the configuration provider plus a replaceable signing service
 * and validation service. The constructor installs a default signing service and a validation
 * service filled with the validators the subclass returns from getDefaultMessageValidators.
 * buildXMLObject creates OpenSAML objects for subclasses that assemble messages.
 */
package com.welrotec.ics.rnd.sdk.saml;

import com.welrotec.ics.rnd.sdk.saml.configuration.ConfigurationProvider;
import com.welrotec.ics.rnd.sdk.saml.util.SAMLUtils;
import com.welrotec.ics.rnd.sdk.saml.validation.SAMLMessageValidator;
import com.welrotec.ics.rnd.sdk.saml.validation.ValidationService;
import com.welrotec.ics.rnd.sdk.saml.validation.ValidationServiceImpl;

import java.util.List;

import javax.xml.namespace.QName;

import org.opensaml.core.xml.XMLObject;

public abstract class AbstractClient {

    private final ConfigurationProvider configurationProvider;

    private SigningService signingService;
    private ValidationService validationService;

    public AbstractClient(ConfigurationProvider configurationProvider) {
        this.configurationProvider = configurationProvider;
        this.signingService = new DefaultSigningService();
        // This calls the abstract getDefaultMessageValidators before the subclass constructor has
        // run, so implementations must not rely on subclass instance fields.
        this.validationService = createDefaultValidationService();
    }

    protected final ValidationService createDefaultValidationService() {
        ValidationServiceImpl validationService = new ValidationServiceImpl();
        validationService.setMessageValidators(getDefaultMessageValidators());
        return validationService;
    }

    /**
     * These are the validators a fresh validation service starts with; setValidationService
     * replaces the whole service, including them.
     */
    protected abstract List<SAMLMessageValidator> getDefaultMessageValidators();

    /**
     * Requires OpenSAML to have a builder registered for qName; the result is of the type the name
     * denotes.
     */
    @SuppressWarnings("unchecked")
    protected <T extends XMLObject> T buildXMLObject(QName qName) {
        return (T) SAMLUtils.getBuilderFactory().getBuilder(qName).buildObject(qName);
    }

    public ConfigurationProvider getConfigurationProvider() {
        return configurationProvider;
    }

    public ValidationService getValidationService() {
        return validationService;
    }

    public void setValidationService(ValidationService validationService) {
        this.validationService = validationService;
    }

    public SigningService getSigningService() {
        return signingService;
    }

    public void setSigningService(SigningService signingService) {
        this.signingService = signingService;
    }
}
