/*
 * A user account record that is filled either field by field through setters or in one step from a
 * JSONObject, and that implements Serializable so it can be written with Java serialization. The
 * JSON constructor reads only some fields; code, password, sessionId, bonus, message and
 * pushStatus keep their defaults until set.
 */
package com.miretor.wingdriver.data;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONObject;

public class User implements Serializable {

    /**
     * Fixed serialization id; changing it makes previously serialized User data fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -7495897652017488896L;
    protected String login;
    protected String email;
    protected String password;
    protected String phone;
    protected String code;
    protected String firstName;
    protected String lastName;
    protected String fullName;

    protected Integer id;
    protected String sessionId;
    protected BigDecimal bonus;
    /**
     * The underscore name is used as it stands by getMarketplace_id and setMarketplace_id, and
     * matches the JSON key "marketplace_id".
     */
    protected Long marketplace_id;

    protected boolean validPhone;
    protected String message;
    protected boolean activated;
    protected boolean pushStatus;

    /**
     * Leaves every reference field null and every boolean false.
     */
    public User() {
    }

    /**
     * Never returns null: an unset bonus reads as BigDecimal.ZERO, so callers can do arithmetic
     * without a null check.
     */
    public BigDecimal getBonus() {
        return this.bonus == null ? BigDecimal.ZERO : this.bonus;
    }

    public String getCode() {
        return this.code;
    }

    public String getEmail() {
        return this.email;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getFullName() {
        return this.fullName;
    }

    public Integer getId() {
        return this.id;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getLogin() {
        return this.login;
    }

    public Long getMarketplace_id() {
        return this.marketplace_id;
    }

    public String getMessage() {
        return this.message;
    }

    public String getPassword() {
        return this.password;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public boolean isActivated() {
        return this.activated;
    }

    public boolean isPushStatus() {
        return this.pushStatus;
    }

    public boolean isValidPhone() {
        return this.validPhone;
    }

    public void setActivated(final boolean activated) {
        this.activated = activated;
    }

    public void setBonus(final BigDecimal bonus) {
        this.bonus = bonus;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setFirstName(final String firstName) {
        this.firstName = firstName;
    }

    public void setFullName(final String fullName) {
        this.fullName = fullName;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public void setLastName(final String lastName) {
        this.lastName = lastName;
    }

    public void setLogin(final String login) {
        this.login = login;
    }

    public void setMarketplace_id(final Long marketplace_id) {
        this.marketplace_id = marketplace_id;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setPhone(final String phone) {
        this.phone = phone;
    }

    public void setPushStatus(final boolean pushStatus) {
        this.pushStatus = pushStatus;
    }

    public void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

    public void setValidPhone(final boolean validPhone) {
        this.validPhone = validPhone;
    }

    /**
     * Every field except id is guarded by isNull, which is true both for an absent key and for
     * JSON null, so such fields keep their defaults instead of becoming the text "null" that
     * optString gives for JSON null.
     */
    public User(JSONObject userAsJson) {
        // optInt returns 0 when "user_id" is missing or not numeric, so id is never null after
        // this constructor.
        this.id = userAsJson.optInt("user_id");
        if (!userAsJson.isNull("email")) {
            this.email = userAsJson.optString("email");
        }
        if (!userAsJson.isNull("login")) {
            this.login = userAsJson.optString("login");
        }
        // First and last names fall back to an empty string, unlike the other text fields which
        // stay null, so their getters never return null after this constructor.
        if (!userAsJson.isNull("first_name")) {
            this.firstName = userAsJson.optString("first_name");
        } else {
            this.firstName = "";
        }
        if (!userAsJson.isNull("last_name")) {
            this.lastName = userAsJson.optString("last_name");
        } else {
            this.lastName = "";
        }
        if (!userAsJson.isNull("phone")) {
            this.phone = userAsJson.optString("phone");
        }
        // Booleans stay false when the key is absent or null; optBoolean also accepts the strings
        // "true" and "false".
        if (!userAsJson.isNull("valid_phone")) {
            this.validPhone = userAsJson.optBoolean("valid_phone");
        }
        if (!userAsJson.isNull("activated")) {
            this.activated = userAsJson.optBoolean("activated");
        }
        if (!userAsJson.isNull("full_name")) {
            this.fullName = userAsJson.optString("full_name");
        }
        // optLong coerces a numeric string or a double to long; a non-numeric value gives 0 rather
        // than null.
        if (!userAsJson.isNull("marketplace_id")) {
            this.marketplace_id = userAsJson.optLong("marketplace_id");
        }
    }

    /**
     * Static accessor for the serialization id.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

}
