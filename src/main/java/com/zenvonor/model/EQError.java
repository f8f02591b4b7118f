package com.zenvonor.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One Error element of a reply; its Message attribute is what EQEntityException reports.
 */
@XmlRootElement(name = "Error")
public class EQError {

    @XmlAttribute(name = "Message")
    private String _message;

    public String getMessage() {
        return _message;
    }
}
