/*
 * Supplies fixed reference tables for drawing pediatric growth charts. Static lists hold the
 * percentile label for each curve position and a colour for each position, and static factory
 * methods return age-keyed maps whose rows hold seven measurement values each. The tables split at
 * age five: the 5-to-18 methods use half-year keys and are read against the ABOVE_5 percentile
 * lists, while the 0-to-5 methods use keys from 0 to 60 and sit beside the BELOW_5 lists. The
 * public static lists are the only shared state, and no method needs another to be called first.
 */
package com.zentaza.doctalk.common.ped;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reference data for pediatric growth charts: line colours, percentile lists and the boys' and
 * girls' tables by age, returned as unmodifiable maps.
 */
public class PediatricChartData {

    /**
     * Seven colours, the same count as each percentile list below, so a chart can give the curve
     * at list position i the colour at position i. Color.parseColor runs once, during class
     * initialisation, and throws IllegalArgumentException on a malformed string; that would
     * surface as an ExceptionInInitializerError the first time the class is touched. The list is
     * public, static and mutable, so an add or set by any caller changes it for every later
     * reader.
     */
    public static ArrayList<Integer> colorList = new ArrayList<>(Arrays.asList(
            //light
            Color.parseColor("#00CCFF"),
            Color.parseColor("#00AAFF"),
            Color.parseColor("#0088FF"),
            Color.parseColor("#0066FF"),
            Color.parseColor("#0044FF"),
            Color.parseColor("#0022FF"),
            Color.parseColor("#0000FF")
            //dark
    ));

    /**
     * Percentile labels for the height curves from age five up, in ascending order. The value at
     * index i of a row in getBoysHT5TO18Data is the reading for the label at index i here, so
     * index 3 (50) picks the median column. Keep the list at seven entries to match the row
     * length.
     */
    public static ArrayList<Integer> PERC_HT_DATA_ABOVE_5 = new ArrayList<>(Arrays.asList(3, 10, 25, 50, 75, 90, 97));
    /**
     * Holds the same numbers as the height list but is a separate ArrayList, so editing one leaves
     * the other unchanged. Its positions line up with the seven weight values per row in the
     * 5-to-18 weight tables.
     */
    public static ArrayList<Integer> PERC_WT_DATA_ABOVE_5 = new ArrayList<>(Arrays.asList(3, 10, 25, 50, 75, 90, 97));

    /**
     * The boys' BMI labels differ from the girls' list in the last two positions: 71 and 90 here
     * against 75 and 95. A boys' BMI row must therefore be labelled with this list. Example:
     * getBoysBMI5TO18Data at 5.0 gives 15.7 at index 5, which this list labels 71.
     */
    public static ArrayList<Integer> PERC_BMI_DATA_ABOVE_5_BOYS = new ArrayList<>(Arrays.asList(3, 5, 10, 25, 50, 71, 90));
    /**
     * Girls' BMI labels. Index 5 is 75 and index 6 is 95, so the row for 5.0 in
     * getGirlsBMI5TO18Data puts 15.5 and 18.0 under those labels. The boys' row at the same key
     * has 15.7 and 17.5 there, under labels 71 and 90.
     */
    public static ArrayList<Integer> PERC_BMI_DATA_ABOVE_5_GIRLS = new ArrayList<>(Arrays.asList(3, 5, 10, 25, 50, 75, 95));

    /**
     * Labels for the under-five curves, ascending from 1 to 99. Positions 2, 3 and 4 (25, 50, 75)
     * match the height and weight ABOVE_5 lists, but the outer positions differ: 1, 15, 95 and 99
     * here against 3, 10, 90 and 97. A curve drawn across the age-five join therefore changes its
     * label at those four positions.
     */
    public static ArrayList<Integer> PERC_HT_DATA_BELOW_5 = new ArrayList<>(Arrays.asList(1, 15, 25, 50, 75, 95, 99));
    /**
     * Same numbers as the under-five height list, held in a separate instance, so a change to one
     * does not reach the other.
     */
    public static ArrayList<Integer> PERC_WT_DATA_BELOW_5 = new ArrayList<>(Arrays.asList(1, 15, 25, 50, 75, 95, 99));
    /**
     * The under-five BMI labels share their values with the under-five height and weight lists.
     * Unlike the older range, there is a single list here rather than one per sex.
     */
    public static ArrayList<Integer> PERC_BMI_DATA_BELOW_5 = new ArrayList<>(Arrays.asList(1, 15, 25, 50, 75, 95, 99));
    /**
     * Head-circumference labels exist only for the under-five range, beside getBoysHC0TO5Data and
     * getGirlsHC0TO5Data, which have no 5-to-18 counterparts in this class.
     */
    public static ArrayList<Integer> PERC_HC_DATA_BELOW_5 = new ArrayList<>(Arrays.asList(1, 15, 25, 50, 75, 95, 99));

    /**
     * Builds a new map from literal rows on each call, so callers get a fresh copy and edits to
     * one result's rows do not leak into later calls. The cost is 27 list allocations per call,
     * and repeated calls repeat that work.
     */
    public static Map<Double, ArrayList<Double>> getBoysHT5TO18Data(){
        // A TreeMap keeps keys in ascending numeric order, so iterating the returned map walks
        // ages from 5.0 to 18.0, which suits drawing a curve left to right; a HashMap would give
        // no defined order. Lookups compare keys with Double.compareTo, so get needs a Double:
        // get(10) with an Integer throws ClassCastException instead of returning null.
        Map<Double, ArrayList<Double>> boysHT5TO18Data = new TreeMap<Double, ArrayList<Double>>();

        // Age in years -> one height per percentile in PERC_HT_DATA_ABOVE_5
        boysHT5TO18Data.put(5.0, new ArrayList<Double>(Arrays.asList(99.0,102.3,105.6,108.9,112.4,115.9,119.4)));
        // Keys step by 0.5, giving 27 ages from 5.0 to 18.0. Both half and whole values are exact
        // in binary, so an age computed as months / 12.0 hits a key exactly when months is a
        // multiple of 6. For example, 66 / 12.0 is 5.5 and finds this row, while 67 / 12.0 finds
        // no key and get returns null.
        boysHT5TO18Data.put(5.5, new ArrayList<Double>(Arrays.asList(101.6,105.0,108.4,111.9,115.4,119.0,122.7)));
        boysHT5TO18Data.put(6.0, new ArrayList<Double>(Arrays.asList(104.2,107.7,111.2,114.8,118.5,122.2,126.0)));
        boysHT5TO18Data.put(6.5, new ArrayList<Double>(Arrays.asList(106.8,110.4,114.0,117.8,121.6,125.4,129.3)));
        boysHT5TO18Data.put(7.0, new ArrayList<Double>(Arrays.asList(109.3,113.0,116.8,120.7,124.6,128.6,132.6)));
        boysHT5TO18Data.put(7.5, new ArrayList<Double>(Arrays.asList(111.8,115.7,119.6,123.5,127.6,131.7,135.9)));
        boysHT5TO18Data.put(8.0, new ArrayList<Double>(Arrays.asList(114.3,118.2,122.3,126.4,130.5,134.8,139.1)));
        boysHT5TO18Data.put(8.5, new ArrayList<Double>(Arrays.asList(116.7,120.8,124.9,129.1,133.4,137.8,142.2)));
        boysHT5TO18Data.put(9.0, new ArrayList<Double>(Arrays.asList(119.0,123.2,127.5,131.8,136.3,140.7,145.3)));
        boysHT5TO18Data.put(9.5, new ArrayList<Double>(Arrays.asList(121.3,125.6,130.0,134.5,139.1,143.7,148.3)));
        // Worked lookup: get(10.0).get(3) returns 137.2, the value under label 50 in
        // PERC_HT_DATA_ABOVE_5. get(10.0).get(0) returns 123.6, under label 3.
        boysHT5TO18Data.put(10.0, new ArrayList<Double>(Arrays.asList(123.6,128.1,132.6,137.2,141.9,146.6,151.4)));
        boysHT5TO18Data.put(10.5, new ArrayList<Double>(Arrays.asList(125.9,130.5,135.2,139.9,144.7,149.5,154.4)));
        boysHT5TO18Data.put(11.0, new ArrayList<Double>(Arrays.asList(128.2,133.0,137.8,142.7,147.6,152.5,157.5)));
        boysHT5TO18Data.put(11.5, new ArrayList<Double>(Arrays.asList(130.7,135.6,140.6,145.5,150.5,155.6,160.6)));
        boysHT5TO18Data.put(12.0, new ArrayList<Double>(Arrays.asList(133.2,138.3,143.3,148.4,153.5,158.6,163.7)));
        boysHT5TO18Data.put(12.5, new ArrayList<Double>(Arrays.asList(135.7,141.0,146.2,151.4,156.5,161.7,166.8)));
        boysHT5TO18Data.put(13.0, new ArrayList<Double>(Arrays.asList(138.3,143.7,149.0,154.3,159.5,164.7,169.9)));
        boysHT5TO18Data.put(13.5, new ArrayList<Double>(Arrays.asList(140.9,146.4,151.8,157.2,162.4,167.6,172.7)));
        // At 14.0 the spread from index 0 to index 6 is 175.4 - 143.4 = 32.0, against 119.4 - 99.0
        // = 20.4 at 5.0. The outer curves move apart as age rises.
        boysHT5TO18Data.put(14.0, new ArrayList<Double>(Arrays.asList(143.4,149.0,154.5,159.9,165.1,170.3,175.4)));
        boysHT5TO18Data.put(14.5, new ArrayList<Double>(Arrays.asList(145.8,151.5,157.0,162.3,167.6,172.7,177.7)));
        boysHT5TO18Data.put(15.0, new ArrayList<Double>(Arrays.asList(148.0,153.7,159.2,164.5,169.7,174.8,179.7)));
        boysHT5TO18Data.put(15.5, new ArrayList<Double>(Arrays.asList(150.0,155.7,161.2,166.5,171.6,176.5,181.4)));
        boysHT5TO18Data.put(16.0, new ArrayList<Double>(Arrays.asList(151.8,157.4,162.9,168.1,173.1,178.0,182.7)));
        boysHT5TO18Data.put(16.5, new ArrayList<Double>(Arrays.asList(153.4,159.1,164.5,169.6,174.5,179.3,183.8)));
        boysHT5TO18Data.put(17.0, new ArrayList<Double>(Arrays.asList(155.0,160.6,165.9,171.0,175.8,180.4,184.8)));
        boysHT5TO18Data.put(17.5, new ArrayList<Double>(Arrays.asList(156.6,162.1,167.3,172.3,177.0,181.5,185.8)));
        // This is the last key. get with any age above 18.0, or below 5.0, returns null, so
        // callers must check the range before indexing into the row.
        boysHT5TO18Data.put(18.0, new ArrayList<Double>(Arrays.asList(158.1,163.6,168.7,173.6,178.2,182.5,186.7)));

        // The unmodifiable wrapper rejects put, remove and clear with
        // UnsupportedOperationException. The row values are still plain ArrayLists, though, so
        // get(5.0).set(0, x) changes the row. Because each call builds new rows, such a change
        // stays within that caller's copy.
        return Collections.unmodifiableMap(boysHT5TO18Data);
    }

