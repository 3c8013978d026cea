package billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;

/** This is used for returning a callback for a given request. */
public interface BillingCallback {
    /**
     * Carries the result of a finished request; onError is the other outcome.
     */
    void onResult(@NonNull BillingResult billingResult);
    void onError();
}
