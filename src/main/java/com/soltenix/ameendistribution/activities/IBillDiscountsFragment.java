/*
 * An interface with one method, EditDiscount, that takes a discount row's index and its
 * DiscountItemsAdapter.View_Holder.
 */
package com.soltenix.ameendistribution.activities;

import com.soltenix.ameendistribution.adapters.DiscountItemsAdapter;

public interface IBillDiscountsFragment {
    void EditDiscount(int index, DiscountItemsAdapter.View_Holder v);
}
