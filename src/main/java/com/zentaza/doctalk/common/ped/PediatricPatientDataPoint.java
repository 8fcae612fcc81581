package com.zentaza.doctalk.common.ped;

import java.util.Calendar;

public class PediatricPatientDataPoint implements Comparable<PediatricPatientDataPoint> {
    public Long age;
    public Double height;
    public Double weight;
    public Double BMI;
    public Double headCirc;

    /**
     * Orders points by age in elapsed days. A null age on either side fails when unboxed.
     */
    public int compareTo(PediatricPatientDataPoint other){
        Calendar myCal = Calendar.getInstance();
        myCal.setTimeInMillis(this.age);
        Calendar otherCal = Calendar.getInstance();
        otherCal.setTimeInMillis(other.age);
        return myCal.compareTo(otherCal);
    }
}
