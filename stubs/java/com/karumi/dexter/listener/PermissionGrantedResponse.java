/*
 * Stand-in for Dexter 2.x (com.karumi.dexter, not served by any registry): the answer for a
 * granted permission.
 */
package com.karumi.dexter.listener;

public final class PermissionGrantedResponse {

    private final String permissionName;

    public PermissionGrantedResponse(String permissionName) {
        this.permissionName = permissionName;
    }

    public String getPermissionName() {
        return permissionName;
    }
}