    /**
     * Uses the same build pattern as getBoysHT5TO18Data: a fresh TreeMap of 27 half-year rows,
     * wrapped read-only on each call.
     */
    public static Map<Double, ArrayList<Double>> getBoysWT5TO18Data() {
        // A local map that is reachable only through the wrapper returned at the end, so no other
        // code can put into it after this method returns.
        Map<Double, ArrayList<Double>> boysWT5TO18Data = new TreeMap<Double, ArrayList<Double>>();

        // Age in years -> one weight per percentile in PERC_WT_DATA_ABOVE_5
        boysWT5TO18Data.put(5.0, new ArrayList<Double>(Arrays.asList(13.2,14.3,15.6,17.1,19.0,21.3,24.2)));
        boysWT5TO18Data.put(5.5, new ArrayList<Double>(Arrays.asList(13.8,15.0,16.5,18.2,20.3,22.9,26.1)));
        boysWT5TO18Data.put(6.0, new ArrayList<Double>(Arrays.asList(14.5,15.8,17.4,19.3,21.7,24.6,28.3)));
        boysWT5TO18Data.put(6.5, new ArrayList<Double>(Arrays.asList(15.3,16.8,18.6,20.7,23.3,26.6,30.8)));
        boysWT5TO18Data.put(7.0, new ArrayList<Double>(Arrays.asList(16.0,17.6,19.6,21.9,24.9,28.6,33.4)));
        boysWT5TO18Data.put(7.5, new ArrayList<Double>(Arrays.asList(16.7,18.5,20.7,23.3,26.6,30.8,36.2)));
        boysWT5TO18Data.put(8.0, new ArrayList<Double>(Arrays.asList(17.5,19.5,21.9,24.8,28.5,33.2,39.4)));
        boysWT5TO18Data.put(8.5, new ArrayList<Double>(Arrays.asList(18.3,20.5,23.2,26.4,30.5,35.7,42.6)));
        boysWT5TO18Data.put(9.0, new ArrayList<Double>(Arrays.asList(19.1,21.5,24.3,27.9,32.3,38.0,45.5)));
        boysWT5TO18Data.put(9.5, new ArrayList<Double>(Arrays.asList(19.9,22.4,25.6,29.4,34.3,40.5,48.6)));
        // Worked lookup: at 10.0, index 3 (label 50) gives 31.1 and index 6 (label 97) gives 51.8.
        // The spread from index 0 to index 6 is 51.8 - 20.7 = 31.1, against 24.2 - 13.2 = 11.0 at
        // 5.0, so the upper weight curves fan out with age.
        boysWT5TO18Data.put(10.0, new ArrayList<Double>(Arrays.asList(20.7,23.5,26.9,31.1,36.3,43.0,51.8)));
        boysWT5TO18Data.put(10.5, new ArrayList<Double>(Arrays.asList(21.6,24.6,28.3,32.8,38.5,45.8,55.2)));
        boysWT5TO18Data.put(11.0, new ArrayList<Double>(Arrays.asList(22.6,25.9,29.8,34.7,40.9,48.7,58.7)));
        boysWT5TO18Data.put(11.5, new ArrayList<Double>(Arrays.asList(23.8,27.3,31.6,36.9,43.5,51.8,62.5)));
        boysWT5TO18Data.put(12.0, new ArrayList<Double>(Arrays.asList(24.9,28.7,33.3,39.0,46.0,54.8,66.1)));
        boysWT5TO18Data.put(12.5, new ArrayList<Double>(Arrays.asList(26.1,30.2,35.1,41.2,48.6,57.8,69.5)));
        boysWT5TO18Data.put(13.0, new ArrayList<Double>(Arrays.asList(27.5,31.8,37.0,43.3,51.1,60.7,72.6)));
        boysWT5TO18Data.put(13.5, new ArrayList<Double>(Arrays.asList(29.0,33.6,39.1,45.7,53.8,63.6,75.6)));
        boysWT5TO18Data.put(14.0, new ArrayList<Double>(Arrays.asList(30.7,35.5,41.3,48.2,56.4,66.3,78.3)));
        boysWT5TO18Data.put(14.5, new ArrayList<Double>(Arrays.asList(32.6,37.7,43.7,50.8,59.1,69.1,80.9)));
        boysWT5TO18Data.put(15.0, new ArrayList<Double>(Arrays.asList(34.5,39.8,45.9,53.1,61.6,71.5,83.1)));
        boysWT5TO18Data.put(15.5, new ArrayList<Double>(Arrays.asList(36.1,41.6,47.9,55.2,63.6,73.4,84.7)));
        boysWT5TO18Data.put(16.0, new ArrayList<Double>(Arrays.asList(37.5,43.1,49.5,56.8,65.2,74.8,85.8)));
        boysWT5TO18Data.put(16.5, new ArrayList<Double>(Arrays.asList(38.7,44.4,50.9,58.2,66.6,76.1,86.8)));
        boysWT5TO18Data.put(17.0, new ArrayList<Double>(Arrays.asList(39.8,45.6,52.1,59.5,67.8,77.1,87.5)));
        boysWT5TO18Data.put(17.5, new ArrayList<Double>(Arrays.asList(40.8,46.7,53.2,60.6,68.7,77.8,88.0)));
        // Final row at 18.0. As with the height table, no key lies beyond it, and lookups past it
        // return null.
        boysWT5TO18Data.put(18.0, new ArrayList<Double>(Arrays.asList(41.8,47.7,54.3,61.6,69.7,78.6,88.4)));

        // Returns a read-only view. The rows inside it remain mutable lists that belong to this
        // call's result only.
        return Collections.unmodifiableMap(boysWT5TO18Data);
    }

    // Boys BMI Data ages 5 - 18
    public static Map<Double, ArrayList<Double>> getBoysBMI5TO18Data()
    {
        // A fresh TreeMap per call, with 27 half-year keys. These rows are read against
        // PERC_BMI_DATA_ABOVE_5_BOYS rather than the girls' list, because the two lists differ at
        // indexes 5 and 6.
        Map<Double, ArrayList<Double>> boysBMI5TO18Data = new TreeMap<Double, ArrayList<Double>>();
        // Worked row: at 5.0, index 3 (label 50 in the boys' list) is 14.7, index 5 (label 71) is
        // 15.7 and index 6 (label 90) is 17.5. The whole row spans only 17.5 - 12.1 = 5.4, much
        // narrower than the 20.4 span of the height row at the same key.
        boysBMI5TO18Data.put(5.0, new ArrayList<Double>(Arrays.asList(12.1, 12.4, 12.8, 13.6, 14.7, 15.7,17.5)));
        boysBMI5TO18Data.put(5.5, new ArrayList<Double>(Arrays.asList(12.2, 12.4, 12.9, 13.7, 14.8, 15.8,17.6)));
        boysBMI5TO18Data.put(6.0, new ArrayList<Double>(Arrays.asList(12.2, 12.5, 12.9, 13.7, 14.9, 16.0,17.8)));
        boysBMI5TO18Data.put(6.5, new ArrayList<Double>(Arrays.asList(12.3, 12.5, 13.0, 13.8, 15.0, 16.1,18.0)));
        boysBMI5TO18Data.put(7.0, new ArrayList<Double>(Arrays.asList(12.3, 12.6, 13.1, 13.9, 15.1, 16.3,18.2)));
        boysBMI5TO18Data.put(7.5, new ArrayList<Double>(Arrays.asList(12.4, 12.7, 13.2, 14.1, 15.3, 16.5,18.5)));
        boysBMI5TO18Data.put(8.0, new ArrayList<Double>(Arrays.asList(12.5, 12.8, 13.3, 14.2, 15.5, 16.7,18.8)));
        boysBMI5TO18Data.put(8.5, new ArrayList<Double>(Arrays.asList(12.6, 12.9, 13.4, 14.4, 15.7, 17.0,19.2)));
        boysBMI5TO18Data.put(9.0, new ArrayList<Double>(Arrays.asList(12.7, 13.0, 13.5, 14.5, 15.9, 17.3,19.6)));
        boysBMI5TO18Data.put(9.5, new ArrayList<Double>(Arrays.asList(12.8, 13.1, 13.7, 14.7, 16.2, 17.6,20.1)));
        // At 10.0 the median position holds 16.4. Rows come in half-year steps, so a reading at
        // 10.25 years has no row; the caller must pick or interpolate between the rows for 10.0
        // and 10.5.
        boysBMI5TO18Data.put(10.0, new ArrayList<Double>(Arrays.asList(12.9, 13.2, 13.8, 14.9, 16.4, 18.0,20.5)));
        boysBMI5TO18Data.put(10.5, new ArrayList<Double>(Arrays.asList(13.0, 13.3, 14.0, 15.1, 16.7, 18.3,21.0)));
        boysBMI5TO18Data.put(11.0, new ArrayList<Double>(Arrays.asList(13.1, 13.5, 14.1, 15.4, 17.0, 18.7,21.5)));
        boysBMI5TO18Data.put(11.5, new ArrayList<Double>(Arrays.asList(13.2, 13.6, 14.3, 15.6, 17.3, 19.1,22.1)));
        boysBMI5TO18Data.put(12.0, new ArrayList<Double>(Arrays.asList(13.3, 13.8, 14.5, 15.8, 17.7, 19.5,22.6)));
        boysBMI5TO18Data.put(12.5, new ArrayList<Double>(Arrays.asList(13.5, 13.9, 14.6, 16.0, 17.9, 19.8,23.0)));
        boysBMI5TO18Data.put(13.0, new ArrayList<Double>(Arrays.asList(13.6, 14.0, 14.8, 16.3, 18.2, 20.2,23.4)));
        boysBMI5TO18Data.put(13.5, new ArrayList<Double>(Arrays.asList(13.7, 14.2, 14.9, 16.5, 18.5, 20.5,23.8)));
        boysBMI5TO18Data.put(14.0, new ArrayList<Double>(Arrays.asList(13.8, 14.3, 15.1, 16.7, 18.7, 20.8,24.2)));
        boysBMI5TO18Data.put(14.5, new ArrayList<Double>(Arrays.asList(14.0, 14.5, 15.3, 16.9, 19.0, 21.1,24.5)));
        boysBMI5TO18Data.put(15.0, new ArrayList<Double>(Arrays.asList(14.2, 14.7, 15.5, 17.2, 19.3, 21.4,24.9)));
        boysBMI5TO18Data.put(15.5, new ArrayList<Double>(Arrays.asList(14.4, 14.9, 15.8, 17.4, 19.6, 21.7,25.2)));
        boysBMI5TO18Data.put(16.0, new ArrayList<Double>(Arrays.asList(14.6, 15.1, 16.0, 17.7, 19.9, 22.0,25.5)));
        boysBMI5TO18Data.put(16.5, new ArrayList<Double>(Arrays.asList(14.9, 15.4, 16.3, 18.0, 20.2, 22.4,25.8)));
        boysBMI5TO18Data.put(17.0, new ArrayList<Double>(Arrays.asList(15.1, 15.6, 16.6, 18.3, 20.5, 22.6,26.0)));
        boysBMI5TO18Data.put(17.5, new ArrayList<Double>(Arrays.asList(15.4, 15.9, 16.8, 18.6, 20.8, 22.9,26.3)));
        // Last key, 18.0. Here the row spans 26.6 - 15.6 = 11.0, about twice the span at 5.0.
        boysBMI5TO18Data.put(18.0, new ArrayList<Double>(Arrays.asList(15.6, 16.2, 17.1, 18.9, 21.1, 23.2,26.6)));
        // Read-only view of this call's map. Row lists can still be changed through get, but only
        // in this copy.
        return Collections.unmodifiableMap(boysBMI5TO18Data);
    }

