package billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.d_2;

/** This is used for returning a callback for a given request. */
public interface BillingCallback {
    /**
     * Carries the result of a finished request; onError is the other outcome.
     */
    void onResult(@NonNull d_2 billingResult);
    void onError();
}
