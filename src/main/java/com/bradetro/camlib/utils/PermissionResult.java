/*
 * Callback with three no-argument methods, one for each outcome of a permission request.
 */
package com.bradetro.camlib.utils;

public interface PermissionResult {

    void permissionGranted();

    void permissionDenied();

    void permissionForeverDenied();
}
