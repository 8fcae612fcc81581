package com.zentaza.doctalk.common.ped;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the pediatric reference tables; every getter builds a new map on each call, so nothing is
 * shared between callers.
 */
public class PediatricChartData {

    /**
     * Read-only table of girls' weight reference values for ages 0 to 5, seven values per age key.
     */
    public static Map<Double, ArrayList<Double>> getGirlsWT0TO5Data() {
        // A TreeMap keeps the age keys ascending, so iteration, firstKey/lastKey and
        // floorKey/ceilingKey follow age order whatever the insertion order.
        Map<Double, ArrayList<Double>> data = new TreeMap<>();
        // Keys run from 0.0 to 60.0 in steps of 2.0, giving 31 rows. A lookup needs a Double on
        // that grid: get(3.0) returns null, while floorKey(3.0) gives 2.0.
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
        data.put(60.0, new ArrayList<>(Arrays.asList(13.2, 15.7, 16.5, 18.2, 20.2, 23.5, 26.3)));
        // Only the map is read-only: put and remove throw. The lists inside stay modifiable
        // ArrayLists, but since they are rebuilt on each call, a change reaches only the caller's
        // own copy.
        return Collections.unmodifiableMap(data);
    }

    /**
     * Read-only table of girls' BMI reference values for ages 0 to 5, seven values per age key.
     */
    public static Map<Double, ArrayList<Double>> getGirlsBMI0TO5Data() {
        // Uses the same 31 keys and the same ascending order as the weight table, so both can be
        // walked side by side by age.
        Map<Double, ArrayList<Double>> data = new TreeMap<>();
        // Here the seven values also rise within each row, but not down the columns: the first
        // column peaks at 13.7 around 6.0 to 8.0 and then falls to 12.3.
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
        data.put(60.0, new ArrayList<>(Arrays.asList(12.3, 13.8, 14.3, 15.3, 16.3, 18.1, 19.5)));
        // As with the weight table, the returned map rejects changes, while its inner lists remain
        // the caller's own fresh copies.
        return Collections.unmodifiableMap(data);
    }
}
