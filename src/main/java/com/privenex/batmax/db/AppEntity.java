/*
 * Holds the package name of one app on the exception list, fixed once constructed.
 */
package com.privenex.batmax.db;

public class AppEntity {

    private final String mPackage;

    public AppEntity(String packageName) {
        mPackage = packageName;
    }

    public String getPackage() {
        return mPackage;
    }
}
