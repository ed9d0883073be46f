package com.pelnenix.util;

/**
 * The back-end environment a build talks to, named by the {@code cc_environment} string resource.
 */
public enum Environment {
    PRODUCTION,
    STAGING,
    QA,
    HOTFIX,
    DEVELOPMENT;

    /**
     * @return the environment of that name (case ignored), or {@link #DEVELOPMENT} for any other name
     */
    public static Environment fromString(String name) {
        for (Environment environment : values()) {
            if (environment.name().equalsIgnoreCase(name)) {
                return environment;
            }
        }
        return DEVELOPMENT;
    }
}
