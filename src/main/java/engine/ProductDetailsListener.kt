/*
 * Shorter name for the Play Billing product-details response listener.
 */
package engine

typealias ProductDetailsListener = com.android.billingclient.api.ProductDetailsResponseListener
