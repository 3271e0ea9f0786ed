/** Stand-in for Fabric's Kit (Fabric is shut down and not served): the type of an add-on handed to Fabric.with. */
package io.fabric.sdk.android;

public abstract class Kit {
}
