/*
 * Stand-in for Dexter 2.x (com.karumi.dexter, not served by any registry): the token handed to
 * onPermissionRationaleShouldBeShown.
 */
package com.karumi.dexter;

public interface PermissionToken {

    void continuePermissionRequest();
}
