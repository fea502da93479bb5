/*
 * Setup steps that an implementing activity provides.
 */
package com.soltenix.ameendistribution.AddProduct;

public interface DistActivity {
    void InitializeView();
    void SetViewAction();
    void SetValues();
    void GetDataFromIntent();
}
