/*
 * Wraps one purchase token. Callers get a Builder from newBuilder() and set the token; build()
 * then creates an empty instance and fills it through the static setToken, since the token field
 * is not final.
 */
package billing;

import androidx.annotation.NonNull;

/**
 * These parameters can be created with {@link PurchaseTokenParams#newBuilder()}.
 */
public final class PurchaseTokenParams {
    private String token;

    PurchaseTokenParams() {}

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    static void setToken(PurchaseTokenParams params, String token) {
        params.token = token;
    }

    @NonNull
    public String getToken() {
        return token;
    }

    public static final class Builder {
        private String purchaseToken;

        Builder() {}

        @NonNull
        public PurchaseTokenParams build() {
            String purchaseToken = this.purchaseToken;
            // A token that was never set, or was set to null, makes build() throw
            // IllegalArgumentException, so no built params return null from getToken().
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            PurchaseTokenParams params = new PurchaseTokenParams();
            PurchaseTokenParams.setToken(params, purchaseToken);
            return params;
        }

        @NonNull
        public Builder setPurchaseToken(@NonNull String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }
    }
}
