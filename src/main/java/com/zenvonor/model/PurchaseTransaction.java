/*
 * Carries a purchase transaction id attribute and the products inside it, read from XML as Product
 * elements nested under one ArrayOfProduct wrapper element.
 */
package com.zenvonor.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Purchase
 */
@XmlRootElement(name = "PurchaseTransaction")
public class PurchaseTransaction extends BaseXmlModel {
    @XmlAttribute(name = "PurchaseTransactionId")
    private Integer _purchaseTransactionId;
    @XmlElementWrapper(name = "ArrayOfProduct")
    @XmlElement(name = "Product")
    private List<Product> _products;

    public Integer getPurchaseTransactionId() {
        return _purchaseTransactionId;
    }

    /**
     * Returns the field itself, so changes to the list change this transaction.
     */
    public List<Product> getProducts() {
        return _products;
    }
}
