/*
 * Binds a user to attributes of a single User element, with adapters turning the date of birth,
 * the social flag and the Facebook and Twitter bit settings into Java types. The two nested enums
 * each hold the same wire value their XmlEnumValue declares and return it through getValue. The
 * id, membership, social flag and the two settings have getters only, so they are filled in from
 * replies rather than set by callers.
 */
package com.zenvonor.model;

import com.zenvonor.EnumValue;
import com.zenvonor.services.FacebookSettings;
import com.zenvonor.services.TwitterSettings;
import com.zenvonor.utilities.adapters.BooleanAdapter;
import com.zenvonor.utilities.adapters.FacebookSettingsAdapter;
import com.zenvonor.utilities.adapters.ShortDateAdapter;
import com.zenvonor.utilities.adapters.TwitterSettingsAdapter;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.eclipse.persistence.oxm.annotations.XmlPath;

/**
 * A user bound to attributes of the User element. The password is never read back; it is only
 * sent when an account is created or updated.
 */
@XmlRootElement(name = "User")
public class User extends BaseXmlModel {

    /**
     * Written as M or F; getValue returns that same letter.
     */
    @XmlEnum
    public static enum Gender implements EnumValue<String> {
        @XmlEnumValue("M")
        Male("M"),
        @XmlEnumValue("F")
        Female("F");

        private final String _value;

        Gender(String value) {
            _value = value;
        }

        @Override
        public String getValue() {
            return _value;
        }
    }

    /**
     * Carried as a number, e.g. Weekly is written as 2 and getValue returns 2.
     */
    @XmlEnum
    public static enum ActivityEmailType implements EnumValue<Integer> {
        @XmlEnumValue("0")
        None(0),
        @XmlEnumValue("1")
        Daily(1),
        @XmlEnumValue("2")
        Weekly(2);

        private final int _value;

        ActivityEmailType(int value) {
            _value = value;
        }

        @Override
        public Integer getValue() {
            return _value;
        }
    }

    /**
     * Boxed, so a user built locally, as before sign-up, has a null id until one comes back from
     * the server.
     */
    @XmlAttribute(name = "UserId")
    private Integer _userId;
    @XmlAttribute(name = "UserName")
    private String _userName;
    private String _password;
    @XmlAttribute(name = "FirstName")
    private String _firstName;
    @XmlAttribute(name = "LastName")
    private String _lastName;
    @XmlAttribute(name = "Email")
    private String _email;
    @XmlAttribute(name = "Company")
    private String _company;
    /**
     * ShortDateAdapter keeps only month, day and year, so any time of day on the Date is lost when
     * it is written.
     */
    @XmlAttribute(name = "DateOfBirth")
    @XmlJavaTypeAdapter(ShortDateAdapter.class)
    private Date _dateOfBirth;
    @XmlAttribute(name = "Gender")
    private Gender _gender;
    @XmlAttribute(name = "Phone")
    private String _phone;
    @XmlAttribute(name = "Carrier")
    private String _carrier;
    /**
     * The enum's XmlEnumValue strings are what appear here, so the attribute holds 0, 1 or 2.
     */
    @XmlAttribute(name = "ActivityEmailTypeId")
    private ActivityEmailType _activityEmailType;
    /**
     * XmlPath(".") maps Membership's own attributes from this User element rather than from a
     * nested element.
     */
    @XmlPath(".")
    private Membership _membership;
    @XmlAttribute(name = "IsSocialOn")
    @XmlJavaTypeAdapter(BooleanAdapter.class)
    private Boolean _socialOn;
    /**
     * FacebookSettingsAdapter converts the attribute to a FacebookSettings holding a bit mask;
     * AccountTest shows a mask of 5 surviving a round trip.
     */
    @XmlAttribute(name = "FacebookBits")
    @XmlJavaTypeAdapter(FacebookSettingsAdapter.class)
    private FacebookSettings _facebookSettings;
    /**
     * Converted the same way by TwitterSettingsAdapter; AccountTest round-trips a mask of 2048.
     */
    @XmlAttribute(name = "TwitterBits")
    @XmlJavaTypeAdapter(TwitterSettingsAdapter.class)
    private TwitterSettings _twitterSettings;

    public Integer getUserId() {
        return _userId;
    }

    public String getUserName() {
        return _userName;
    }

    public void setUserName(String userName) {
        this._userName = userName;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        this._password = password;
    }

    public String getFirstName() {
        return _firstName;
    }

    public void setFirstName(String firstName) {
        this._firstName = firstName;
    }

    public String getLastName() {
        return _lastName;
    }

    public void setLastName(String lastName) {
        this._lastName = lastName;
    }

    public String getEmail() {
        return _email;
    }

    public void setEmail(String email) {
        this._email = email;
    }

    public String getCompany() {
        return _company;
    }

    public void setCompany(String company) {
        this._company = company;
    }

    public Date getDateOfBirth() {
        return _dateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this._dateOfBirth = dateOfBirth;
    }

    public Gender getGender() {
        return _gender;
    }

    public void setGender(Gender gender) {
        this._gender = gender;
    }

    public String getPhone() {
        return _phone;
    }

    public void setPhone(String phone) {
        this._phone = phone;
    }

    public String getCarrier() {
        return _carrier;
    }

    public void setCarrier(String carrier) {
        this._carrier = carrier;
    }

    public ActivityEmailType getActivityEmailType() {
        return _activityEmailType;
    }

    public void setActivityEmailType(ActivityEmailType activityEmailType) {
        this._activityEmailType = activityEmailType;
    }

    public Membership getMembership() {
        return _membership;
    }

    public Boolean getSocialOn() {
        return _socialOn;
    }

    public FacebookSettings getFacebookSettings() {
        return _facebookSettings;
    }

    public TwitterSettings getTwitterSettings() {
        return _twitterSettings;
    }
}
