/*
 * Declares an empty class with no fields or methods.
 */
package com.vallerix.divecomputer.android.untilogin;

public class ScreenConfig {
}