    // Girls HT Data ages 5 - 18
    public static Map<Double, ArrayList<Double>> getGirlsHT5TO18Data()
    {
        // Girls' height for ages 5 to 18, in the same 27-row, half-year layout as the boys' table,
        // so both can be drawn on one age axis. Its positions are read against
        // PERC_HT_DATA_ABOVE_5, which has no separate girls' version.
        Map<Double, ArrayList<Double>> girlsHT5TO18Data = new TreeMap<Double, ArrayList<Double>>();
        // Worked row: at 5.0 the median position (index 3) is 107.5, which is 1.4 below the boys'
        // 108.9 at the same key.
        girlsHT5TO18Data.put(5.0, new ArrayList<Double>(Arrays.asList(97.2, 100.5, 103.9, 107.5, 111.3, 115.2, 119.3)));
        girlsHT5TO18Data.put(5.5, new ArrayList<Double>(Arrays.asList(99.8, 103.2, 106.8, 110.5, 114.4, 118.3, 122.5)));
        girlsHT5TO18Data.put(6.0, new ArrayList<Double>(Arrays.asList(102.3, 106.0, 109.7, 113.5, 117.4, 121.5, 125.6)));
        girlsHT5TO18Data.put(6.5, new ArrayList<Double>(Arrays.asList(104.9, 108.7, 112.5, 116.5, 120.5, 124.6, 128.7)));
        girlsHT5TO18Data.put(7.0, new ArrayList<Double>(Arrays.asList(107.4, 111.4, 115.4, 119.4, 123.5, 127.7, 131.9)));
        girlsHT5TO18Data.put(7.5, new ArrayList<Double>(Arrays.asList(110.0, 114.1, 118.2, 122.4, 126.6, 130.8, 135.0)));
        girlsHT5TO18Data.put(8.0, new ArrayList<Double>(Arrays.asList(112.6, 116.8, 121.1, 125.4, 129.6, 133.9, 138.1)));
        girlsHT5TO18Data.put(8.5, new ArrayList<Double>(Arrays.asList(115.2, 119.6, 124.0, 128.4, 132.7, 137.0, 141.3)));
        girlsHT5TO18Data.put(9.0, new ArrayList<Double>(Arrays.asList(117.8, 122.4, 126.9, 131.4, 135.8, 140.2, 144.5)));
        girlsHT5TO18Data.put(9.5, new ArrayList<Double>(Arrays.asList(120.5, 125.2, 129.9, 134.4, 138.9, 143.3, 147.6)));
        // At 10.0 index 3 is 137.4 against the boys' 137.2, so here the girls' median is the
        // higher of the two at the same key.
        girlsHT5TO18Data.put(10.0, new ArrayList<Double>(Arrays.asList(123.3, 128.1, 132.8, 137.4, 142.0, 146.4, 150.8)));
        girlsHT5TO18Data.put(10.5, new ArrayList<Double>(Arrays.asList(126.1, 130.9, 135.7, 140.4, 145.0, 149.5, 153.9)));
        girlsHT5TO18Data.put(11.0, new ArrayList<Double>(Arrays.asList(128.8, 133.7, 138.6, 143.3, 147.9, 152.4, 156.8)));
        girlsHT5TO18Data.put(11.5, new ArrayList<Double>(Arrays.asList(131.5, 136.4, 141.2, 145.9, 150.6, 155.1, 159.6)));
        girlsHT5TO18Data.put(12.0, new ArrayList<Double>(Arrays.asList(134.0, 138.9, 143.7, 148.4, 153.0, 157.5, 162.0)));
        girlsHT5TO18Data.put(12.5, new ArrayList<Double>(Arrays.asList(136.3, 141.1, 145.8, 150.5, 155.1, 159.6, 164.1)));
        girlsHT5TO18Data.put(13.0, new ArrayList<Double>(Arrays.asList(138.2, 142.9, 147.6, 152.2, 156.8, 161.3, 165.9)));
        girlsHT5TO18Data.put(13.5, new ArrayList<Double>(Arrays.asList(139.9, 144.5, 149.1, 153.6, 158.2, 162.7, 167.2)));
        girlsHT5TO18Data.put(14.0, new ArrayList<Double>(Arrays.asList(141.3, 145.8, 150.2, 154.7, 159.2, 163.7, 168.2)));
        girlsHT5TO18Data.put(14.5, new ArrayList<Double>(Arrays.asList(142.4, 146.8, 151.1, 155.5, 160.0, 164.5, 169.0)));
        girlsHT5TO18Data.put(15.0, new ArrayList<Double>(Arrays.asList(143.3, 147.5, 151.8, 156.1, 160.5, 165.0, 169.5)));
        girlsHT5TO18Data.put(15.5, new ArrayList<Double>(Arrays.asList(144.1, 148.1, 152.3, 156.6, 160.9, 165.3, 169.8)));
        girlsHT5TO18Data.put(16.0, new ArrayList<Double>(Arrays.asList(144.7, 148.6, 152.7, 156.9, 161.2, 165.6, 170.1)));
        girlsHT5TO18Data.put(16.5, new ArrayList<Double>(Arrays.asList(145.2, 149.1, 153.1, 157.2, 161.4, 165.7, 170.2)));
        girlsHT5TO18Data.put(17.0, new ArrayList<Double>(Arrays.asList(145.7, 149.5, 153.4, 157.4, 161.6, 165.9, 170.4)));
        girlsHT5TO18Data.put(17.5, new ArrayList<Double>(Arrays.asList(146.2, 149.8, 153.6, 157.6, 161.7, 166.0, 170.5)));
        // At 18.0 the median position holds 157.8. The step from 17.5 (157.6) is only 0.2, so the
        // curves flatten at the end of the range.
        girlsHT5TO18Data.put(18.0, new ArrayList<Double>(Arrays.asList(146.6, 150.2, 153.9, 157.8, 161.9, 166.1, 170.6)));
        // Each call wraps its own map. Returning the bare TreeMap instead would let callers add or
        // remove ages in their copy.
        return Collections.unmodifiableMap(girlsHT5TO18Data);
    }

	/**
	 * Contains girl weight for age chart values for ages 5-18
	 * Each value element holds all chart values for a given child age in years
	 * @return unmodifiable map, ordered by ascending age
	 */
	public static Map<Double, ArrayList<Double>> getGirlsWT5TO18Data() {
		// Declared final, so the reference cannot be reassigned. The map itself is still filled by
		// the put calls below before it is wrapped.
		final Map<Double, ArrayList<Double>> WT5TO18_DATA = new TreeMap<Double, ArrayList<Double>>();
		
		// Worked row: at 5.0, index 0 (label 3 in PERC_WT_DATA_ABOVE_5) is 12.3 and index 6 (label
		// 97) is 25.0.
		WT5TO18_DATA.put(5.0, new ArrayList<Double>(Arrays.asList(12.3, 13.4, 14.8, 16.4, 18.5, 21.3, 25.0)));
		WT5TO18_DATA.put(5.5, new ArrayList<Double>(Arrays.asList(13.0, 14.3, 15.7, 17.6, 19.9, 22.9, 27.0)));
		WT5TO18_DATA.put(6.0, new ArrayList<Double>(Arrays.asList(13.7, 15.1, 16.7, 18.7, 21.3, 24.6, 29.1)));
		WT5TO18_DATA.put(6.5, new ArrayList<Double>(Arrays.asList(14.4, 15.9, 17.7, 19.9, 22.7, 26.3, 31.2)));
		WT5TO18_DATA.put(7.0, new ArrayList<Double>(Arrays.asList(15.1, 16.8, 18.7, 21.2, 24.2, 28.2, 33.4)));
		WT5TO18_DATA.put(7.5, new ArrayList<Double>(Arrays.asList(15.9, 17.7, 19.9, 22.5, 25.9, 30.1, 35.7)));
		WT5TO18_DATA.put(8.0, new ArrayList<Double>(Arrays.asList(16.7, 18.7, 21.1, 24.0, 27.6, 32.2, 38.1)));
		WT5TO18_DATA.put(8.5, new ArrayList<Double>(Arrays.asList(17.5, 19.7, 22.3, 25.5, 29.5, 34.4, 40.7)));
		WT5TO18_DATA.put(9.0, new ArrayList<Double>(Arrays.asList(18.5, 20.9, 23.7, 27.2, 31.5, 36.7, 43.4)));
		WT5TO18_DATA.put(9.5, new ArrayList<Double>(Arrays.asList(19.5, 22.1, 25.3, 29.0, 33.6, 39.3, 46.3)));
		// At 10.0 the first entry, 20.7, equals the boys' first entry at the same key. The median
		// position is 31.0, against the boys' 31.1.
		WT5TO18_DATA.put(10.0, new ArrayList<Double>(Arrays.asList(20.7, 23.5, 26.9, 31.0, 36.0, 42.0, 49.4)));
		WT5TO18_DATA.put(10.5, new ArrayList<Double>(Arrays.asList(22.0, 25.1, 28.8, 33.2, 38.4, 44.8, 52.6)));
		WT5TO18_DATA.put(11.0, new ArrayList<Double>(Arrays.asList(23.3, 26.7, 30.7, 35.4, 41.0, 47.7, 55.9)));
		WT5TO18_DATA.put(11.5, new ArrayList<Double>(Arrays.asList(24.8, 28.4, 32.6, 37.6, 43.6, 50.6, 59.1)));
		WT5TO18_DATA.put(12.0, new ArrayList<Double>(Arrays.asList(26.2, 30.0, 34.5, 39.8, 46.0, 53.4, 62.1)));
		WT5TO18_DATA.put(12.5, new ArrayList<Double>(Arrays.asList(27.6, 31.6, 36.3, 41.8, 48.2, 55.8, 64.8)));
		WT5TO18_DATA.put(13.0, new ArrayList<Double>(Arrays.asList(28.9, 33.1, 37.9, 43.6, 50.2, 57.9, 67.1)));
		WT5TO18_DATA.put(13.5, new ArrayList<Double>(Arrays.asList(30.2, 34.4, 39.4, 45.1, 51.8, 59.7, 69.0)));
		WT5TO18_DATA.put(14.0, new ArrayList<Double>(Arrays.asList(31.3, 35.6, 40.6, 46.4, 53.2, 61.1, 70.4)));
		WT5TO18_DATA.put(14.5, new ArrayList<Double>(Arrays.asList(32.3, 36.6, 41.7, 47.5, 54.3, 62.2, 71.4)));
		WT5TO18_DATA.put(15.0, new ArrayList<Double>(Arrays.asList(33.1, 37.5, 42.5, 48.4, 55.1, 62.9, 72.1)));
		WT5TO18_DATA.put(15.5, new ArrayList<Double>(Arrays.asList(34.0, 38.3, 43.3, 49.1, 55.8, 63.5, 72.5)));
		WT5TO18_DATA.put(16.0, new ArrayList<Double>(Arrays.asList(34.7, 39.1, 44.0, 49.7, 56.3, 64.0, 72.8)));
		WT5TO18_DATA.put(16.5, new ArrayList<Double>(Arrays.asList(35.5, 39.8, 44.7, 50.3, 56.9, 64.4, 73.1)));
		WT5TO18_DATA.put(17.0, new ArrayList<Double>(Arrays.asList(36.2, 40.5, 45.3, 50.9, 57.3, 64.7, 73.3)));
		WT5TO18_DATA.put(17.5, new ArrayList<Double>(Arrays.asList(36.9, 41.1, 46.0, 51.5, 57.8, 65.0, 73.4)));
		// Final key, 18.0. A lookup above it returns null, as in the other 5-to-18 tables.
		WT5TO18_DATA.put(18.0, new ArrayList<Double>(Arrays.asList(37.6, 41.8, 46.6, 52.0, 58.2, 65.3, 73.5)));
		
		// Read-only view. Iteration runs from 5.0 to 18.0 because of the TreeMap underneath.
		return Collections.unmodifiableMap(WT5TO18_DATA);
	}
	
