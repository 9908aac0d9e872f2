package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing's billing flow request. The stand-in answers every flow
 * unpaid, whatever is asked for, so the products are taken and not kept.
 */
public final class BillingFlowParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }

    public static final class ProductDetailsParams {
        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            public Builder setProductDetails(ProductDetails productDetails) {
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams();
            }
        }
    }
}
