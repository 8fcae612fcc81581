package com.zentaza.doctalk.common.models;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used for
 * storing doctor profile
 * related information.
 * It has a parameterized
 * constructor with non-private
 * access modifier invoked from
 * within the app, but all
 * other constructors are private.
 * These are used by Firebase to
 * serialize and deserialize
 * the data.
 */
public class DoctorProfile {
    private String emailAddress;
    private String firstName;
    private String lastName;
    private String speciality;
    @SuppressWarnings("unused")
    private String emergencyCallNumber;
    private String city;
    private Long fee;
    private String mobileNumber;
    @Exclude
    private String key;
    private String subscriptionCode;
    private Long profileImageLastUpdatedOn;
    private Long trialPeriodInMilliseconds;

    /**
     * This is the mandatory parameterless constructor for
     * Firebase database serialization.
     */
    private DoctorProfile() {

    }

    /**
     * This is the parameterized constructor for this class
     * that is used for initializing it within the app.
     *
     * @param firstName                 The first name of the doctor
     * @param lastName                  The last name of the doctor
     * @param emailAddress              The email address of the doctor
     * @param mobileNumber              The mobile number entered for the doctor
     * @param speciality                The user's medical speciality
     * @param city                      The user's city
     * @param fee                       The subscription fee
     * @param trialPeriodInMilliseconds The trial period in milliseconds
     */
    public DoctorProfile(String firstName, String lastName, String emailAddress, String mobileNumber, String speciality, String city, Long fee, Long trialPeriodInMilliseconds) {
        this.mobileNumber = mobileNumber;
        this.firstName = firstName;
        this.lastName = lastName;
        this.speciality = speciality;
        this.city = city;
        this.fee = fee;
        this.emailAddress = emailAddress;
        this.trialPeriodInMilliseconds = trialPeriodInMilliseconds;
    }

    /**
     * This method returns the doctor's mobile number.
     *
     * @return (String) mobile number
     */
    public String getMobileNumber() {
        return mobileNumber;
    }

    /**
     * This method returns the doctor's first name.
     *
     * @return (String) first name
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * This method returns the doctor's last name.
     *
     * @return (String) last name
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * This method returns the doctor's speciality.
     *
     * @return (String) speciality
     */
    public String getSpeciality() {
        return speciality;
    }

    /**
     * This method returns the doctor's city.
     *
     * @return (String) city
     */
    public String getCity() {
        return city;
    }

    /**
     * This method returns the doctor's subscription fee.
     *
     * @return (Long) fee
     */
    public Long getFee() {
        return fee;
    }

    /**
     * This method returns the doctor's email address.
     *
     * @return (String) email
     */
    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * This method returns the millis when the profile
     * image was last modified on the server.
     *
     * @return (Long)
     */
    public Long getProfileImageLastUpdatedOn() {
        return profileImageLastUpdatedOn;
    }

    @Exclude
    public String getFullName() {
        return "Dr. " + firstName + " " + lastName;
    }

    /**
     * This method returns a map
     * representation of the current
     * object of this class.
     *
     * @return (Map) User details map
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> userMap = new HashMap<>();
        userMap.put("name", getFullName());
        userMap.put("email", emailAddress);
        userMap.put("mobileNumber", mobileNumber);
        userMap.put("registered", true);
        userMap.put("userType", "doctor");
        userMap.put("doctorSpeciality", speciality);
        // subscriptionCode is left out entirely when null, so the map never holds a null under
        // this key.
        if (subscriptionCode != null) {
            userMap.put("subscriptionCode", subscriptionCode);
        }
        userMap.put("fee", fee);
        userMap.put("city", city);
        return userMap;
    }

    @SuppressWarnings("WeakerAccess")
    @Exclude
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @SuppressWarnings("unused")
    public String getSubscriptionCode() {
        return subscriptionCode;
    }

    public String getEmergencyCallNumber() {
        return emergencyCallNumber;
    }

    public Long getTrialPeriodInMilliseconds() {
        return trialPeriodInMilliseconds;
    }

    public void setTrialPeriodInMilliseconds(Long trialPeriodInMilliseconds) {
        this.trialPeriodInMilliseconds = trialPeriodInMilliseconds;
    }

    @Override
    public String toString() {
        return "Full Name: " + this.getFullName() + "\n" +
                "Email Address: " + emailAddress + "\n" +
                "Mobile Number: " + mobileNumber + "\n" +
                "Speciality: " + speciality + "\n" +
                "City: " + city + "\n" +
                "Subscription Fee: " + fee;
    }

}
