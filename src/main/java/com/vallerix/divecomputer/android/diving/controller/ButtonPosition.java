/*
 * Declares an empty public class with no fields or methods.
 */
package com.vallerix.divecomputer.android.diving.controller;

public class ButtonPosition
{
}
