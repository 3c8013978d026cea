/*
 * Immutable holder for a single product type, created only through builder(): the builder collects
 * the type, build() rejects a missing one, and the constructor copies it out through the static
 * productTypeOf accessor.
 */
package billing;

import androidx.annotation.NonNull;

/**
 * These parameters can be created with {@link ProductParams#builder()}.
 */
public final class ProductParams {
    @NonNull
    public final String getProductType() {
        return productType;
    }

    public static class Builder {
        Builder() {}
        static String productTypeOf(Builder builder) {
            return builder.productType;
        }
        @NonNull
        public ProductParams build() {
            // setProductType has no runtime null check, so passing null or never calling it ends
            // here with an IllegalArgumentException.
            if (this.productType == null) {
                throw new IllegalArgumentException("Product type must be set");
            }
            return new ProductParams(this);
        }

        @NonNull
        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }
        private String productType;
    }

    @NonNull
    public static Builder builder() {
        return new ProductParams.Builder();
    }

    ProductParams(Builder builder) {
        productType = Builder.productTypeOf(builder);
    }

    private final String productType;
}