	/**
	 * Holds all data for girls' BMI for age, ages 5-18
	 * Each value element holds all chart values for a given child age in years
	 * @return unmodifiable map, ordered by ascending age
	 */
	public static Map<Double, ArrayList<Double>> getGirlsBMI5TO18Data() {
		// Same layout as the other 5-to-18 tables: 27 half-year keys from 5.0 to 18.0 and seven
		// values per row, read against PERC_BMI_DATA_ABOVE_5_GIRLS.
		final Map<Double, ArrayList<Double>> BMI5TO18_AGE = new TreeMap<Double, ArrayList<Double>>();
		
		// Worked row: at 5.0 the median position is 13.3, against 14.7 in the boys' BMI row at the
		// same key.
		BMI5TO18_AGE.put(5.0, new ArrayList<Double>(Arrays.asList(11.9, 12.1, 12.5, 13.3, 14.3, 15.5, 18.0)));
		BMI5TO18_AGE.put(5.5, new ArrayList<Double>(Arrays.asList(11.9, 12.2, 12.6, 13.4, 14.4, 15.7, 18.3)));
		BMI5TO18_AGE.put(6.0, new ArrayList<Double>(Arrays.asList(12.0, 12.2, 12.7, 13.5, 14.5, 15.9, 18.6)));
		BMI5TO18_AGE.put(6.5, new ArrayList<Double>(Arrays.asList(12.1, 12.3, 12.8, 13.6, 14.7, 16.1, 18.9)));
		BMI5TO18_AGE.put(7.0, new ArrayList<Double>(Arrays.asList(12.1, 12.4, 12.8, 13.7, 14.9, 16.4, 19.3)));
		BMI5TO18_AGE.put(7.5, new ArrayList<Double>(Arrays.asList(12.2, 12.5, 12.9, 13.9, 15.1, 16.6, 19.7)));
		BMI5TO18_AGE.put(8.0, new ArrayList<Double>(Arrays.asList(12.3, 12.6, 13.1, 14.0, 15.3, 16.9, 20.1)));
		BMI5TO18_AGE.put(8.5, new ArrayList<Double>(Arrays.asList(12.3, 12.7, 13.2, 14.2, 15.6, 17.2, 20.5)));
		BMI5TO18_AGE.put(9.0, new ArrayList<Double>(Arrays.asList(12.4, 12.8, 13.3, 14.4, 15.8, 17.6, 21.0)));
		BMI5TO18_AGE.put(9.5, new ArrayList<Double>(Arrays.asList(12.5, 12.9, 13.5, 14.6, 16.1, 18.0, 21.4)));
		BMI5TO18_AGE.put(10.0, new ArrayList<Double>(Arrays.asList(12.7, 13.1, 13.7, 14.9, 16.5, 18.4, 21.9)));
		BMI5TO18_AGE.put(10.5, new ArrayList<Double>(Arrays.asList(12.8, 13.2, 13.9, 15.2, 16.8, 18.8, 22.5)));
		BMI5TO18_AGE.put(11.0, new ArrayList<Double>(Arrays.asList(13.0, 13.4, 14.1, 15.5, 17.2, 19.3, 23.0)));
		BMI5TO18_AGE.put(11.5, new ArrayList<Double>(Arrays.asList(13.2, 13.7, 14.4, 15.8, 17.6, 19.8, 23.6)));
		BMI5TO18_AGE.put(12.0, new ArrayList<Double>(Arrays.asList(13.4, 13.9, 14.7, 16.1, 18.0, 20.2, 24.1)));
		BMI5TO18_AGE.put(12.5, new ArrayList<Double>(Arrays.asList(13.7, 14.2, 15.0, 16.5, 18.4, 20.7, 24.7)));
		BMI5TO18_AGE.put(13.0, new ArrayList<Double>(Arrays.asList(13.9, 14.4, 15.2, 16.8, 18.8, 21.1, 25.2)));
		BMI5TO18_AGE.put(13.5, new ArrayList<Double>(Arrays.asList(14.1, 14.6, 15.5, 17.1, 19.1, 21.5, 25.6)));
		BMI5TO18_AGE.put(14.0, new ArrayList<Double>(Arrays.asList(14.3, 14.9, 15.7, 17.3, 19.4, 21.8, 25.9)));
		BMI5TO18_AGE.put(14.5, new ArrayList<Double>(Arrays.asList(14.5, 15.1, 16.0, 17.6, 19.7, 22.0, 26.2)));
		BMI5TO18_AGE.put(15.0, new ArrayList<Double>(Arrays.asList(14.7, 15.2, 16.1, 17.8, 19.9, 22.3, 26.3)));
		BMI5TO18_AGE.put(15.5, new ArrayList<Double>(Arrays.asList(14.9, 15.4, 16.3, 18.0, 20.1, 22.4, 26.4)));
		BMI5TO18_AGE.put(16.0, new ArrayList<Double>(Arrays.asList(15.0, 15.6, 16.5, 18.2, 20.3, 22.6, 26.5)));
		BMI5TO18_AGE.put(16.5, new ArrayList<Double>(Arrays.asList(15.2, 15.8, 16.7, 18.4, 20.4, 22.8, 26.6)));
		BMI5TO18_AGE.put(17.0, new ArrayList<Double>(Arrays.asList(15.4, 16.0, 16.9, 18.6, 20.6, 22.9, 26.7)));
		BMI5TO18_AGE.put(17.5, new ArrayList<Double>(Arrays.asList(15.5, 16.1, 17.1, 18.7, 20.8, 23.1, 26.7)));
		// Last row at 18.0. The median position is 18.9, the same value as in the boys' row at
		// this key.
		BMI5TO18_AGE.put(18.0, new ArrayList<Double>(Arrays.asList(15.7, 16.3, 17.3, 18.9, 21.0, 23.2, 26.8)));
				
		// Read-only view, built afresh on each call.
		return Collections.unmodifiableMap(BMI5TO18_AGE);
	}

    /**
     * Builds the boys' under-five height table: keys 0.0 to 60.0 in steps of 2 (31 rows), in a
     * fresh TreeMap per call. Lookups hit only even key values, so get(13.0) returns null; an odd
     * value needs the neighbouring rows at 12.0 and 14.0.
     */
    public static Map<Double, ArrayList<Double>> getBoysHT0TO5Data() {
        Map<Double, ArrayList<Double>> data = new TreeMap<>();
        // row and key are reused across the puts. The map keeps the references they held at each
        // put, so reassigning them afterwards does not touch earlier entries. This works only
        // because each step assigns a brand-new ArrayList; clearing and refilling one list would
        // leave every key pointing at the same last row.
        ArrayList<Double> row;
        // key is a boxed Double, so the values assigned below go into the TreeMap as Double keys,
        // the same key type as the other tables.
        Double key;
        key = 0.0;
        // Worked row: at 0.0, index 3 is 49.9, which falls at label 50 when the row is read
        // against PERC_HT_DATA_BELOW_5. The row rises to 54.3 at index 6.
        row = new ArrayList<Double>(Arrays.asList(45.5, 47.9, 48.6, 49.9, 51.2, 53.0, 54.3));
        data.put(key,row);

        // The key step is 2 here. If a key were repeated, TreeMap.put would replace the earlier
        // row without error, leaving only the later one.
        key=2.0;
        row= new ArrayList<Double>(Arrays.asList(53.8,56.4,57.1,58.4,59.8,61.7,63.1));
        data.put(key,row);

        key=4.0;
        row= new ArrayList<Double>(Arrays.asList(59.0,61.7,62.5,63.9,65.3,67.3,68.7));
        data.put(key,row);

        key=6.0;
        row= new ArrayList<Double>(Arrays.asList(62.6,65.4,66.2,67.6,69.1,71.1,72.6));
        data.put(key,row);

        key=8.0;
        row= new ArrayList<Double>(Arrays.asList(65.5,68.3,69.1,70.6,72.1,74.2,75.7));
        data.put(key,row);

        key=10.0;
        row= new ArrayList<Double>(Arrays.asList(68.0,70.9,71.7,73.3,74.8,77.0,78.6));
        data.put(key,row);

        key=12.0;
        row= new ArrayList<Double>(Arrays.asList(70.2,73.3,74.1,75.7,77.4,79.7,81.3));
        data.put(key,row);

        key=14.0;
        row= new ArrayList<Double>(Arrays.asList(72.3,75.5,76.4,78.0,79.7,82.1,83.8));
        data.put(key,row);

        key=16.0;
        row= new ArrayList<Double>(Arrays.asList(74.2,77.5,78.5,80.2,82.0,84.5,86.2));
        data.put(key,row);

        key=18.0;
        row= new ArrayList<Double>(Arrays.asList(76.0,79.5,80.4,82.3,84.1,86.7,88.5));
        data.put(key,row);

        key=20.0;
        row= new ArrayList<Double>(Arrays.asList(77.7,81.3,82.3,84.2,86.1,88.8,90.7));
        data.put(key,row);

        key=22.0;
        row= new ArrayList<Double>(Arrays.asList(79.2,83.0,84.1,86.0,88.0,90.9,92.9));
        data.put(key,row);

        key=24.0;
        // At 24.0 the median position is 87.8. Over the previous two keys it rose by 1.8, compared
        // with 8.5 over the first two keys.
        row= new ArrayList<Double>(Arrays.asList(80.7,84.6,85.8,87.8,89.9,92.8,94.9));
        data.put(key,row);

        key=26.0;
        row= new ArrayList<Double>(Arrays.asList(81.4,85.5,86.7,88.8,90.9,94.0,96.2));
        data.put(key,row);

        key=28.0;
        row= new ArrayList<Double>(Arrays.asList(82.8,87.0,88.2,90.4,92.6,95.8,98.1));
        data.put(key,row);

        key=30.0;
        row= new ArrayList<Double>(Arrays.asList(84.0,88.4,89.6,91.9,94.2,97.5,99.9));
        data.put(key,row);

        key=32.0;
        row= new ArrayList<Double>(Arrays.asList(85.2,89.7,91.0,93.4,95.7,99.2,101.5));
        data.put(key,row);

        key=34.0;
        row= new ArrayList<Double>(Arrays.asList(86.4,91.0,92.3,94.8,97.2,100.7,103.2));
        data.put(key,row);

        key=36.0;
        row= new ArrayList<Double>(Arrays.asList(87.5,92.2,93.6,96.1,98.6,102.2,104.7));
        data.put(key,row);

        key=38.0;
        row= new ArrayList<Double>(Arrays.asList(88.5,93.4,94.8,97.4,99.9,103.6,106.2));
        data.put(key,row);

        key=40.0;
        row= new ArrayList<Double>(Arrays.asList(89.6,94.6,96.0,98.6,101.3,105.0,107.7));
        data.put(key,row);

        key=42.0;
        row= new ArrayList<Double>(Arrays.asList(90.6,95.7,97.2,99.9,102.5,106.4,109.1));
        data.put(key,row);

        key=44.0;
        row= new ArrayList<Double>(Arrays.asList(91.6,96.8,98.3,101.0,103.8,107.7,110.4));
        data.put(key,row);

        key=46.0;
        row= new ArrayList<Double>(Arrays.asList(92.6,97.9,99.4,102.2,105.0,109.0,111.8));
        data.put(key,row);

        key=48.0;
        row= new ArrayList<Double>(Arrays.asList(93.6,99.0,100.5,103.3,106.2,110.2,113.1));
        data.put(key,row);

        key=50.0;
        row= new ArrayList<Double>(Arrays.asList(94.5,100.0,101.6,104.4,107.3,111.5,114.4));
        data.put(key,row);

        key=52.0;
        row= new ArrayList<Double>(Arrays.asList(95.5,101.1,102.6,105.6,108.5,112.7,115.7));
        data.put(key,row);

        key=54.0;
        row= new ArrayList<Double>(Arrays.asList(96.4,102.1,103.7,106.7,109.6,113.9,116.9));
        data.put(key,row);

        key=56.0;
        row= new ArrayList<Double>(Arrays.asList(97.3,103.1,104.7,107.8,110.8,115.2,118.2));
        data.put(key,row);

        key=58.0;
        row= new ArrayList<Double>(Arrays.asList(98.3,104.1,105.8,108.9,111.9,116.4,119.5));
        data.put(key,row);

        key=60.0;
        // Last row, key 60.0. Its median position holds 110.0, while getBoysHT5TO18Data's first
        // row at 5.0 holds 108.9 in the same position, so a chart joining the two ranges shows a
        // step of 1.1 there.
        row= new ArrayList<Double>(Arrays.asList(99.2,105.2,106.8,110.0,113.1,117.6,120.7));
        data.put(key,row);

        // Read-only view. The rows can still be changed through get, but only in this call's copy.
        return Collections.unmodifiableMap(data);
    }

