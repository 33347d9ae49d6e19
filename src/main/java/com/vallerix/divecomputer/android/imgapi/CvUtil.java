/*
 * Declares filter, a native method taking a long and a double and returning a long.
 */
package com.vallerix.divecomputer.android.imgapi;

public class CvUtil {

    public static native long filter(long p_Mat, double pcase);
}
