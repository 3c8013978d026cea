package billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;

import java.util.List;

/** This is used for returning a list of purchases. */
public interface PurchasesListener {
    /**
     * The purchase list comes back with the result of the same query.
     */
    void onPurchases(@NonNull d_2 billingResult,
                     @NonNull List<Purchase> list);
}