    /**
     * Boys' under-five weight, with the same 31 even keys from 0.0 to 60.0 and the same reused row
     * and key variables as getBoysHT0TO5Data. Each put is paired with a new list.
     */
    public static Map<Double, ArrayList<Double>> getBoysWT0TO5Data() {
        Map<Double, ArrayList<Double>> data = new TreeMap<>();
        ArrayList<Double> row;
        Double key;
        // key must hold 0.0 before the first put. It has no other initial value, so dropping this
        // assignment would stop the method from compiling.
        key=0.0;

        // Worked row: at 0.0 the median position (index 3) is 3.3, and the outer positions are 2.3
        // and 4.6.
        row= new ArrayList<Double>(Arrays.asList(2.3,2.9,3.0,3.3,3.7,4.2,4.6));
        data.put(key,row);

        key=2.0;
        row= new ArrayList<Double>(Arrays.asList(4.1,4.9,5.1,5.6,6.0,6.8,7.4));
        data.put(key,row);

        key=4.0;
        row= new ArrayList<Double>(Arrays.asList(5.4,6.2,6.5,7.0,7.6,8.4,9.1));
        data.put(key,row);

        key=6.0;
        row= new ArrayList<Double>(Arrays.asList(6.1,7.1,7.4,7.9,8.5,9.5,10.2));
        data.put(key,row);

        key=8.0;
        row= new ArrayList<Double>(Arrays.asList(6.7,7.7,8.0,8.6,9.3,10.3,11.1));
        data.put(key,row);

        key=10.0;
        // At 10.0, index 3 is 9.2, nearly triple the 3.3 at 0.0.
        row= new ArrayList<Double>(Arrays.asList(7.1,8.2,8.5,9.2,9.9,10.9,11.8));
        data.put(key,row);

        key=12.0;
        row= new ArrayList<Double>(Arrays.asList(7.5,8.6,9.0,9.6,10.4,11.5,12.4));
        data.put(key,row);

        key=14.0;
        row= new ArrayList<Double>(Arrays.asList(7.8,9.0,9.4,10.1,10.9,12.1,13.0));
        data.put(key,row);

        key=16.0;
        row= new ArrayList<Double>(Arrays.asList(8.1,9.4,9.8,10.5,11.3,12.6,13.6));
        data.put(key,row);

        key=18.0;
        row= new ArrayList<Double>(Arrays.asList(8.4,9.7,10.1,10.9,11.8,13.1,14.2));
        data.put(key,row);

        key=20.0;
        row= new ArrayList<Double>(Arrays.asList(8.7,10.1,10.5,11.3,12.2,13.6,14.7));
        data.put(key,row);

        key=22.0;
        row= new ArrayList<Double>(Arrays.asList(9.0,10.5,10.9,11.8,12.7,14.2,15.3));
        data.put(key,row);

        key=24.0;
        row= new ArrayList<Double>(Arrays.asList(9.3,10.8,11.3,12.2,13.1,14.7,15.9));
        data.put(key,row);

        key=26.0;
        row= new ArrayList<Double>(Arrays.asList(9.6,11.1,11.6,12.5,13.6,15.2,16.4));
        data.put(key,row);

        key=28.0;
        row= new ArrayList<Double>(Arrays.asList(9.9,11.5,12.0,12.9,14.0,15.7,17.0));
        data.put(key,row);

        key=30.0;
        row= new ArrayList<Double>(Arrays.asList(10.1,11.8,12.3,13.3,14.4,16.2,17.5));
        data.put(key,row);

        key=32.0;
        row= new ArrayList<Double>(Arrays.asList(10.4,12.1,12.6,13.7,14.8,16.6,18.0));
        data.put(key,row);

        key=34.0;
        row= new ArrayList<Double>(Arrays.asList(10.6,12.4,12.9,14.0,15.2,17.1,18.6));
        data.put(key,row);

        key=36.0;
        row= new ArrayList<Double>(Arrays.asList(10.8,12.7,13.2,14.3,15.6,17.5,19.1));
        data.put(key,row);

        key=38.0;
        row= new ArrayList<Double>(Arrays.asList(11.1,12.9,13.5,14.7,15.9,18.0,19.6));
        data.put(key,row);

        key=40.0;
        row= new ArrayList<Double>(Arrays.asList(11.3,13.2,13.9,15.0,16.3,18.4,20.1));
        data.put(key,row);

        key=42.0;
        row= new ArrayList<Double>(Arrays.asList(11.5,13.5,14.1,15.3,16.7,18.9,20.6));
        data.put(key,row);

        key=44.0;
        row= new ArrayList<Double>(Arrays.asList(11.8,13.8,14.4,15.7,17.1,19.3,21.1));
        data.put(key,row);

        key=46.0;
        row= new ArrayList<Double>(Arrays.asList(12.0,14.1,14.7,16.0,17.4,19.8,21.6));
        data.put(key,row);

        key=48.0;
        row= new ArrayList<Double>(Arrays.asList(12.2,14.3,15.0,16.3,17.8,20.2,22.1));
        data.put(key,row);

        key=50.0;
        row= new ArrayList<Double>(Arrays.asList(12.4,14.6,15.3,16.7,18.2,20.7,22.6));
        data.put(key,row);

        key=52.0;
        row= new ArrayList<Double>(Arrays.asList(12.6,14.9,15.6,17.0,18.6,21.1,23.2));
        data.put(key,row);

        key=54.0;
        row= new ArrayList<Double>(Arrays.asList(12.9,15.2,15.9,17.3,19.0,21.6,23.7));
        data.put(key,row);

        key=56.0;
        row= new ArrayList<Double>(Arrays.asList(13.1,15.4,16.2,17.7,19.3,22.1,24.2));
        data.put(key,row);

        key=58.0;
        row= new ArrayList<Double>(Arrays.asList(13.3,15.7,16.5,18.0,19.7,22.5,24.8));
        data.put(key,row);

        key=60.0;
        row= new ArrayList<Double>(Arrays.asList(13.5,16.0,16.7,18.3,20.1,23.0,25.3));
        // Last row at 60.0. The median position is 18.3, against 17.1 in the first row of
        // getBoysWT5TO18Data, so the weight curves also step at the age-five join.
        data.put(key,row);

        // Read-only view of a freshly built map.
        return Collections.unmodifiableMap(data);
    }

    // Age in months 0...60, seven reference values per age
    public static Map<Double, ArrayList<Double>> getBoysBMI0TO5Data()
    {
        // Map with 31 even keys. Unlike height and weight, these BMI values do not rise steadily
        // with age: the median position climbs from 13.4 at 0.0 to a peak of 17.3 at 6.0 and 8.0,
        // then falls to 15.2 by 60.0.
        Map<Double, ArrayList<Double>> BoysBMI0TO5Monthes = new TreeMap<Double, ArrayList<Double>>();
        // Worked row: at 0.0, index 0 is 10.8 and index 6 is 16.9, which are labels 1 and 99 when
        // read against PERC_BMI_DATA_BELOW_5.
        BoysBMI0TO5Monthes.put(0.0,  new ArrayList<Double>(Arrays.asList(10.8, 12.2, 12.6, 13.4, 14.3, 15.8, 16.9)));
        BoysBMI0TO5Monthes.put(2.0,  new ArrayList<Double>(Arrays.asList(13.3, 14.9, 15.4, 16.3, 17.3, 18.8, 19.9)));
        BoysBMI0TO5Monthes.put(4.0,  new ArrayList<Double>(Arrays.asList(14.1, 15.7, 16.2, 17.2, 18.2, 19.7, 20.9)));
        BoysBMI0TO5Monthes.put(6.0,  new ArrayList<Double>(Arrays.asList(14.4, 15.9, 16.4, 17.3, 18.3, 19.9, 21.1)));
        BoysBMI0TO5Monthes.put(8.0,  new ArrayList<Double>(Arrays.asList(14.4, 15.9, 16.3, 17.3, 18.2, 19.8, 21.0)));
        BoysBMI0TO5Monthes.put(10.0, new ArrayList<Double>(Arrays.asList(14.2, 15.7, 16.2, 17.0, 18.0, 19.5, 20.7)));
        BoysBMI0TO5Monthes.put(12.0, new ArrayList<Double>(Arrays.asList(14.0, 15.5, 15.9, 16.8, 17.7, 19.2, 20.4)));
        BoysBMI0TO5Monthes.put(14.0, new ArrayList<Double>(Arrays.asList(13.9, 15.3, 15.7, 16.6, 17.5, 18.9, 20.1)));
        BoysBMI0TO5Monthes.put(16.0, new ArrayList<Double>(Arrays.asList(13.7, 15.1, 15.5, 16.3, 17.2, 18.7, 19.8)));
        BoysBMI0TO5Monthes.put(18.0, new ArrayList<Double>(Arrays.asList(13.6, 14.9, 15.3, 16.1, 17.0, 18.5, 19.6)));
        BoysBMI0TO5Monthes.put(20.0, new ArrayList<Double>(Arrays.asList(13.4, 14.8, 15.2, 16.0, 16.9, 18.3, 19.4)));
        BoysBMI0TO5Monthes.put(22.0, new ArrayList<Double>(Arrays.asList(13.3, 14.6, 15.0, 15.8, 16.7, 18.1, 19.2)));
        BoysBMI0TO5Monthes.put(24.0, new ArrayList<Double>(Arrays.asList(13.3, 14.5, 14.9, 15.7, 16.6, 18.0, 19.1)));
        BoysBMI0TO5Monthes.put(26.0, new ArrayList<Double>(Arrays.asList(13.5, 14.8, 15.1, 15.9, 16.8, 18.2, 19.3)));
        BoysBMI0TO5Monthes.put(28.0, new ArrayList<Double>(Arrays.asList(13.4, 14.7, 15.1, 15.9, 16.7, 18.1, 19.2)));
        BoysBMI0TO5Monthes.put(30.0, new ArrayList<Double>(Arrays.asList(13.3, 14.6, 15.0, 15.8, 16.7, 18.0, 19.1)));
        BoysBMI0TO5Monthes.put(32.0, new ArrayList<Double>(Arrays.asList(13.2, 14.5, 14.9, 15.7, 16.7, 18.0, 19.0)));
        BoysBMI0TO5Monthes.put(34.0, new ArrayList<Double>(Arrays.asList(13.1, 14.4, 14.9, 15.7, 16.5, 17.9, 18.9)));
        BoysBMI0TO5Monthes.put(36.0, new ArrayList<Double>(Arrays.asList(13.0, 14.4, 14.8, 15.6, 16.5, 17.8, 18.9)));
        BoysBMI0TO5Monthes.put(38.0, new ArrayList<Double>(Arrays.asList(13.0, 14.3, 14.7, 15.5, 16.4, 17.8, 18.8)));
        BoysBMI0TO5Monthes.put(40.0, new ArrayList<Double>(Arrays.asList(12.9, 14.3, 14.7, 15.5, 16.4, 17.7, 18.8)));
        BoysBMI0TO5Monthes.put(42.0, new ArrayList<Double>(Arrays.asList(12.9, 14.2, 14.6, 15.4, 16.3, 17.7, 18.7)));
        BoysBMI0TO5Monthes.put(44.0, new ArrayList<Double>(Arrays.asList(12.8, 14.2, 14.6, 15.4, 16.3, 17.7, 18.7)));
        BoysBMI0TO5Monthes.put(46.0, new ArrayList<Double>(Arrays.asList(12.8, 14.1, 14.5, 15.4, 16.2, 17.6, 18.7)));
        BoysBMI0TO5Monthes.put(48.0, new ArrayList<Double>(Arrays.asList(12.7, 14.1, 14.5, 15.3, 16.2, 17.6, 18.7)));
        BoysBMI0TO5Monthes.put(50.0, new ArrayList<Double>(Arrays.asList(12.7, 14.1, 14.5, 15.3, 16.3, 17.6, 18.7)));
        BoysBMI0TO5Monthes.put(52.0, new ArrayList<Double>(Arrays.asList(12.7, 14.0, 14.4, 15.3, 16.3, 17.6, 18.7)));
        BoysBMI0TO5Monthes.put(54.0, new ArrayList<Double>(Arrays.asList(12.6, 14.0, 14.4, 15.3, 16.2, 17.6, 18.8)));
        BoysBMI0TO5Monthes.put(56.0, new ArrayList<Double>(Arrays.asList(12.6, 14.0, 14.4, 15.2, 16.1, 17.6, 18.8)));
        BoysBMI0TO5Monthes.put(58.0, new ArrayList<Double>(Arrays.asList(12.6, 13.9, 14.4, 15.2, 16.1, 17.6, 18.8)));
        // At 60.0 the median position holds 15.2, against 14.7 in getBoysBMI5TO18Data at 5.0.
        BoysBMI0TO5Monthes.put(60.0, new ArrayList<Double>(Arrays.asList(12.6, 13.9, 14.3, 15.2, 16.1, 17.7, 18.9)));
        
        // Returns the read-only view. Callers needing a lookup by nearest age must do it
        // themselves, because the declared type is Map rather than a navigable map.
        return Collections.unmodifiableMap(BoysBMI0TO5Monthes);
        
        
    }
    
