/*
 * An empty class with no fields or methods.
 */
package com.vallerix.divecomputer.android.main.imgfilter;

public class WatermarkImage {

}
