/*
 * Plain holder filled through its setters; every field starts null, and each getter returns what
 * was last set.
 */
package com.miretor.wingdriver.data;

/**
 * The company's contact details: email, phone number and address.
 */
public class ContactWing {

    private String email;
    private String phoneNumber;
    private String address;

    /**
     * Returns null until setEmail has run.
     */
    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