    /**
     * Girls' under-five height with 31 even keys, built with direct put calls rather than reused
     * variables. Each call returns a new, read-only map.
     */
    public static Map<Double,ArrayList<Double>> getGirlsHT0TO5Data()
    {
        // The local name plays no part in the result. Only the keys and rows put below reach the
        // caller.
        Map<Double, ArrayList<Double>> GirlsHT0TO5Monthes = new TreeMap<Double, ArrayList<Double>>();
        // The uneven spacing around commas in these rows is formatting only; Arrays.asList
        // receives seven doubles per row. Worked row: at 0.0 the median position is 49.1, against
        // 49.9 for boys at the same key.
        GirlsHT0TO5Monthes.put(0.0,  new ArrayList<Double>(Arrays.asList(44.8, 47.2, 47.9 ,49.1, 50.4, 52.2, 53.5)));
        GirlsHT0TO5Monthes.put(2.0,  new ArrayList<Double>(Arrays.asList(52.3, 55.0, 55.7 ,57.1, 58.4, 60.4, 61.8)));
        GirlsHT0TO5Monthes.put(4.0,  new ArrayList<Double>(Arrays.asList(57.1, 59.8, 60.6 ,62.1, 63.5, 65.7, 67.1)));
        GirlsHT0TO5Monthes.put(6.0,  new ArrayList<Double>(Arrays.asList(60.5, 63.4, 64.2 ,65.7, 67.3, 69.5, 71.0)));
        GirlsHT0TO5Monthes.put(8.0,  new ArrayList<Double>(Arrays.asList(63.2, 66.3, 67.2 ,68.7, 70.3, 72.6, 74.3)));
        GirlsHT0TO5Monthes.put(10.0, new ArrayList<Double>(Arrays.asList(65.7, 68.9, 69.8 ,71.5, 73.1, 75.5, 77.2)));
        GirlsHT0TO5Monthes.put(12.0, new ArrayList<Double>(Arrays.asList(68.0, 71.3, 72.3 ,74.0, 75.8, 78.3, 80.0)));
        GirlsHT0TO5Monthes.put(14.0, new ArrayList<Double>(Arrays.asList(70.3, 73.6, 74.6 ,76.4, 78.2, 80.8, 82.6)));
        GirlsHT0TO5Monthes.put(16.0, new ArrayList<Double>(Arrays.asList(72.1, 75.7, 76.7 ,78.6, 80.5, 83.2, 85.1)));
        GirlsHT0TO5Monthes.put(18.0, new ArrayList<Double>(Arrays.asList(74.0, 77.7, 78.7 ,80.7, 82.7, 85.5, 87.5)));
        GirlsHT0TO5Monthes.put(20.0, new ArrayList<Double>(Arrays.asList(75.7, 79.6, 80.7 ,82.7, 84.7, 87.7, 89.7)));
        GirlsHT0TO5Monthes.put(22.0, new ArrayList<Double>(Arrays.asList(77.3, 81.4, 82.5 ,84.6, 86.7, 89.7, 91.9)));
        GirlsHT0TO5Monthes.put(24.0, new ArrayList<Double>(Arrays.asList(78.9, 83.1, 84.2 ,86.4, 88.6, 91.7, 93.9)));
        GirlsHT0TO5Monthes.put(26.0, new ArrayList<Double>(Arrays.asList(79.7, 84.0, 85.2 ,87.4, 89.7, 92.9, 95.2)));
        GirlsHT0TO5Monthes.put(28.0, new ArrayList<Double>(Arrays.asList(81.1, 85.5, 86.8 ,89.1, 91.4, 94.7, 97.1)));
        GirlsHT0TO5Monthes.put(30.0, new ArrayList<Double>(Arrays.asList(82.5, 87.0, 88.3 ,90.7, 93.1, 96.5, 98.9)));
        GirlsHT0TO5Monthes.put(32.0, new ArrayList<Double>(Arrays.asList(83.8, 88.4, 89.7 ,92.2, 94.6, 98.2, 100.6)));
        GirlsHT0TO5Monthes.put(34.0, new ArrayList<Double>(Arrays.asList(85.0, 89.8, 91.1 ,93.6, 96.2, 99.8, 102.3)));
        GirlsHT0TO5Monthes.put(36.0, new ArrayList<Double>(Arrays.asList(86.2, 91.1, 92.5 ,95.1, 97.6, 101.3, 103.9)));
        GirlsHT0TO5Monthes.put(38.0, new ArrayList<Double>(Arrays.asList(87.4, 92.4, 93.8 ,96.4, 99.0, 102.8, 105.5)));
        GirlsHT0TO5Monthes.put(40.0, new ArrayList<Double>(Arrays.asList(88.5, 93.6, 95.1 ,97.7, 100.4, 104.3, 107.0)));
        GirlsHT0TO5Monthes.put(42.0, new ArrayList<Double>(Arrays.asList(89.6, 94.8, 96.3 ,99.0, 101.8, 105.7, 108.5)));
        GirlsHT0TO5Monthes.put(44.0, new ArrayList<Double>(Arrays.asList(90.7, 96.0, 97.5 ,100.3, 103.1, 107.1, 110.0)));
        GirlsHT0TO5Monthes.put(46.0, new ArrayList<Double>(Arrays.asList(91.7, 97.2, 98.7 ,101.5, 104.4, 108.5, 111.4)));
        GirlsHT0TO5Monthes.put(48.0, new ArrayList<Double>(Arrays.asList(92.7, 98.3, 99.8 ,102.7, 105.6, 109.8, 112.8)));
        GirlsHT0TO5Monthes.put(50.0, new ArrayList<Double>(Arrays.asList(93.7, 99.4, 100.9,103.9, 106.9, 111.1, 114.1)));
        GirlsHT0TO5Monthes.put(52.0, new ArrayList<Double>(Arrays.asList(94.7, 100.4,102.0,105.0, 108.1, 112.4, 115.4)));
        GirlsHT0TO5Monthes.put(54.0, new ArrayList<Double>(Arrays.asList(95.6, 101.5,103.1,106.2, 109.2, 113.6, 116.7)));
        GirlsHT0TO5Monthes.put(56.0, new ArrayList<Double>(Arrays.asList(96.6, 102.5,104.2,107.3, 110.4, 114.9, 118.0)));
        GirlsHT0TO5Monthes.put(58.0, new ArrayList<Double>(Arrays.asList(97.5, 103.5,105.2,108.4, 111.5, 116.1, 119.3)));
        // Last row at 60.0. The median position is 109.4, against 107.5 at 5.0 in
        // getGirlsHT5TO18Data.
        GirlsHT0TO5Monthes.put(60.0, new ArrayList<Double>(Arrays.asList(98.4, 104.5,106.2,109.4, 112.6, 117.2, 120.5)));
        
        // Read-only view. Iteration runs in ascending key order.
        return Collections.unmodifiableMap(GirlsHT0TO5Monthes);
    }

