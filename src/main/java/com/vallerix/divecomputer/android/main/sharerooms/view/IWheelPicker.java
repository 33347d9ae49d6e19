/*
 * Declares an empty interface with no methods, so implementing it adds no behavior.
 */
package com.vallerix.divecomputer.android.main.sharerooms.view;

public interface IWheelPicker {
}
