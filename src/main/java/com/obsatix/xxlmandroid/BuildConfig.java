package com.obsatix.xxlmandroid;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
