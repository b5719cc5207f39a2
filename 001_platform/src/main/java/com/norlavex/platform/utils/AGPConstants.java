/*
 * Holds the SDK version string, which AGPDebugUtil puts in its log tag.
 */
package com.norlavex.platform.utils;

/**
 * SDK Constants
 */
public class AGPConstants
{
    public static final String SDK_VERSION = "4.1.7";
}
