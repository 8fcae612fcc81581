/*
 * Models a patient's profile for the Firebase Realtime Database. Firebase builds it through the
 * private no-argument constructor and reads it back through the getters and public fields. The
 * shorter constructor defaults height and weight to 0 and blood group to UNKNOWN, and leaves
 * health insurance null. The longer constructor takes every value as given. Date of birth is set
 * only through setDob. toMap yields a smaller summary map, and the @Exclude getters derive values
 * that are not stored as properties.
 */
package com.zentaza.doctalk.common.models;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class PatientProfile {

    private String mobileNumber;
    private String firstName;
    private String lastName;
    private String city;
    private String emailAddress;
    private String gender;
    private String caseNumber;
    private String allergies;
    private String healthHistory;
    private Long profileImageLastUpdatedOn;

    private Long age;

    private Long dob;

    /**
     * Height, weight and bloodGroup are public, so the database mapper reads and writes them
     * directly. They are nullable because the longer constructor may pass null.
     */
    @Nullable
    public Integer height;

    @Nullable
    public Integer weight;

    @Nullable
    public BloodGroup bloodGroup;

    private Boolean healthInsurance;

    /**
     * Exists only so the Firebase mapper has a no-argument constructor to deserialize with, which
     * is why the unused warning is suppressed.
     */
    @SuppressWarnings("unused")
    private PatientProfile() {
    }

    public PatientProfile(String firstName,
                          String lastName,
                          String emailAddress,
                          String mobileNumber,
                          String city,
                          Long age,
                          String gender,
                          String caseNumber,
                          String allergies,
                          String healthHistory) {

        this.mobileNumber = mobileNumber;
        this.firstName = firstName;
        this.lastName = lastName;
        this.city = city;
        this.emailAddress = emailAddress;
        this.age = age;
        this.gender = gender;
        this.caseNumber = caseNumber;
        this.allergies = allergies;
        this.healthHistory = healthHistory;

        // Set to defaults rather than null, so after this constructor these three always hold a
        // value. Health insurance stays null.
        this.height = 0;
        this.weight = 0;
        this.bloodGroup = BloodGroup.UNKNOWN;
    }

    public PatientProfile(String firstName,
                          String lastName,
                          String emailAddress,
                          String mobileNumber,
                          String city,
                          Long age,
                          String gender,
                          String caseNumber,
                          String allergies,
                          String healthHistory,
                          Integer height,
                          Integer weight,
                          BloodGroup bloodGroup,
                          Boolean healthInsurance) {

        this.mobileNumber = mobileNumber;
        this.firstName = firstName;
        this.lastName = lastName;
        this.city = city;
        this.emailAddress = emailAddress;
        this.age = age;
        this.gender = gender;
        this.caseNumber = caseNumber;
        this.allergies = allergies;
        this.healthHistory = healthHistory;
        this.height = height;
        this.weight = weight;
        this.bloodGroup = bloodGroup;
        this.healthInsurance = healthInsurance;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCity() {
        return city;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    @Nullable
    public Long getAge() {
        return age;
    }

    @Nullable
    public Long getDob() {
        return dob;
    }

    public void setDob(Long dob) {
        this.dob = dob;
    }

    public String getGender() {
        return gender;
    }

    public String getCaseNumber() {
        return caseNumber;
    }

    public String getAllergies() {
        return allergies;
    }

    public Long getProfileImageLastUpdatedOn() {
        return profileImageLastUpdatedOn;
    }

    public String getHealthHistory() {
        return healthHistory;
    }

    /**
     * Builds a five-entry summary: the combined name, email, mobile number, city and a fixed
     * userType of "patient". Age, health data and the remaining fields are not included.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("name", getFullName());
        result.put("email", emailAddress);
        result.put("mobileNumber", mobileNumber);
        result.put("userType", "patient");
        result.put("city", city);

        return result;
    }

    @Exclude
    public String getFullName() {
        return firstName + " " + lastName;
    }

    // Drops the first three characters (the country code prefix)
    @Exclude
    public String getMobileNumberWithoutCountryCode() {
        // A 13-character number yields its last 10 characters. A number shorter than three
        // characters throws StringIndexOutOfBoundsException, and a null one throws
        // NullPointerException.
        return mobileNumber.substring(3);
    }

    @Override
    public String toString() {
        return "Full Name: " + getFullName() + "\n"
                + "Email Address: " + emailAddress + "\n"
                + "Mobile Number: " + mobileNumber + "\n"
                + "City: " + city;
    }

    /**
     * Exposes the blood group as its simple-name string. setBloodGroup turns a name back into the
     * enum through BloodGroup.fromSimpleName, so the stored form is that name.
     */
    public String getBloodGroup() {
        return this.bloodGroup == null ? null : bloodGroup.getSimpleName();
    }

    public void setBloodGroup(String bloodGroupName) {

        if (bloodGroupName == null)
            this.bloodGroup = null;

        this.bloodGroup = BloodGroup.fromSimpleName(bloodGroupName);
    }

    public Boolean getHealthInsurance() {
        return healthInsurance;
    }
}
