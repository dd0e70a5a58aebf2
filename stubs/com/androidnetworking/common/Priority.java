/*
 * Stand-in for the networking library that no registry serves: the request priority the app sets.
 */
package com.androidnetworking.common;

/**
 * The library's enum also has LOW, MEDIUM and IMMEDIATE.
 */
public enum Priority {
    HIGH
}
