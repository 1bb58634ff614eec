/*
 * Declares the name-related accessors that a contact list item must supply.
 */
package com.elvifen.eduapp.contact;

public interface ContactItemInfo {
    public String getFirstChars();

    public String getNameSpellChars();

    public String getName();
}
