/*
 * Callback that receives a billing result together with the list of product details it refers to.
 */
package billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface ProductDetailsListener {
    void onProductDetails(@NonNull BillingResult billingResult,
                    @NonNull List<ProductDetails> productDetailsList);
}
