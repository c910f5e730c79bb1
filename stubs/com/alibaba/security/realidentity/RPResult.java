// Stand-in for the Alibaba real-person verification SDK, which no registry serves: only the
// members this app calls.
package com.alibaba.security.realidentity;

/** How a verification ended. */
public enum RPResult {
    AUDIT_PASS,
    AUDIT_FAIL,
    AUDIT_NOT
}
