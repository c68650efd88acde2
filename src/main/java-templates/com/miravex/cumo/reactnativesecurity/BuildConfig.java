package com.miravex.cumo.reactnativesecurity;

/** Made by the build from the Maven property safetynet_api_key, as Gradle would. */
public final class BuildConfig {
    public static final String safetynet_api_key = "${safetynet_api_key}";
}