    /**
     * Read-only table of girls' weight reference values for ages 0 to 5, seven values per age key.
     */
    public static Map<Double, ArrayList<Double>> getGirlsWT0TO5Data() {
        // The diamond in new ArrayList<>(...) infers ArrayList<Double> from the map's value type,
        // so these rows have the same type as the explicitly typed rows elsewhere.
        Map<Double, ArrayList<Double>> data = new TreeMap<>();
        // Worked row: at 0.0, index 3 is 3.2, index 0 is 2.3 and index 6 is 4.4. The first entry
        // matches the boys' 2.3 at the same key.
        data.put(0.0, new ArrayList<>(Arrays.asList(2.3, 2.8, 2.9, 3.2, 3.6, 4.0, 4.4)));
        data.put(2.0, new ArrayList<>(Arrays.asList(3.8, 4.5, 4.7, 5.1, 5.6, 6.3, 6.9)));
        data.put(4.0, new ArrayList<>(Arrays.asList(4.8, 5.6, 5.9, 6.4, 7.0, 7.9, 8.6)));
        data.put(6.0, new ArrayList<>(Arrays.asList(5.5, 6.4, 6.7, 7.3, 7.9, 8.9, 9.7)));
        data.put(8.0, new ArrayList<>(Arrays.asList(6.0, 7.0, 7.3, 7.9, 8.6, 9.7, 10.6)));
        data.put(10.0, new ArrayList<>(Arrays.asList(6.4, 7.5, 7.8, 8.5, 9.2, 10.4, 11.3)));
        data.put(12.0, new ArrayList<>(Arrays.asList(6.8, 7.9, 8.2, 8.9, 9.7, 11.0, 12.0)));
        data.put(14.0, new ArrayList<>(Arrays.asList(7.1, 8.3, 8.6, 9.4, 10.2, 11.5, 12.6)));
        data.put(16.0, new ArrayList<>(Arrays.asList(7.4, 8.7, 9.0, 9.8, 10.7, 12.1, 13.2)));
        data.put(18.0, new ArrayList<>(Arrays.asList(7.8, 9.0, 9.4, 10.2, 11.1, 12.6, 13.8)));
        data.put(20.0, new ArrayList<>(Arrays.asList(8.1, 9.4, 9.8, 10.6, 11.6, 13.1, 14.4)));
        data.put(22.0, new ArrayList<>(Arrays.asList(8.4, 9.8, 10.2, 11.1, 12.0, 13.6, 14.9)));
        data.put(24.0, new ArrayList<>(Arrays.asList(8.7, 10.1, 10.6, 11.5, 12.5, 14.2, 15.5)));
        data.put(26.0, new ArrayList<>(Arrays.asList(9.0, 10.5, 10.9, 11.9, 12.9, 14.7, 16.1)));
        data.put(28.0, new ArrayList<>(Arrays.asList(9.3, 10.8, 11.3, 12.3, 13.4, 15.2, 16.7)));
        data.put(30.0, new ArrayList<>(Arrays.asList(9.6, 11.2, 11.7, 12.7, 13.8, 15.7, 17.3)));
        data.put(32.0, new ArrayList<>(Arrays.asList(9.9, 11.5, 12.0, 13.1, 14.3, 16.2, 17.8)));
        data.put(34.0, new ArrayList<>(Arrays.asList(10.1, 11.8, 12.4, 13.5, 14.7, 16.8, 18.4)));
        data.put(36.0, new ArrayList<>(Arrays.asList(10.4, 12.1, 12.7, 13.9, 15.1, 17.3, 19.0)));
        data.put(38.0, new ArrayList<>(Arrays.asList(10.6, 12.5, 13.0, 14.2, 15.6, 17.8, 19.6)));
        data.put(40.0, new ArrayList<>(Arrays.asList(10.9, 12.8, 13.4, 14.6, 16.0, 18.3, 20.2)));
        data.put(42.0, new ArrayList<>(Arrays.asList(11.1, 13.1, 13.7, 15.0, 16.4, 18.8, 20.8)));
        data.put(44.0, new ArrayList<>(Arrays.asList(11.4, 13.4, 14.0, 15.3, 16.8, 19.3, 21.4)));
        data.put(46.0, new ArrayList<>(Arrays.asList(11.6, 13.7, 14.3, 15.7, 17.3, 19.9, 22.0)));
        data.put(48.0, new ArrayList<>(Arrays.asList(11.8, 14.0, 14.7, 16.1, 17.7, 20.4, 22.6)));
        data.put(50.0, new ArrayList<>(Arrays.asList(12.1, 14.3, 15.0, 16.4, 18.1, 20.9, 23.2)));
        data.put(52.0, new ArrayList<>(Arrays.asList(12.3, 14.5, 15.3, 16.8, 18.5, 21.4, 23.9)));
        data.put(54.0, new ArrayList<>(Arrays.asList(12.5, 14.8, 15.6, 17.2, 18.9, 22.0, 24.5)));
        data.put(56.0, new ArrayList<>(Arrays.asList(12.7, 15.1, 15.9, 17.5, 19.3, 22.5, 25.1)));
        data.put(58.0, new ArrayList<>(Arrays.asList(12.9, 15.4, 16.2, 17.9, 19.8, 23.0, 25.7)));
        // Last row. The median position is 18.2, against 18.3 for boys at 60.0 in
        // getBoysWT0TO5Data.
        data.put(60.0, new ArrayList<>(Arrays.asList(13.2, 15.7, 16.5, 18.2, 20.2, 23.5, 26.3)));
        // Read-only view of this call's map.
        return Collections.unmodifiableMap(data);
    }

    /**
     * Read-only table of girls' BMI reference values for ages 0 to 5, seven values per age key.
     */
    public static Map<Double, ArrayList<Double>> getGirlsBMI0TO5Data() {
        // Girls' under-five BMI with 31 even keys. As in the boys' table, the values rise to a
        // peak in the early keys and then fall: the median position goes 13.3, 16.9, 15.3 at 0.0,
        // 6.0 and 60.0. Code using this table cannot assume that larger keys mean larger values.
        Map<Double, ArrayList<Double>> data = new TreeMap<>();
        // Worked row: at 0.0, index 3 is 13.3 and index 6 is 16.6. These are 0.1 and 0.3 below the
        // boys' 13.4 and 16.9 at the same key.
        data.put(0.0, new ArrayList<>(Arrays.asList(10.8, 12.1, 12.5, 13.3, 14.2, 15.5, 16.6)));
        data.put(2.0, new ArrayList<>(Arrays.asList(12.6, 14.3, 14.8, 15.8, 16.8, 18.4, 19.5)));
        data.put(4.0, new ArrayList<>(Arrays.asList(13.5, 15.2, 15.7, 16.7, 17.7, 19.4, 20.6)));
        data.put(6.0, new ArrayList<>(Arrays.asList(13.7, 15.4, 15.9, 16.9, 18.0, 19.6, 20.9)));
        data.put(8.0, new ArrayList<>(Arrays.asList(13.7, 15.4, 15.9, 16.8, 17.9, 19.6, 20.8)));
        data.put(10.0, new ArrayList<>(Arrays.asList(13.6, 15.2, 15.7, 16.6, 17.7, 19.3, 20.6)));
        data.put(12.0, new ArrayList<>(Arrays.asList(13.4, 15.0, 15.4, 16.4, 17.4, 19.0, 20.2)));
        data.put(14.0, new ArrayList<>(Arrays.asList(13.3, 14.7, 15.2, 16.1, 17.1, 18.7, 19.9)));
        data.put(16.0, new ArrayList<>(Arrays.asList(13.1, 14.6, 15.0, 15.9, 16.9, 18.4, 19.7)));
        data.put(18.0, new ArrayList<>(Arrays.asList(13.0, 14.4, 14.8, 15.7, 16.7, 18.2, 19.4)));
        data.put(20.0, new ArrayList<>(Arrays.asList(12.9, 14.3, 14.7, 15.6, 16.5, 18.1, 19.3)));
        data.put(22.0, new ArrayList<>(Arrays.asList(12.8, 14.2, 14.6, 15.5, 16.4, 17.9, 19.1)));
        data.put(24.0, new ArrayList<>(Arrays.asList(12.8, 14.1, 14.6, 15.4, 16.3, 17.8, 19.0)));
        data.put(26.0, new ArrayList<>(Arrays.asList(13.0, 14.4, 14.8, 15.6, 16.6, 18.1, 19.3)));
        data.put(28.0, new ArrayList<>(Arrays.asList(12.9, 14.3, 14.7, 15.6, 16.5, 18.0, 19.2)));
        data.put(30.0, new ArrayList<>(Arrays.asList(12.9, 14.3, 14.7, 15.6, 16.5, 17.9, 19.1)));
        data.put(32.0, new ArrayList<>(Arrays.asList(12.8, 14.2, 14.6, 15.5, 16.4, 17.9, 19.1)));
        data.put(34.0, new ArrayList<>(Arrays.asList(12.8, 14.2, 14.6, 15.4, 16.4, 17.9, 19.0)));
        data.put(36.0, new ArrayList<>(Arrays.asList(12.8, 14.1, 14.5, 15.4, 16.3, 17.8, 19.0)));
        data.put(38.0, new ArrayList<>(Arrays.asList(12.7, 14.1, 14.5, 15.4, 16.3, 17.8, 19.0)));
        data.put(40.0, new ArrayList<>(Arrays.asList(12.7, 14.0, 14.5, 15.3, 16.3, 17.8, 19.0)));
        data.put(42.0, new ArrayList<>(Arrays.asList(12.6, 14.0, 14.4, 15.3, 16.3, 17.8, 19.0)));
        data.put(44.0, new ArrayList<>(Arrays.asList(12.6, 14.0, 14.4, 15.3, 16.3, 17.8, 19.1)));
        data.put(46.0, new ArrayList<>(Arrays.asList(12.5, 13.9, 14.4, 15.3, 16.3, 17.8, 19.1)));
        data.put(48.0, new ArrayList<>(Arrays.asList(12.5, 13.9, 14.4, 15.3, 16.3, 17.9, 19.2)));
        data.put(50.0, new ArrayList<>(Arrays.asList(12.4, 13.9, 14.3, 15.3, 16.3, 17.9, 19.2)));
        data.put(52.0, new ArrayList<>(Arrays.asList(12.4, 13.9, 14.3, 15.3, 16.3, 17.9, 19.3)));
        data.put(54.0, new ArrayList<>(Arrays.asList(12.4, 13.9, 14.3, 15.3, 16.3, 18.0, 19.3)));
        data.put(56.0, new ArrayList<>(Arrays.asList(12.4, 13.8, 14.3, 15.3, 16.3, 18.0, 19.4)));
        data.put(58.0, new ArrayList<>(Arrays.asList(12.3, 13.8, 14.3, 15.3, 16.3, 18.0, 19.4)));
        // Last row at 60.0. Above this key get returns null, as with the other under-five tables.
        data.put(60.0, new ArrayList<>(Arrays.asList(12.3, 13.8, 14.3, 15.3, 16.3, 18.1, 19.5)));
        // Read-only view, newly built on each call.
        return Collections.unmodifiableMap(data);
    }

    // Boys' HC reference values for ages 0 to 5 years, keyed by age in months,
    // seven values per age.
    public static Map<Double, ArrayList<Double>> getBoysHC0TO5Data(){

        // m0 to m60 are boxed Double keys holding 0.0 to 60.0 in steps of 1, so this table, unlike
        // the under-five height, weight and BMI tables, has a row for every whole key, 61 in all.
        // The variable names mean nothing to the map, because the TreeMap orders entries by Double
        // value.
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

        // The map is created only after the 61 keys exist. Each put below pairs one of those keys
        // with a new seven-value row.
        Map<Double, ArrayList<Double>> boysHC0TO5DataMap = new TreeMap<Double, ArrayList<Double>>();

        // Worked row: m0 (0.0) has 34.5 at the median position and m1 (1.0) has 37.3. So get(1.0)
        // works here even though getBoysHT0TO5Data has no key 1.0.
        boysHC0TO5DataMap.put(m0, new ArrayList<Double>(Arrays.asList(31.5,33.1,33.6,34.5,35.3,36.6,37.4)));
        boysHC0TO5DataMap.put(m1, new ArrayList<Double>(Arrays.asList(34.6,36.1,36.5,37.3,38.1,39.2,40.0)));
        boysHC0TO5DataMap.put(m2, new ArrayList<Double>(Arrays.asList(36.4,37.9,38.3,39.1,39.9,41.1,41.9)));
        boysHC0TO5DataMap.put(m3, new ArrayList<Double>(Arrays.asList(37.8,39.3,39.7,40.5,41.3,42.5,43.3)));
        boysHC0TO5DataMap.put(m4, new ArrayList<Double>(Arrays.asList(38.9,40.4,40.8,41.6,42.4,43.6,44.4)));
        boysHC0TO5DataMap.put(m5, new ArrayList<Double>(Arrays.asList(39.7,41.3,41.7,42.6,43.4,44.5,45.4)));

        boysHC0TO5DataMap.put(m6, new ArrayList<Double>(Arrays.asList(40.5,42.1,42.5,43.3,44.2,45.3,46.2)));
        boysHC0TO5DataMap.put(m7, new ArrayList<Double>(Arrays.asList(41.1,42.7,43.1,44.0,44.8,46.0,46.8)));
        boysHC0TO5DataMap.put(m8, new ArrayList<Double>(Arrays.asList(41.6,43.2,43.7,44.5,45.4,46.6,47.4)));
        boysHC0TO5DataMap.put(m9, new ArrayList<Double>(Arrays.asList(42.1,43.7,44.2,45.0,45.8,47.1,47.9)));
        boysHC0TO5DataMap.put(m10, new ArrayList<Double>(Arrays.asList(42.5,44.1,44.6,45.4,46.3,47.5,48.4)));

        boysHC0TO5DataMap.put(m11, new ArrayList<Double>(Arrays.asList(42.8,44.4,44.9,45.8,46.6,47.9,48.7)));
        // At m12 (12.0) the median position is 46.1. The steps between keys shrink with age, from
        // 2.8 between 0.0 and 1.0 to 0.1 or less over the last months.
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
        // Last row, m60. Its index 6 value, 54.2, equals that of m59, so the top curve is flat
        // over the final step.
        boysHC0TO5DataMap.put(m60, new ArrayList<Double>(Arrays.asList(47.3,49.2,49.7,50.7,51.7,53.2,54.2)));

        // Read-only view. The Double keys created above are now held only by this map.
        return Collections.unmodifiableMap(boysHC0TO5DataMap);
    }

