package com.caltelix.xci.plmxml.entities;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * The registry lets JAXB discover the classes of this package; each method just returns a new,
 * empty object.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.caltelix.xci.plmxml.entities
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link UserData }
     *
     */
    public UserData createUserData() {
        return new UserData();
    }

    /**
     * Create an instance of {@link Part }
     *
     */
    public Part createPart() {
        return new Part();
    }

    /**
     * Create an instance of {@link Instance }
     *
     */
    public Instance createInstance() {
        return new Instance();
    }

    /**
     * Create an instance of {@link PLMXML }
     *
     */
    public PLMXML createPLMXML() {
        return new PLMXML();
    }

    /**
     * Create an instance of {@link ProductDef }
     *
     */
    public ProductDef createProductDef() {
        return new ProductDef();
    }

    /**
     * Create an instance of {@link InstanceGraph }
     *
     */
    public InstanceGraph createInstanceGraph() {
        return new InstanceGraph();
    }

    /**
     * Create an instance of {@link UserData.UserValue }
     *
     */
    public UserData.UserValue createUserDataUserValue() {
        return new UserData.UserValue();
    }

    /**
     * Create an instance of {@link Part.Representation }
     *
     */
    public Part.Representation createPartRepresentation() {
        return new Part.Representation();
    }

    /**
     * Create an instance of {@link Instance.Transform }
     *
     */
    public Instance.Transform createInstanceTransform() {
        return new Instance.Transform();
    }

}
