package com.gallatia.support.util;

import android.content.res.Resources;
import android.util.TypedValue;

import java.util.AbstractCollection;

public class Converter {

	public static String[] toPrimitiveStringArray(AbstractCollection<String> list) {
		// The array is sized from list.size() before iterating, so the collection must not change
		// during the copy.
		String[] ret = new String[list.size()];
		int index = 0;
		for (String value : list) {
			if (value == null) {
				// Null elements become "". The numeric variants use 0 and 0f instead.
				value = "";
			}
			ret[index++] = value;
		}
		return ret;
	}

	public static float[] toPrimitiveFloatArray(AbstractCollection<Float> list) {
		// We place boxed float objects in a AbstractCollection<Float>. 
		// You cannot call "(float[])" cast on an "Object[]" (list.toArray()).
		// Better explicitly build it as a float[]
		float[] ret = new float[list.size()];
		int index = 0;
		for (Float value : list) {
			if (value == null) {
				value = 0f;
			}
			ret[index++] = value;
		}
		return ret;
	}

	public static int[] toPrimitiveIntArray(AbstractCollection<Integer> list) {
		int[] ret = new int[list.size()];
		int index = 0;
		for (Integer value : list) {
			if (value == null) {
				value = 0;
			}
			ret[index++] = value;
		}
		return ret;
	}

	/**
	 * This method converts dp unit to equivalent pixels, depending on device density. 
	 * @param dp The dp to convert in px.
	 * @return float The converted value in px.
	 */
	public static float dpToPx(int dp){
		// The system display metrics are used. For example, at density 2.0, 16 dp becomes 32 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
	}

	/**
	 * This method converts dp unit to equivalent pixels, depending on device density. 
	 * @param dp The dp to convert in px.
	 * @return float The converted value in px.
	 */
	public static float dpToPx(float dp){
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
	}

	public static float spToPx(float sp) {
		// The user's font scale is also applied. For example, with scaledDensity 3.0, 14 sp
		// becomes 42 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
	}

}