    // Girls' HC reference values for ages 0 to 5 years, keyed by age in months, seven values per
    // age: the WHO child growth standard's head circumference for age, at the percentiles of
    // PERC_HC_DATA_BELOW_5, every month from 0 to 60.
    public static Map<Double, ArrayList<Double>> getGirlsHC0TO5Data(){
        // Keys are written as literals from 0.0 to 60.0 in order. Insertion order does not matter
        // to the TreeMap, which would still iterate in ascending key order if the lines were
        // rearranged.
        Map<Double, ArrayList<Double>> girlsHC0TO5DataMap = new TreeMap<Double, ArrayList<Double>>();

        // Worked row: at 0.0 the median position is 33.9, which is 0.6 below the boys' 34.5 at the
        // same key.
        girlsHC0TO5DataMap.put(0.0, new ArrayList<Double>(Arrays.asList(31.1,32.7,33.1,33.9,34.7,35.8,36.6)));
        girlsHC0TO5DataMap.put(1.0, new ArrayList<Double>(Arrays.asList(33.8,35.3,35.8,36.5,37.3,38.5,39.3)));
        girlsHC0TO5DataMap.put(2.0, new ArrayList<Double>(Arrays.asList(35.4,37.0,37.4,38.3,39.1,40.2,41.1)));
        girlsHC0TO5DataMap.put(3.0, new ArrayList<Double>(Arrays.asList(36.6,38.2,38.7,39.5,40.4,41.6,42.4)));
        girlsHC0TO5DataMap.put(4.0, new ArrayList<Double>(Arrays.asList(37.6,39.3,39.7,40.6,41.4,42.7,43.5)));
        girlsHC0TO5DataMap.put(5.0, new ArrayList<Double>(Arrays.asList(38.5,40.1,40.6,41.5,42.3,43.6,44.5)));
        girlsHC0TO5DataMap.put(6.0, new ArrayList<Double>(Arrays.asList(39.2,40.8,41.3,42.2,43.1,44.3,45.2)));
        girlsHC0TO5DataMap.put(7.0, new ArrayList<Double>(Arrays.asList(39.8,41.5,41.9,42.8,43.7,45.0,45.9)));
        girlsHC0TO5DataMap.put(8.0, new ArrayList<Double>(Arrays.asList(40.3,42.0,42.5,43.4,44.3,45.6,46.5)));
        girlsHC0TO5DataMap.put(9.0, new ArrayList<Double>(Arrays.asList(40.7,42.4,42.9,43.8,44.7,46.0,46.9)));
        girlsHC0TO5DataMap.put(10.0, new ArrayList<Double>(Arrays.asList(41.1,42.8,43.3,44.2,45.1,46.4,47.4)));
        girlsHC0TO5DataMap.put(11.0, new ArrayList<Double>(Arrays.asList(41.4,43.2,43.7,44.6,45.5,46.8,47.7)));
        // At 12.0 the median position is 44.9, against the boys' 46.1.
        girlsHC0TO5DataMap.put(12.0, new ArrayList<Double>(Arrays.asList(41.7,43.5,44.0,44.9,45.8,47.1,48.1)));
        girlsHC0TO5DataMap.put(13.0, new ArrayList<Double>(Arrays.asList(42.0,43.8,44.3,45.2,46.1,47.4,48.3)));
        girlsHC0TO5DataMap.put(14.0, new ArrayList<Double>(Arrays.asList(42.2,44.0,44.5,45.4,46.3,47.7,48.6)));
        girlsHC0TO5DataMap.put(15.0, new ArrayList<Double>(Arrays.asList(42.5,44.2,44.7,45.7,46.6,47.9,48.8)));
        girlsHC0TO5DataMap.put(16.0, new ArrayList<Double>(Arrays.asList(42.7,44.4,44.9,45.9,46.8,48.1,49.1)));
        girlsHC0TO5DataMap.put(17.0, new ArrayList<Double>(Arrays.asList(42.9,44.6,45.1,46.1,47.0,48.3,49.3)));
        girlsHC0TO5DataMap.put(18.0, new ArrayList<Double>(Arrays.asList(43.0,44.8,45.3,46.2,47.2,48.5,49.5)));
        girlsHC0TO5DataMap.put(19.0, new ArrayList<Double>(Arrays.asList(43.2,45.0,45.5,46.4,47.3,48.7,49.6)));
        girlsHC0TO5DataMap.put(20.0, new ArrayList<Double>(Arrays.asList(43.4,45.1,45.6,46.6,47.5,48.9,49.8)));
        girlsHC0TO5DataMap.put(21.0, new ArrayList<Double>(Arrays.asList(43.5,45.3,45.8,46.7,47.7,49.0,50.0)));
        girlsHC0TO5DataMap.put(22.0, new ArrayList<Double>(Arrays.asList(43.7,45.4,46.0,46.9,47.8,49.2,50.1)));
        girlsHC0TO5DataMap.put(23.0, new ArrayList<Double>(Arrays.asList(43.8,45.6,46.1,47.0,48.0,49.3,50.3)));
        girlsHC0TO5DataMap.put(24.0, new ArrayList<Double>(Arrays.asList(43.9,45.7,46.2,47.2,48.1,49.5,50.4)));
        girlsHC0TO5DataMap.put(25.0, new ArrayList<Double>(Arrays.asList(44.1,45.9,46.4,47.3,48.3,49.6,50.6)));
        girlsHC0TO5DataMap.put(26.0, new ArrayList<Double>(Arrays.asList(44.2,46.0,46.5,47.5,48.4,49.8,50.7)));
        girlsHC0TO5DataMap.put(27.0, new ArrayList<Double>(Arrays.asList(44.3,46.1,46.6,47.6,48.5,49.9,50.8)));
        girlsHC0TO5DataMap.put(28.0, new ArrayList<Double>(Arrays.asList(44.4,46.3,46.8,47.7,48.7,50.0,51.0)));
        girlsHC0TO5DataMap.put(29.0, new ArrayList<Double>(Arrays.asList(44.6,46.4,46.9,47.8,48.8,50.1,51.1)));
        girlsHC0TO5DataMap.put(30.0, new ArrayList<Double>(Arrays.asList(44.7,46.5,47.0,47.9,48.9,50.2,51.2)));
        girlsHC0TO5DataMap.put(31.0, new ArrayList<Double>(Arrays.asList(44.8,46.6,47.1,48.0,49.0,50.4,51.3)));
        girlsHC0TO5DataMap.put(32.0, new ArrayList<Double>(Arrays.asList(44.9,46.7,47.2,48.1,49.1,50.5,51.4)));
        girlsHC0TO5DataMap.put(33.0, new ArrayList<Double>(Arrays.asList(45.0,46.8,47.3,48.2,49.2,50.6,51.5)));
        girlsHC0TO5DataMap.put(34.0, new ArrayList<Double>(Arrays.asList(45.1,46.9,47.4,48.3,49.3,50.7,51.6)));
        girlsHC0TO5DataMap.put(35.0, new ArrayList<Double>(Arrays.asList(45.1,47.0,47.5,48.4,49.4,50.7,51.7)));
        girlsHC0TO5DataMap.put(36.0, new ArrayList<Double>(Arrays.asList(45.2,47.0,47.6,48.5,49.5,50.8,51.8)));
        girlsHC0TO5DataMap.put(37.0, new ArrayList<Double>(Arrays.asList(45.3,47.1,47.6,48.6,49.5,50.9,51.9)));
        girlsHC0TO5DataMap.put(38.0, new ArrayList<Double>(Arrays.asList(45.4,47.2,47.7,48.7,49.6,51.0,52.0)));
        girlsHC0TO5DataMap.put(39.0, new ArrayList<Double>(Arrays.asList(45.5,47.3,47.8,48.7,49.7,51.1,52.0)));
        girlsHC0TO5DataMap.put(40.0, new ArrayList<Double>(Arrays.asList(45.5,47.4,47.9,48.8,49.8,51.2,52.1)));
        girlsHC0TO5DataMap.put(41.0, new ArrayList<Double>(Arrays.asList(45.6,47.4,47.9,48.9,49.8,51.2,52.2)));
        girlsHC0TO5DataMap.put(42.0, new ArrayList<Double>(Arrays.asList(45.7,47.5,48.0,49.0,49.9,51.3,52.3)));
        girlsHC0TO5DataMap.put(43.0, new ArrayList<Double>(Arrays.asList(45.7,47.6,48.1,49.0,50.0,51.4,52.3)));
        girlsHC0TO5DataMap.put(44.0, new ArrayList<Double>(Arrays.asList(45.8,47.6,48.1,49.1,50.1,51.4,52.4)));
        girlsHC0TO5DataMap.put(45.0, new ArrayList<Double>(Arrays.asList(45.9,47.7,48.2,49.2,50.1,51.5,52.5)));
        girlsHC0TO5DataMap.put(46.0, new ArrayList<Double>(Arrays.asList(45.9,47.7,48.3,49.2,50.2,51.6,52.5)));
        girlsHC0TO5DataMap.put(47.0, new ArrayList<Double>(Arrays.asList(46.0,47.8,48.3,49.3,50.2,51.6,52.6)));
        girlsHC0TO5DataMap.put(48.0, new ArrayList<Double>(Arrays.asList(46.0,47.9,48.4,49.3,50.3,51.7,52.6)));
        girlsHC0TO5DataMap.put(49.0, new ArrayList<Double>(Arrays.asList(46.1,47.9,48.4,49.4,50.3,51.7,52.7)));
        girlsHC0TO5DataMap.put(50.0, new ArrayList<Double>(Arrays.asList(46.1,48.0,48.5,49.4,50.4,51.8,52.7)));
        girlsHC0TO5DataMap.put(51.0, new ArrayList<Double>(Arrays.asList(46.2,48.0,48.5,49.5,50.5,51.8,52.8)));
        girlsHC0TO5DataMap.put(52.0, new ArrayList<Double>(Arrays.asList(46.2,48.1,48.6,49.5,50.5,51.9,52.9)));
        girlsHC0TO5DataMap.put(53.0, new ArrayList<Double>(Arrays.asList(46.3,48.1,48.6,49.6,50.6,51.9,52.9)));
        girlsHC0TO5DataMap.put(54.0, new ArrayList<Double>(Arrays.asList(46.3,48.2,48.7,49.6,50.6,52.0,52.9)));
        girlsHC0TO5DataMap.put(55.0, new ArrayList<Double>(Arrays.asList(46.4,48.2,48.7,49.7,50.7,52.0,53.0)));
        girlsHC0TO5DataMap.put(56.0, new ArrayList<Double>(Arrays.asList(46.4,48.3,48.8,49.7,50.7,52.1,53.1)));
        girlsHC0TO5DataMap.put(57.0, new ArrayList<Double>(Arrays.asList(46.5,48.3,48.8,49.8,50.7,52.1,53.1)));
        girlsHC0TO5DataMap.put(58.0, new ArrayList<Double>(Arrays.asList(46.5,48.4,48.9,49.8,50.8,52.2,53.1)));
        girlsHC0TO5DataMap.put(59.0, new ArrayList<Double>(Arrays.asList(46.6,48.4,48.9,49.9,50.8,52.2,53.2)));
        // Last row at 60.0. The median position is 49.9, against the boys' 50.7.
        girlsHC0TO5DataMap.put(60.0, new ArrayList<Double>(Arrays.asList(46.6,48.4,49.0,49.9,50.9,52.3,53.2)));

        // Read-only view. Edits to row lists obtained through get affect only this call's copy.
        return Collections.unmodifiableMap(girlsHC0TO5DataMap);
    }
}
