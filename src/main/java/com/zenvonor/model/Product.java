/*
 * Describes a product as read from a Product XML element: each field maps to one attribute and is
 * exposed through a getter only, since no setters or constructors are declared. The nested
 * ProductType enum turns the numeric ProductTypeId text into a constant, and three adapters
 * convert the Active flag and the three dates.
 */
package com.zenvonor.model;

import com.zenvonor.EnumValue;
import com.zenvonor.utilities.adapters.BooleanAdapter;
import com.zenvonor.utilities.adapters.DateTimeAdapter;
import com.zenvonor.utilities.adapters.ShortDateAdapter;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "Product")
public class Product {
    
        /**
     * Product ProductType
     */
    public enum ProductType implements EnumValue<Integer> {
        /**
         * XML text "1", "2" or "3" picks One, Two or Three; for example ProductTypeId="2" yields
         * Two, whose getValue returns 2.
         */
        @XmlEnumValue("1")
        One(1),
        @XmlEnumValue("2")
        Two(2),
        @XmlEnumValue("3")
        Three(3);

        final int _value;

        ProductType(int value) {
            _value = value;
        }

        public Integer getValue() {
            return _value;
        }
    }

    @XmlAttribute(name = "ProductId")
    private Integer _productId;
    /**
     * BooleanAdapter turns the Active text into the primitive, which stays false if the attribute
     * is missing.
     */
    @XmlAttribute(name = "Active")
    @XmlJavaTypeAdapter(BooleanAdapter.class)
    private boolean _active;
    @XmlAttribute(name = "Created")
    @XmlJavaTypeAdapter(DateTimeAdapter.class)
    private Date _created;
    @XmlAttribute(name = "Modified")
    @XmlJavaTypeAdapter(DateTimeAdapter.class)
    private Date _modified;
    /**
     * Primitive, so an absent SortBy reads as 0.0 rather than null; the same holds for BaseStorage
     * and Duration, which read as 0.
     */
    @XmlAttribute(name = "SortBy")
    private float _sortBy;
    @XmlAttribute(name = "Name")
    private String _name;
    @XmlAttribute(name = "Description")
    private String _description;
    @XmlAttribute(name = "ProductTypeId")
    private ProductType _productType;
    @XmlAttribute(name = "BaseStorage")
    private long _baseStorage;
    @XmlAttribute(name = "Duration")
    private long _duration;
    /**
     * Converted by ShortDateAdapter, not the DateTimeAdapter used for Created and Modified.
     */
    @XmlAttribute(name = "ExpirationDate")
    @XmlJavaTypeAdapter(ShortDateAdapter.class)
    private Date _expirationDate;

    public Integer getProductId() {
        return _productId;
    }

    public boolean isActive() {
        return _active;
    }

    public Date getCreated() {
        return _created;
    }

    public Date getModified() {
        return _modified;
    }

    public float getSortBy() {
        return _sortBy;
    }

    public String getName() {
        return _name;
    }

    public String getDescription() {
        return _description;
    }

    public ProductType getProductType() {
        return _productType;
    }

    public long getBaseStorage() {
        return _baseStorage;
    }
    
    public long getDuration() {
        return _duration;
    }
    
    public Date getExpirationDate() {
        return _expirationDate;
    }
}
