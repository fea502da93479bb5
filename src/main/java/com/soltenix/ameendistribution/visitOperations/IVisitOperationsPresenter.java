package com.soltenix.ameendistribution.visitOperations;

import android.app.ProgressDialog;

/**
 * CheckValidedCustomer dismisses the dialog from GetWaitDialog when the answer arrives.
 */
public interface IVisitOperationsPresenter {
    ProgressDialog GetWaitDialog();
    void CheckValidedCustomer(String url, ProgressDialog waitDialog);
}
