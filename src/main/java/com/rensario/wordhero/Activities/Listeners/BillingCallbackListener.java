/*
 * Declares two callbacks, one reporting a successful billing outcome and one a failed one.
 */
package com.rensario.wordhero.Activities.Listeners;

public interface BillingCallbackListener {
    void billingSuccessful();
    void billingFailed();
}
