package com.zentaza.doctalk.common.ped;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reference data for pediatric growth charts: line colours, percentile lists and
 * the boys' height and weight tables for ages 5 to 18.
 */
public class PediatricChartData {

    /**
     * Seven shades ordered light to dark, one for each entry of a seven-item percentile list, so
     * colour i draws percentile i. Color.parseColor runs when the class loads, so a malformed
     * string here makes the class fail to load.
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
     * The percentile rank at each position of the rows from getBoysHT5TO18Data; position 3 is the
     * 50th. It must stay seven ascending values to line up with colorList and the table rows.
     */
    public static ArrayList<Integer> PERC_HT_DATA_ABOVE_5 = new ArrayList<>(Arrays.asList(3, 10, 25, 50, 75, 90, 97));
    /**
     * The same ranks, indexing the rows of getBoysWT5TO18Data.
     */
    public static ArrayList<Integer> PERC_WT_DATA_ABOVE_5 = new ArrayList<>(Arrays.asList(3, 10, 25, 50, 75, 90, 97));

    /**
     * From age 5 the BMI ranks differ between boys and girls, so the two lists cannot be swapped.
     */
    public static ArrayList<Integer> PERC_BMI_DATA_ABOVE_5_BOYS = new ArrayList<>(Arrays.asList(3, 5, 10, 25, 50, 71, 90));
    public static ArrayList<Integer> PERC_BMI_DATA_ABOVE_5_GIRLS = new ArrayList<>(Arrays.asList(3, 5, 10, 25, 50, 75, 95));

    /**
     * Under age 5 all four measures share one rank set, running from 1 to 99 rather than from 3 to
     * 97.
     */
    public static ArrayList<Integer> PERC_HT_DATA_BELOW_5 = new ArrayList<>(Arrays.asList(1, 15, 25, 50, 75, 95, 99));
    public static ArrayList<Integer> PERC_WT_DATA_BELOW_5 = new ArrayList<>(Arrays.asList(1, 15, 25, 50, 75, 95, 99));
    public static ArrayList<Integer> PERC_BMI_DATA_BELOW_5 = new ArrayList<>(Arrays.asList(1, 15, 25, 50, 75, 95, 99));
    public static ArrayList<Integer> PERC_HC_DATA_BELOW_5 = new ArrayList<>(Arrays.asList(1, 15, 25, 50, 75, 95, 99));

