package billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.d_2;

/** This is used for passing in a listener for an acknowledgement operation. */
public interface AcknowledgeListener {
    /**
     * Called once the acknowledgement finishes, with its result.
     */
    void onAcknowledge(@NonNull d_2 billingResult);
}
