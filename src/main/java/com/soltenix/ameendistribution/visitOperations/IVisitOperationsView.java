package com.soltenix.ameendistribution.visitOperations;

/**
 * Receives the back office's answer on whether the current new customer is saved there.
 */
public interface IVisitOperationsView {
    void OnGetCustomerSaved(boolean isSaved);
}