    /**
     * Builds a new map on every call. Keys are ages in half-year steps from 5.0 to 18.0, which
     * gives 27 rows. Because the keys are Doubles, get() only matches exact grid ages, and
     * get(5.25) returns null.
     */
    public static Map<Double, ArrayList<Double>> getBoysHT5TO18Data(){
        // A TreeMap iterates from youngest to oldest, which is the order a chart line is drawn in.
        // Each row rises left to right; at age 10.0 it runs from 123.6 at the 3rd percentile to
        // 151.4 at the 97th, with 137.2 at the median.
        Map<Double, ArrayList<Double>> boysHT5TO18Data = new TreeMap<Double, ArrayList<Double>>();

        // Age in years -> one height per percentile in PERC_HT_DATA_ABOVE_5
        boysHT5TO18Data.put(5.0, new ArrayList<Double>(Arrays.asList(99.0,102.3,105.6,108.9,112.4,115.9,119.4)));
        boysHT5TO18Data.put(5.5, new ArrayList<Double>(Arrays.asList(101.6,105.0,108.4,111.9,115.4,119.0,122.7)));
        boysHT5TO18Data.put(6.0, new ArrayList<Double>(Arrays.asList(104.2,107.7,111.2,114.8,118.5,122.2,126.0)));
        boysHT5TO18Data.put(6.5, new ArrayList<Double>(Arrays.asList(106.8,110.4,114.0,117.8,121.6,125.4,129.3)));
        boysHT5TO18Data.put(7.0, new ArrayList<Double>(Arrays.asList(109.3,113.0,116.8,120.7,124.6,128.6,132.6)));
        boysHT5TO18Data.put(7.5, new ArrayList<Double>(Arrays.asList(111.8,115.7,119.6,123.5,127.6,131.7,135.9)));
        boysHT5TO18Data.put(8.0, new ArrayList<Double>(Arrays.asList(114.3,118.2,122.3,126.4,130.5,134.8,139.1)));
        boysHT5TO18Data.put(8.5, new ArrayList<Double>(Arrays.asList(116.7,120.8,124.9,129.1,133.4,137.8,142.2)));
        boysHT5TO18Data.put(9.0, new ArrayList<Double>(Arrays.asList(119.0,123.2,127.5,131.8,136.3,140.7,145.3)));
        boysHT5TO18Data.put(9.5, new ArrayList<Double>(Arrays.asList(121.3,125.6,130.0,134.5,139.1,143.7,148.3)));
        boysHT5TO18Data.put(10.0, new ArrayList<Double>(Arrays.asList(123.6,128.1,132.6,137.2,141.9,146.6,151.4)));
        boysHT5TO18Data.put(10.5, new ArrayList<Double>(Arrays.asList(125.9,130.5,135.2,139.9,144.7,149.5,154.4)));
        boysHT5TO18Data.put(11.0, new ArrayList<Double>(Arrays.asList(128.2,133.0,137.8,142.7,147.6,152.5,157.5)));
        boysHT5TO18Data.put(11.5, new ArrayList<Double>(Arrays.asList(130.7,135.6,140.6,145.5,150.5,155.6,160.6)));
        boysHT5TO18Data.put(12.0, new ArrayList<Double>(Arrays.asList(133.2,138.3,143.3,148.4,153.5,158.6,163.7)));
        boysHT5TO18Data.put(12.5, new ArrayList<Double>(Arrays.asList(135.7,141.0,146.2,151.4,156.5,161.7,166.8)));
        boysHT5TO18Data.put(13.0, new ArrayList<Double>(Arrays.asList(138.3,143.7,149.0,154.3,159.5,164.7,169.9)));
        boysHT5TO18Data.put(13.5, new ArrayList<Double>(Arrays.asList(140.9,146.4,151.8,157.2,162.4,167.6,172.7)));
        boysHT5TO18Data.put(14.0, new ArrayList<Double>(Arrays.asList(143.4,149.0,154.5,159.9,165.1,170.3,175.4)));
        boysHT5TO18Data.put(14.5, new ArrayList<Double>(Arrays.asList(145.8,151.5,157.0,162.3,167.6,172.7,177.7)));
        boysHT5TO18Data.put(15.0, new ArrayList<Double>(Arrays.asList(148.0,153.7,159.2,164.5,169.7,174.8,179.7)));
        boysHT5TO18Data.put(15.5, new ArrayList<Double>(Arrays.asList(150.0,155.7,161.2,166.5,171.6,176.5,181.4)));
        boysHT5TO18Data.put(16.0, new ArrayList<Double>(Arrays.asList(151.8,157.4,162.9,168.1,173.1,178.0,182.7)));
        boysHT5TO18Data.put(16.5, new ArrayList<Double>(Arrays.asList(153.4,159.1,164.5,169.6,174.5,179.3,183.8)));
        boysHT5TO18Data.put(17.0, new ArrayList<Double>(Arrays.asList(155.0,160.6,165.9,171.0,175.8,180.4,184.8)));
        boysHT5TO18Data.put(17.5, new ArrayList<Double>(Arrays.asList(156.6,162.1,167.3,172.3,177.0,181.5,185.8)));
        boysHT5TO18Data.put(18.0, new ArrayList<Double>(Arrays.asList(158.1,163.6,168.7,173.6,178.2,182.5,186.7)));

        // Callers cannot put or remove rows, but the row lists are the same ArrayLists and can
        // still be changed.
        return Collections.unmodifiableMap(boysHT5TO18Data);
    }

    /**
     * Uses the same age grid and row layout as the height table, so one age key reads both tables;
     * at age 10.0 the 50th percentile is 31.1.
     */
    public static Map<Double, ArrayList<Double>> getBoysWT5TO18Data() {
        // Ages iterate in ascending order, and each row rises with percentile rank.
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
        boysWT5TO18Data.put(18.0, new ArrayList<Double>(Arrays.asList(41.8,47.7,54.3,61.6,69.7,78.6,88.4)));

        return Collections.unmodifiableMap(boysWT5TO18Data);
    }
}
