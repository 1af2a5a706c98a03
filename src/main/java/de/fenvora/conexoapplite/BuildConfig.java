package de.fenvora.conexoapplite;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "de.fenvora.conexoapplite.braneto";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "branetoProduction";
    public static final String FLAVOR_customer = "braneto";
    public static final String FLAVOR_type = "production";
    public static final int VERSION_CODE = 181;
    public static final String VERSION_NAME = "1.2.1";
    public static final long BuildTimeStamp = 1613659232731L;
    public static final String GitHash = "02295dfc";
    public static final String UncommittedChanges = "0";
    public static final String UntrackedFiles = "0";
}
