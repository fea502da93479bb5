package com.soltenix.ameendistribution.visitOperations;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.VolleyError;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.service.IResult;
import com.soltenix.ameendistribution.service.VolleyService;

import org.json.JSONObject;

/**
 * Asks the back office whether a new customer is saved there and tells the view. A failed request
 * or a reply without a true GetCheckCustomerSavedResult counts as not saved.
 */
public class VisitOperationsPresenter implements IVisitOperationsPresenter {
    IVisitOperationsView view;
    public VisitOperationsPresenter(VisitOperationsActivity view){
        this.view=view;
    }

    @Override
    public ProgressDialog GetWaitDialog() {
        // The cast relies on the view being a Context, which the constructor ensures by taking a
        // VisitOperationsActivity.
        ProgressDialog progressDialog=new ProgressDialog((Context) view);
        progressDialog.setMessage(((Context) view).getString(R.string.please_wait));
        progressDialog.show();
        return progressDialog;
    }

    @Override
    public void CheckValidedCustomer(String url, final ProgressDialog waitDialog) {
        IResult resultCallback = new IResult() {
            @Override
            public void notifySuccess(JSONObject response) {
                dismiss(waitDialog);
                view.OnGetCustomerSaved(response.optBoolean("GetCheckCustomerSavedResult"));
            }

            @Override
            public void notifyError(VolleyError error) {
                dismiss(waitDialog);
                view.OnGetCustomerSaved(false);
            }
        };
        new VolleyService((Context) view, resultCallback).getDataVolley(url);
    }

    private void dismiss(ProgressDialog waitDialog) {
        try {
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
        }
    }
}
