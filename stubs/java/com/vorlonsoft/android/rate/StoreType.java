/*
 * Stand-in for the rate library's store list (see AppRate).
 */
package com.vorlonsoft.android.rate;

public enum StoreType {
    GOOGLEPLAY
}
