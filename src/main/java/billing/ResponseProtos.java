/*
 * Each method gets an object from a static x() call on a message class, passes plain values to it,
 * and casts the result of its g() call to the returned type.
 */
package billing;

import com.android.billingclient.api.d_2;
import com.google.android.gms.internal.play_billing.c4;
import com.google.android.gms.internal.play_billing.d4;
import com.google.android.gms.internal.play_billing.g4;
import com.google.android.gms.internal.play_billing.h4;
import com.google.android.gms.internal.play_billing.j4;
import com.google.android.gms.internal.play_billing.l4;

/**
 * Helper methods for the protocol buffer messages.
 */
public final class ResponseProtos {

    /**
     * Two values read from result plus apiVersion go into the nested object first; that object is
     * then passed to the outer one together with clientVersionCode.
     */
    public static d4 createResponse(int apiVersion, int clientVersionCode, d_2 result) {
        c4 vcpBuilder = d4.x();
        j4 cdBuilder = l4.x();
        cdBuilder.l(result.b());
        cdBuilder.k(result.a());
        cdBuilder.m(apiVersion);
        vcpBuilder.k(cdBuilder);
        vcpBuilder.l(clientVersionCode);
        return (d4) vcpBuilder.g();
    }

    public static h4 createStatus(int code) {
        g4 clientStatusBuilder = h4.x();
        clientStatusBuilder.k(code);
        return (h4) clientStatusBuilder.g();
    }
}
