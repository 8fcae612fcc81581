/*
 * Holds a secondary profile as the database maps it: plain fields with getters and setters, sex
 * and relationship as integer codes that the two enums list, and the child's growth points as a
 * list.
 */
package com.zentaza.doctalk.common.ped;

import java.util.List;

/**
 * A secondary (family) profile stored under secondaryProfile/<patientUid>/<key>: the child's
 * details and growth data points. Sex and relationship are stored as the 1-based positions of the
 * picked entries in ped_chart_popup_child_sex_spinner and ped_chart_popup_child_rel_spinner.
 */
public class PatientData {

    public enum Sex {
        /**
         * Codes start at 1, so Female is 2, the second spinner entry.
         */
        Male(1), Female(2);

        private final int sex;

        Sex(int sex) {
            this.sex = sex;
        }

        public int getSex() {
            return sex;
        }
    }

    public enum Relationship {
        /**
         * Son 1 through GrandDaughter 4, in the order of the relationship spinner.
         */
        Son(1), Daughter(2), GrandSon(3), GrandDaughter(4);

        private final int relation;

        Relationship(int relation) {
            this.relation = relation;
        }

        public int getRelation() {
            return relation;
        }
    }

    private String name;
    /**
     * Relationship code, 1 to 4; a profile built without one keeps 0, which matches no enum value.
     */
    private int relationship;
    private String dob;
    private int sex;
    private String allergies;
    private String healthHistory;
    /**
     * Null until set; neither constructor creates the list.
     */
    private List<PediatricPatientDataPoint> pediatricPatientDataPoints;

    /**
     * The database needs this no-argument constructor to build the object when reading a snapshot.
     */
    public PatientData() {
    }

    /**
     * Leaves allergies, health history and data points null.
     */
    public PatientData(String name, int relationship, String dob, int sex) {
        this.name = name;
        this.relationship = relationship;
        this.dob = dob;
        this.sex = sex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRelationship() {
        return relationship;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAllergies() {
        return allergies;
    }

    public void setAllergies(String allergies) {
        this.allergies = allergies;
    }

    public String getHealthHistory() {
        return healthHistory;
    }

    public void setHealthHistory(String healthHistory) {
        this.healthHistory = healthHistory;
    }

    /**
     * Returns the stored list itself, so changing it changes this profile.
     */
    public List<PediatricPatientDataPoint> getPediatricPatientDataPoints() {
        return pediatricPatientDataPoints;
    }

    public void setPediatricPatientDataPoints(List<PediatricPatientDataPoint> pediatricPatientDataPoints) {
        this.pediatricPatientDataPoints = pediatricPatientDataPoints;
    }

    /** The child's name: the label of the chart screen's child picker. */
    @Override
    public String toString() {
        return name;
    }
}
