/*
 * Holds one patient's subscription to a doctor and is filled by Firebase from the
 * doctor-subscribers node through the private no-argument constructor. DetailsModel compares
 * endsAt with the server-adjusted current time in milliseconds to decide whether the subscription
 * is still active. patientUid is never stored in Firebase and must be set by the caller after
 * reading.
 */
package com.zentaza.doctalk.app.doctor.common;

import com.google.firebase.database.Exclude;

import java.util.Objects;

public class DoctorSubscriber {
    private String fullName;
    private String subscriptionId;
    private String mobileNumber;
    private Long startedAt;
    /**
     * A subscription counts as active while the server-adjusted time is less than or equal to this
     * value, and it ends the moment the time exceeds it. With endsAt 1000, a time of 1000 is
     * active and 1001 is not.
     */
    private Long endsAt;
    private Long fee;
    private String planType;
    private String caseNumber;
    /**
     * Excluded from Firebase reads and writes, so a freshly read object has patientUid null until
     * setPatientUid is called.
     */
    @Exclude
    private String patientUid;

    @SuppressWarnings("unused")
    private DoctorSubscriber() {
        // Default constructor required for calls to DataSnapshot.getValue(DoctorSubscriber.class)
    }

    public DoctorSubscriber(
            String fullName, String subscriptionId, String mobileNumber, Long startedAt, Long endsAt, Long fee,
            String planType, String caseNumber
    ) {
        this.fullName = fullName;
        this.subscriptionId = subscriptionId;
        this.mobileNumber = mobileNumber;
        this.startedAt = startedAt;
        this.endsAt = endsAt;
        this.fee = fee;
        this.planType = planType;
        this.caseNumber = caseNumber;
    }

    public Long getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(Long startedAt) {
        this.startedAt = startedAt;
    }

    public Long getEndsAt() {
        return endsAt;
    }

    public String getPlanType() {
        return planType;
    }

    public Long getFee() {
        return fee;
    }

    public void setFee(Long fee) {
        this.fee = fee;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getCaseNumber() {
        return caseNumber;
    }

    public String getPatientUid() {
        return patientUid;
    }

    public void setPatientUid(String patientUid) {
        this.patientUid = patientUid;
    }

    /**
     * Shows only name, subscription id, mobile number and fee; the time range, plan, case number
     * and patientUid are left out.
     */
    @Override
    public String toString() {
        return "Full Name: " + fullName
                + "\nSubscription ID: " + subscriptionId
                + "\nMobile Number: " + mobileNumber
                + "\nFee: " + fee;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact runtime classes rather than using instanceof, so a subclass instance
        // never equals a DoctorSubscriber.
        if (o == null || getClass() != o.getClass()) return false;
        DoctorSubscriber that = (DoctorSubscriber) o;
        // All nine fields take part, including the excluded patientUid, so the same snapshot read
        // twice compares unequal if only one copy has patientUid set.
        return Objects.equals(fullName, that.fullName) &&
                Objects.equals(subscriptionId, that.subscriptionId) &&
                Objects.equals(mobileNumber, that.mobileNumber) &&
                Objects.equals(startedAt, that.startedAt) &&
                Objects.equals(endsAt, that.endsAt) &&
                Objects.equals(fee, that.fee) &&
                Objects.equals(planType, that.planType) &&
                Objects.equals(caseNumber, that.caseNumber) &&
                Objects.equals(patientUid, that.patientUid);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, so equal objects always give equal
        // hashes.
        return Objects.hash(fullName, subscriptionId, mobileNumber, startedAt, endsAt, fee, planType, caseNumber, patientUid);
    }
}
