/*
 * Checks the log of a zzxz session after a zzxz$1 built on it is executed for one namespace. It
 * covers both the run that registers and the run that does not.
 */
package com.google.android.gms.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

public class CastCallbackTest {
    @Test
    public void registersTheCallbackThenRunsTheFollowingCalls() {
        zzxz session = new zzxz("urn:x-cast:game");
        zzxz$1 request = new zzxz$1(session, null);
        request.execute();
        assertEquals(Arrays.asList("callbacks urn:x-cast:game", "zztP", "zztO", "request 1100"), session.log);
        assertSame(request, session.zzaph.callbacks.get("urn:x-cast:game").request);
    }

    @Test
    public void failedRegistrationReportsStatusEightAndStops() {
        zzxz session = new zzxz("urn:x-cast:game");
        // With this flag cleared, status 8 is the only entry, so none of the following calls run.
        session.zzarz.connected = false;
        new zzxz$1(session, null).execute();
        assertEquals(Arrays.asList("status 8"), session.log);
    }
}
