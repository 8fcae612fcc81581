package com.zentaza.doctalk.common.ped;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reference percentile tables for pediatric growth charts, each returned as an
 * unmodifiable map keyed by age.
 */
public class PediatricChartData {

    // Boys BMI Data ages 5 - 18
    public static Map<Double, ArrayList<Double>> getBoysBMI5TO18Data()
    {
        // A TreeMap keeps ages in ascending order, so iterating the returned map walks from 5.0 to
        // 18.0. Keys go in half-year steps, 27 of them. Calling get with any other age, such as
        // 5.25 or 19.0, returns null rather than a nearby row.
        Map<Double, ArrayList<Double>> boysBMI5TO18Data = new TreeMap<Double, ArrayList<Double>>();
        // Every row holds seven values in ascending order, one per percentile column, and the same
        // index means the same column at every age. Here the row for age 5.0 runs from 12.1 to
        // 17.5. Halves like 5.5 are exact in binary, so a computed age such as 11 / 2.0 matches
        // its key.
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
        boysBMI5TO18Data.put(18.0, new ArrayList<Double>(Arrays.asList(15.6, 16.2, 17.1, 18.9, 21.1, 23.2,26.6)));
        // Only the map is wrapped, so put or remove on it throws UnsupportedOperationException.
        // The row lists stay ordinary ArrayLists that a caller can change. Because every call
        // builds a new map, such a change reaches only that caller's copy.
        return Collections.unmodifiableMap(boysBMI5TO18Data);
    }

    // Girls HT Data ages 5 - 18
    public static Map<Double, ArrayList<Double>> getGirlsHT5TO18Data()
    {
        // Built the same way as the boys BMI table. Keys are sorted half-year ages from 5.0 to
        // 18.0, each with seven ascending values, and get returns null for any age off that grid.
        Map<Double, ArrayList<Double>> girlsHT5TO18Data = new TreeMap<Double, ArrayList<Double>>();
        // Values rise down each column as well as across each row. For example, the first column
        // goes from 97.2 at 5.0 to 146.6 at 18.0.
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
        girlsHT5TO18Data.put(18.0, new ArrayList<Double>(Arrays.asList(146.6, 150.2, 153.9, 157.8, 161.9, 166.1, 170.6)));
        // As with the BMI table, the map is unmodifiable but its lists are not, and each call
        // returns a newly built map.
        return Collections.unmodifiableMap(girlsHT5TO18Data);
    }
}
