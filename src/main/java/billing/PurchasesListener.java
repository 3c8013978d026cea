package billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingResult;

import java.util.List;

/** This is used for returning a list of purchases. */
public interface PurchasesListener {
    /**
     * The purchase list comes back with the result of the same query.
     */
    void onPurchases(@NonNull BillingResult billingResult,
                     @NonNull List<Purchase> list);
}
