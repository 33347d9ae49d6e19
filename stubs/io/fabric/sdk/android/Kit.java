// Stands in for io.fabric.sdk.android.Kit (Fabric, not served here): a part that Fabric.with starts.
package io.fabric.sdk.android;

/**
 * Declares none of Fabric's abstract kit methods.
 */
public abstract class Kit<Result> {
}
