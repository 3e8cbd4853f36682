/*
 * Data holder for a phone-number location lookup: a return code, a message and an Address with
 * number, zip code, city, operator and province.
 */
package com.sollavio.apple.call;

public class Location {

    public String retCode;
    public String msg;
    public Address result;

    public static class Address {
        public String mobileNumber;
        public String zipCode;
        public String city;
        public String operator;
        public String province;
        public String cityCode;
    }
}
