/*
 * Holds one process-wide mutable static, divingLevel, which stays zero until some caller assigns
 * it.
 */
package com.vallerix.divecomputer.android.diving;

public class DivingConstants{

    public static int divingLevel;

}
