package com.brivovia.payment.sdk.permission;

/**
 * Outcome of a permission request: 0 granted, -1 denied, -2 forbidden, other codes not found.
 */
public enum PermissionStatus {
    /**
     * Ordinals are not the codes: DENIED is ordinal 1, but its code is -1.
     */
    GRANTED, DENIED, FORBIDDEN, NOT_FOUND
}
