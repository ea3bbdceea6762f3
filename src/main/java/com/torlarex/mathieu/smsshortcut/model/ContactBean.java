/*
 * Holds one recipient as a number-and-name pair whose identity is the number alone. Sets, or
 * List.contains, therefore treat two entries with one number as the same recipient.
 */
package com.torlarex.mathieu.smsshortcut.model;

/**
 * A recipient of a shortcut: its phone number and the contact name shown for it (empty for a typed
 * number). Two beans are equal when their numbers are, so a number is listed only once.
 */
public class ContactBean {

    private String phoneNumber;
    private String name;

    public ContactBean(String phoneNumber, String name) {
        this.phoneNumber = phoneNumber;
        this.name = name;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public boolean equals(Object other) {
        // The name plays no part, so ("5550101", "Mother") equals ("5550101", ""). A null number
        // on this side throws NullPointerException here and in hashCode.
        return other instanceof ContactBean && this.phoneNumber.equals(((ContactBean) other).phoneNumber);
    }

    @Override
    public int hashCode() {
        return this.phoneNumber.hashCode();
    }
}
