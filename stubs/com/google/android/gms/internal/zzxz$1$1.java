/*
 * Stand-in for the message callback that zzxz$1 registers with the Cast session: it keeps the
 * request that registered it.
 */
package com.google.android.gms.internal;

class zzxz$1$1 {
    final zzxz$1 request;

    zzxz$1$1(zzxz$1 request) {
        this.request = request;
    }
}
