package billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;

/** This is used for passing in a listener for an acknowledgement operation. */
public interface AcknowledgeListener {
    /**
     * Called once the acknowledgement finishes, with its result.
     */
    void onAcknowledge(@NonNull BillingResult billingResult);
}
