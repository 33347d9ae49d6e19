/*
 * Declares a Thread subclass that adds no fields or methods of its own.
 */
package com.vallerix.divecomputer.android.untilogin;

public class SameCreateThread extends Thread {
}
