package com.zentaza.doctalk.common.ped;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds reference tables as static factory methods. The class has no fields, so nothing is shared
 * between calls.
 */
public class PediatricChartData {

    // Boys' HC reference values for ages 0 to 5 years, keyed by age in months,
    // seven values per age.
    public static Map<Double, ArrayList<Double>> getBoysHC0TO5Data(){

        // Keys are whole months stored as Double. A TreeMap compares keys with compareTo, so a
        // lookup needs a Double such as 12.0. A fractional age such as 12.5 finds no row and
        // returns null. An Integer key such as 12 throws ClassCastException instead of matching.
        Double m0 = 0.0;
        Double m1 = 1.0;
        Double m2 = 2.0;
        Double m3 = 3.0;
        Double m4 = 4.0;
        Double m5 = 5.0;

        Double m6 = 6.0;
        Double m7 = 7.0;
        Double m8 = 8.0;
        Double m9 = 9.0;
        Double m10 = 10.0;

        Double m11 = 11.0;
        Double m12 = 12.0;
        Double m13 = 13.0;
        Double m14 = 14.0;
        Double m15 = 15.0;

        Double m16 = 16.0;
        Double m17 = 17.0;
        Double m18 = 18.0;
        Double m19 = 19.0;
        Double m20 = 20.0;

        Double m21 = 21.0;
        Double m22 = 22.0;
        Double m23 = 23.0;
        Double m24 = 24.0;
        Double m25 = 25.0;

        Double m26 = 26.0;
        Double m27 = 27.0;
        Double m28 = 28.0;
        Double m29 = 29.0;
        Double m30 = 30.0;

        Double m31 = 31.0;
        Double m32 = 32.0;
        Double m33 = 33.0;
        Double m34 = 34.0;
        Double m35 = 35.0;

        Double m36 = 36.0;
        Double m37 = 37.0;
        Double m38 = 38.0;
        Double m39 = 39.0;
        Double m40 = 40.0;

        Double m41 = 41.0;
        Double m42 = 42.0;
        Double m43 = 43.0;
        Double m44 = 44.0;
        Double m45 = 45.0;

        Double m46 = 46.0;
        Double m47 = 47.0;
        Double m48 = 48.0;
        Double m49 = 49.0;
        Double m50 = 50.0;

        Double m51 = 51.0;
        Double m52 = 52.0;
        Double m53 = 53.0;
        Double m54 = 54.0;
        Double m55 = 55.0;

        Double m56 = 56.0;
        Double m57 = 57.0;
        Double m58 = 58.0;
        Double m59 = 59.0;
        Double m60 = 60.0;

        // The TreeMap keeps rows sorted by age, so iterating it yields months 0 through 60 in
        // order: 61 rows in all. Adding a row with an existing key replaces that row rather than
        // adding a second one.
        Map<Double, ArrayList<Double>> boysHC0TO5DataMap = new TreeMap<Double, ArrayList<Double>>();

        // Each row lists its seven values in ascending order, for example 31.5 up to 37.4 at month
        // 0. Code that reads a column by index relies on this position, so every row must keep
        // exactly seven entries in the same order.
        boysHC0TO5DataMap.put(m0, new ArrayList<Double>(Arrays.asList(31.5,33.1,33.6,34.5,35.3,36.6,37.4)));
        boysHC0TO5DataMap.put(m1, new ArrayList<Double>(Arrays.asList(34.6,36.1,36.5,37.3,38.1,39.2,40.0)));
        boysHC0TO5DataMap.put(m2, new ArrayList<Double>(Arrays.asList(36.4,37.9,38.3,39.1,39.9,41.1,41.9)));
        boysHC0TO5DataMap.put(m3, new ArrayList<Double>(Arrays.asList(37.8,39.3,39.7,40.5,41.3,42.5,43.3)));
        boysHC0TO5DataMap.put(m4, new ArrayList<Double>(Arrays.asList(38.9,40.4,40.8,41.6,42.4,43.6,44.4)));
        boysHC0TO5DataMap.put(m5, new ArrayList<Double>(Arrays.asList(39.7,41.3,41.7,42.6,43.4,44.5,45.4)));

        // Values climb fast early and flatten later. The first column rises 3.1 from month 0 to 1
        // (31.5 to 34.6) but only 0.1 from month 59 to 60 (47.2 to 47.3).
        boysHC0TO5DataMap.put(m6, new ArrayList<Double>(Arrays.asList(40.5,42.1,42.5,43.3,44.2,45.3,46.2)));
        boysHC0TO5DataMap.put(m7, new ArrayList<Double>(Arrays.asList(41.1,42.7,43.1,44.0,44.8,46.0,46.8)));
        boysHC0TO5DataMap.put(m8, new ArrayList<Double>(Arrays.asList(41.6,43.2,43.7,44.5,45.4,46.6,47.4)));
        boysHC0TO5DataMap.put(m9, new ArrayList<Double>(Arrays.asList(42.1,43.7,44.2,45.0,45.8,47.1,47.9)));
        boysHC0TO5DataMap.put(m10, new ArrayList<Double>(Arrays.asList(42.5,44.1,44.6,45.4,46.3,47.5,48.4)));

        boysHC0TO5DataMap.put(m11, new ArrayList<Double>(Arrays.asList(42.8,44.4,44.9,45.8,46.6,47.9,48.7)));
        boysHC0TO5DataMap.put(m12, new ArrayList<Double>(Arrays.asList(43.1,44.7,45.2,46.1,46.9,48.2,49.1)));
        boysHC0TO5DataMap.put(m13, new ArrayList<Double>(Arrays.asList(43.3,45.0,45.5,46.3,47.2,48.5,49.3)));
        boysHC0TO5DataMap.put(m14, new ArrayList<Double>(Arrays.asList(43.6,45.2,45.7,46.6,47.5,48.7,49.6)));
        boysHC0TO5DataMap.put(m15, new ArrayList<Double>(Arrays.asList(43.8,45.5,45.9,46.8,47.7,49.0,49.8)));

        boysHC0TO5DataMap.put(m16, new ArrayList<Double>(Arrays.asList(44.0,45.6,46.1,47.0,47.9,49.2,50.1)));
        boysHC0TO5DataMap.put(m17, new ArrayList<Double>(Arrays.asList(44.1,45.8,46.3,47.2,48.1,49.4,50.3)));
        boysHC0TO5DataMap.put(m18, new ArrayList<Double>(Arrays.asList(44.3,46.0,46.5,47.4,48.3,49.6,50.5)));
        boysHC0TO5DataMap.put(m19, new ArrayList<Double>(Arrays.asList(44.4,46.2,46.6,47.5,48.4,49.7,50.6)));
        boysHC0TO5DataMap.put(m20, new ArrayList<Double>(Arrays.asList(44.6,46.3,46.8,47.7,48.6,49.9,50.8)));

        boysHC0TO5DataMap.put(m21, new ArrayList<Double>(Arrays.asList(44.7,46.4,46.9,47.8,48.7,50.1,51.0)));
        boysHC0TO5DataMap.put(m22, new ArrayList<Double>(Arrays.asList(44.8,46.6,47.1,48.0,48.9,50.2,51.1)));
        boysHC0TO5DataMap.put(m23, new ArrayList<Double>(Arrays.asList(45.0,46.7,47.2,48.1,49.0,50.3,51.3)));
        boysHC0TO5DataMap.put(m24, new ArrayList<Double>(Arrays.asList(45.1,46.8,47.3,48.3,49.2,50.5,51.4)));
        boysHC0TO5DataMap.put(m25, new ArrayList<Double>(Arrays.asList(45.2,47.0,47.5,48.4,49.3,50.6,51.6)));

        boysHC0TO5DataMap.put(m26, new ArrayList<Double>(Arrays.asList(45.3,47.1,47.6,48.5,49.4,50.8,51.7)));
        boysHC0TO5DataMap.put(m27, new ArrayList<Double>(Arrays.asList(45.4,47.2,47.7,48.6,49.5,50.9,51.8)));
        boysHC0TO5DataMap.put(m28, new ArrayList<Double>(Arrays.asList(45.5,47.3,47.8,48.7,49.7,51.0,51.9)));
        boysHC0TO5DataMap.put(m29, new ArrayList<Double>(Arrays.asList(45.6,47.4,47.9,48.8,49.8,51.1,52.1)));
        boysHC0TO5DataMap.put(m30, new ArrayList<Double>(Arrays.asList(45.7,47.5,48.0,48.9,49.9,51.2,52.2)));

        boysHC0TO5DataMap.put(m31, new ArrayList<Double>(Arrays.asList(45.8,47.6,48.1,49.0,50.0,51.3,52.3)));
        boysHC0TO5DataMap.put(m32, new ArrayList<Double>(Arrays.asList(45.9,47.7,48.2,49.1,50.1,51.4,52.4)));
        boysHC0TO5DataMap.put(m33, new ArrayList<Double>(Arrays.asList(45.9,47.8,48.3,49.2,50.2,51.5,52.5)));
        boysHC0TO5DataMap.put(m34, new ArrayList<Double>(Arrays.asList(46.0,47.8,48.3,49.3,50.3,51.6,52.6)));
        boysHC0TO5DataMap.put(m35, new ArrayList<Double>(Arrays.asList(46.1,47.9,48.4,49.4,50.3,51.7,52.7)));

        boysHC0TO5DataMap.put(m36, new ArrayList<Double>(Arrays.asList(46.2,48.0,48.5,49.5,50.4,51.8,52.8)));
        boysHC0TO5DataMap.put(m37, new ArrayList<Double>(Arrays.asList(46.2,48.1,48.6,49.5,50.5,51.9,52.8)));
        boysHC0TO5DataMap.put(m38, new ArrayList<Double>(Arrays.asList(46.3,48.1,48.6,49.6,50.6,52.0,52.9)));
        boysHC0TO5DataMap.put(m39, new ArrayList<Double>(Arrays.asList(46.3,48.2,48.7,49.7,50.6,52.0,53.0)));
        boysHC0TO5DataMap.put(m40, new ArrayList<Double>(Arrays.asList(46.4,48.3,48.8,49.7,50.7,52.1,53.1)));

        boysHC0TO5DataMap.put(m41, new ArrayList<Double>(Arrays.asList(46.5,48.3,48.8,49.8,50.8,52.2,53.2)));
        boysHC0TO5DataMap.put(m42, new ArrayList<Double>(Arrays.asList(46.5,48.4,48.9,49.9,50.8,52.2,53.2)));
        boysHC0TO5DataMap.put(m43, new ArrayList<Double>(Arrays.asList(46.6,48.4,49.0,49.9,50.9,52.3,53.3)));
        boysHC0TO5DataMap.put(m44, new ArrayList<Double>(Arrays.asList(46.6,48.5,49.0,50.0,51.0,52.4,53.4)));
        boysHC0TO5DataMap.put(m45, new ArrayList<Double>(Arrays.asList(46.7,48.5,49.1,50.1,51.0,52.4,53.4)));

        boysHC0TO5DataMap.put(m46, new ArrayList<Double>(Arrays.asList(46.7,48.6,49.1,50.1,51.1,52.5,53.5)));
        boysHC0TO5DataMap.put(m47, new ArrayList<Double>(Arrays.asList(46.8,48.6,49.2,50.2,51.1,52.6,53.6)));
        boysHC0TO5DataMap.put(m48, new ArrayList<Double>(Arrays.asList(46.8,48.7,49.2,50.2,51.2,52.6,53.6)));
        boysHC0TO5DataMap.put(m49, new ArrayList<Double>(Arrays.asList(46.9,48.7,49.3,50.3,51.2,52.7,53.7)));
        boysHC0TO5DataMap.put(m50, new ArrayList<Double>(Arrays.asList(46.9,48.8,49.3,50.3,51.3,52.7,53.7)));

        boysHC0TO5DataMap.put(m51, new ArrayList<Double>(Arrays.asList(46.9,48.8,49.4,50.4,51.3,52.8,53.8)));
        boysHC0TO5DataMap.put(m52, new ArrayList<Double>(Arrays.asList(47.0,48.9,49.4,50.4,51.4,52.8,53.8)));
        boysHC0TO5DataMap.put(m53, new ArrayList<Double>(Arrays.asList(47.0,48.9,49.5,50.4,51.4,52.9,53.9)));
        boysHC0TO5DataMap.put(m54, new ArrayList<Double>(Arrays.asList(47.1,49.0,49.5,50.5,51.5,52.9,53.9)));
        boysHC0TO5DataMap.put(m55, new ArrayList<Double>(Arrays.asList(47.1,49.0,49.5,50.5,51.5,53.0,54.0)));

        boysHC0TO5DataMap.put(m56, new ArrayList<Double>(Arrays.asList(47.1,49.0,49.6,50.6,51.6,53.0,54.0)));
        boysHC0TO5DataMap.put(m57, new ArrayList<Double>(Arrays.asList(47.2,49.1,49.6,50.6,51.6,53.1,54.1)));
        boysHC0TO5DataMap.put(m58, new ArrayList<Double>(Arrays.asList(47.2,49.1,49.7,50.7,51.7,53.1,54.1)));
        boysHC0TO5DataMap.put(m59, new ArrayList<Double>(Arrays.asList(47.2,49.2,49.7,50.7,51.7,53.2,54.2)));
        // Month 60 is the last key, so any age above 60 months finds no row here.
        boysHC0TO5DataMap.put(m60, new ArrayList<Double>(Arrays.asList(47.3,49.2,49.7,50.7,51.7,53.2,54.2)));

        // The wrapper makes put and remove on the returned map throw
        // UnsupportedOperationException. The row lists themselves are still ArrayLists and can be
        // edited. Each call builds new lists, though, so such edits never reach a later call.
        return Collections.unmodifiableMap(boysHC0TO5DataMap);
    }

}
