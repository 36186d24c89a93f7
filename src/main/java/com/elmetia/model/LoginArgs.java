package com.elmetia.model;

/**
 * One phone country (display name, dialling code, ISO code) and the verifyKey of the phone
 * verification step that phone login sends along.
 */
public class LoginArgs {

    public String name;
    /** Dialling code without "+", e.g. "86". */
    public String code;
    /** ISO 3166 country code, e.g. "CN". */
    public String countryCode;
    public String verifyKey;

    public LoginArgs() {
    }

    public LoginArgs(String name, String code, String countryCode) {
        this.name = name;
        this.code = code;
        this.countryCode = countryCode;
    }
}
