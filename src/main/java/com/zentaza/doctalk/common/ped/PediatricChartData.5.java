package com.zentaza.doctalk.common.ped;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/*
 * Static methods that build read-only lookup tables of reference values for boys' BMI
 * and girls' height, from birth to 5 years. The tables are keyed by age in months.
 */
public class PediatricChartData {

    // Age in months 0...60, seven reference values per age
    public static Map<Double, ArrayList<Double>> getBoysBMI0TO5Data()
    {
        // The TreeMap keeps the ages in ascending order, and that order survives the read-only
        // wrapper. Ages step by 2 months, so there are 31 entries. A get() for an odd or
        // fractional month such as 3.0 returns null. So does a get() with an Integer key such as
        // 24, because an Integer never equals a Double.
        Map<Double, ArrayList<Double>> BoysBMI0TO5Monthes = new TreeMap<Double, ArrayList<Double>>();
        // Arrays.asList gives a fixed-size list that is not an ArrayList. Copying it produces the
        // ArrayList type the map declares. Within each row the seven values rise from index 0 to
        // index 6.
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
        BoysBMI0TO5Monthes.put(60.0, new ArrayList<Double>(Arrays.asList(12.6, 13.9, 14.3, 15.2, 16.1, 17.7, 18.9)));
        
        // The wrapper makes put and remove throw UnsupportedOperationException, but the ArrayLists
        // inside stay writable. Every call builds fresh lists, so a caller's edit only changes its
        // own copy. The wrapper is a plain Map, so floorKey and ceilingKey are not reachable for
        // finding the nearest age.
        return Collections.unmodifiableMap(BoysBMI0TO5Monthes);
        
        
    }
    
    /**
     * Girls' height table, keyed by age in months from 0 to 60 in steps of 2. Each age holds seven
     * values in ascending order. For example, get(24.0).get(3) gives 86.4.
     */
    public static Map<Double,ArrayList<Double>> getGirlsHT0TO5Data()
    {
        // This must stay a sorted map so that iteration runs from birth to 60 months, in the same
        // order as the boys' table.
        Map<Double, ArrayList<Double>> GirlsHT0TO5Monthes = new TreeMap<Double, ArrayList<Double>>();
        // The same rules apply as in the boys' table: keys must be written as doubles, and every
        // row must keep exactly seven values. Otherwise an index read such as get(6) on a shorter
        // row throws IndexOutOfBoundsException.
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
        GirlsHT0TO5Monthes.put(20.0, new ArrayList<Double>(Arrays.asList(75.7, 79.6, 80.7 ,82.7, 84.7, 87.7, 88.7)));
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
        GirlsHT0TO5Monthes.put(60.0, new ArrayList<Double>(Arrays.asList(98.4, 104.5,106.2,109.4, 112.6, 117.2, 120.5)));
        
        // Only the map is read-only here; each row list can still be changed by the caller that
        // received it.
        return Collections.unmodifiableMap(GirlsHT0TO5Monthes);
    }
      
    
} // PediatricChartData
