/**
 * Automatically generated file. DO NOT MODIFY
 */
package com.solmevik.daqiantvpro;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
