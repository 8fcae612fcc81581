/*
 * Holds five distinct integer request codes, one each for profile picture, report, chat file, disk
 * file and prescription.
 */
package com.zentaza.doctalk.common.constants;

public class RequestCodeConstants {

    public static final int PROFILE_PICTURE=73;
    public static final int REPORT = 72;
    public static final int FILE_FROM_CHAT=74;
    public static final int FILE_FROM_DISK=75;
    public static final int PRESCRIPTION=83;
}
