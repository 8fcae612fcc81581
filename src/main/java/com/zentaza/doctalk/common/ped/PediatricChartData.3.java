package com.zentaza.doctalk.common.ped;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Contains pediatric growth chart data.
 * 
 * Each value list holds seven chart values, in ascending order.
 * 
 * The child's age is the key
 */
public class PediatricChartData {
	
	/**
	 * Contains girl weight for age chart values for ages 5-18
	 * Each value element holds all chart values for a given child age in years
	 * @return unmodifiable map, ordered by ascending age
	 */
	public static Map<Double, ArrayList<Double>> getGirlsWT5TO18Data() {
		// A TreeMap keeps the keys in ascending age order, which is what the javadoc promises.
		// Keys run from 5.0 to 18.0 in half-year steps, giving (18.0 - 5.0) / 0.5 + 1 = 27 rows.
		// Halves are exact in binary, so get(12.5) finds its row. Any age off a half-year step,
		// such as 12.25, or outside 5 to 18, gets null from get().
		final Map<Double, ArrayList<Double>> WT5TO18_DATA = new TreeMap<Double, ArrayList<Double>>();
		
		// Arrays.asList gives a fixed-size list, so it is copied into an ArrayList to match the
		// declared value type. Every row must keep exactly seven values in ascending order, as the
		// class comment states.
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
		WT5TO18_DATA.put(18.0, new ArrayList<Double>(Arrays.asList(37.6, 41.8, 46.6, 52.0, 58.2, 65.3, 73.5)));
		
		// A new map and new lists are built on every call, so results from separate calls share
		// nothing. The wrapper only blocks put and remove on the map itself.
		return Collections.unmodifiableMap(WT5TO18_DATA);
	}
	
	/**
	 * Holds all data for girls' BMI for age, ages 5-18
	 * Each value element holds all chart values for a given child age in years
	 * @return unmodifiable map, ordered by ascending age
	 */
	public static Map<Double, ArrayList<Double>> getGirlsBMI5TO18Data() {
		// This uses the same ascending TreeMap and the same 27 half-year keys from 5.0 to 18.0 as
		// the weight chart. A caller can therefore look up both charts with the same age.
		final Map<Double, ArrayList<Double>> BMI5TO18_AGE = new TreeMap<Double, ArrayList<Double>>();
		
		// Each row must hold seven ascending values. At age 5.0 they run from 11.9 to 18.0.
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
		BMI5TO18_AGE.put(18.0, new ArrayList<Double>(Arrays.asList(15.7, 16.3, 17.3, 18.9, 21.0, 23.2, 26.8)));
				
		// As with the weight chart, a fresh map is returned on every call and is read-only at the
		// map level.
		return Collections.unmodifiableMap(BMI5TO18_AGE);
	}

}
