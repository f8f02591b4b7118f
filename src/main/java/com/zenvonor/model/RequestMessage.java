/*
 * Read-only binding of a RequestMessage reply: the RequestGuid attribute is parsed into a UUID by
 * UUIDAdapter and Message is kept as text. With getters only, both values come from unmarshalling.
 */
package com.zenvonor.model;

import com.zenvonor.utilities.adapters.UUIDAdapter;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The reply to a new request: the request's guid and its message.
 */
@XmlRootElement(name = "RequestMessage")
public class RequestMessage extends BaseXmlModel {

    @XmlAttribute(name = "RequestGuid")
    @XmlJavaTypeAdapter(UUIDAdapter.class)
    private UUID _requestGuid;
    @XmlAttribute(name = "Message")
    private String _message;

    public UUID getRequestGuid() {
        return _requestGuid;
    }

    public String getMessage() {
        return _message;
    }
}
