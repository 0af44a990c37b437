/*
 * Stand-in for Dexter 2.x (com.karumi.dexter, not served by any registry): the permission a
 * rationale is asked for.
 */
package com.karumi.dexter.listener;

public final class PermissionRequest {

    private final String name;

    public PermissionRequest(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
