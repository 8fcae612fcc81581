package com.zentaza.doctalk.common.ped;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Static lookup tables: each method builds a fresh map from a numeric key to a row of seven
 * values.
 */
public class PediatricChartData {

    /**
     * Keys run from 0.0 to 60.0 in steps of 2.0, giving 31 rows, and each row rises strictly from
     * left to right. For example, 24.0 maps to 80.7 up to 94.9.
     */
    public static Map<Double, ArrayList<Double>> getBoysHT0TO5Data() {
        // A TreeMap keeps the keys in ascending order, so iteration and the floorKey/ceilingKey
        // navigation methods see them sorted. Only exact keys are stored, so get(3.0) returns
        // null; odd values need a neighbouring key.
        Map<Double, ArrayList<Double>> data = new TreeMap<>();
        ArrayList<Double> row;
        // Keys are boxed Doubles. A TreeMap lookup with an Integer such as get(24) throws
        // ClassCastException instead of matching 24.0.
        Double key;
        key = 0.0;
        // Every row must hold exactly seven values in ascending order, the same layout as every
        // other row in both tables, so callers can index columns the same way across keys.
        row = new ArrayList<Double>(Arrays.asList(45.5, 47.9, 48.6, 49.9, 51.2, 53.0, 54.3));
        data.put(key,row);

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
        row= new ArrayList<Double>(Arrays.asList(99.2,105.2,106.8,110.0,113.1,117.6,120.7));
        data.put(key,row);

        // The wrapper blocks put and remove on the map, but each row stays a plain ArrayList that
        // a caller can still change. Each call builds new rows, so such a change does not carry
        // over to later calls.
        return Collections.unmodifiableMap(data);
    }

    /**
     * Same key grid and row shape as getBoysHT0TO5Data: keys 0.0 to 60.0 in steps of 2.0, and
     * seven rising values per row. For example, 0.0 maps to 2.3 up to 4.6.
     */
    public static Map<Double, ArrayList<Double>> getBoysWT0TO5Data() {
        Map<Double, ArrayList<Double>> data = new TreeMap<>();
        ArrayList<Double> row;
        Double key;
        key=0.0;

        // Key 0.0 is the smallest key. A lookup below it has no floor entry in this map.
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

        // Key 60.0 is the largest key in both tables. A lookup above it has no ceiling entry.
        key=60.0;
        row= new ArrayList<Double>(Arrays.asList(13.5,16.0,16.7,18.3,20.1,23.0,25.3));
        data.put(key,row);

        return Collections.unmodifiableMap(data);
    }
}
