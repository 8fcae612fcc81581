/*
 * Holds the one-character label of a letter section in the patients list, stored as a String so
 * that headers can display it.
 */
package com.zentaza.doctalk.app.doctor.patients;

public class SectionHeader {
    private String character;

    public SectionHeader(char character) {
        this.character = "" + character;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }
}
