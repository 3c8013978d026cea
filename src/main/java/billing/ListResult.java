/*
 * Holds a billing result paired with a raw list that may be null, both set once in the constructor
 * and read back through two getters.
 */
package billing;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public final class ListResult {

    public ListResult(BillingResult result, @Nullable List list) {
        this.list = list;
        this.result = result;
    }

    public final BillingResult getResult() {
        return result;
    }

    @Nullable
    public final List getList() {
        return list;
    }

    @Nullable
    private final List list;

    private final BillingResult result;
}
