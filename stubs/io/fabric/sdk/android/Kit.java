// Stand-in for Fabric's Kit (io.fabric.sdk.android): a part that Fabric.with starts.
package io.fabric.sdk.android;

/**
 * No members, unlike the library's abstract Kit.
 */
public abstract class Kit {
}
