/*
 * Stand-in for Dexter 2.x (com.karumi.dexter, not served by any registry): the answer for a
 * denied permission.
 */
package com.karumi.dexter.listener;

public final class PermissionDeniedResponse {

    private final String permissionName;

    public PermissionDeniedResponse(String permissionName) {
        this.permissionName = permissionName;
    }

    public String getPermissionName() {
        return permissionName;
    }
}
