package billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;

import java.util.List;

public interface ProductDetailsListener {
    /**
     * The product list is paired with the result that produced it.
     */
    void onProductDetails(@NonNull d_2 billingResult,
                    @NonNull List<e_2> productDetailsList);
}
