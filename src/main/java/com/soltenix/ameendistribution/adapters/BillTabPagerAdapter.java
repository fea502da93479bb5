/*
 * Supplies the fragments of a tabbed bill screen to a ViewPager, with the set of pages chosen by
 * the tab count given at construction. With five tabs the order is products, details, payment,
 * discounts and customer targets. With three, products and payment are left out and details comes
 * first. The details and payment fragments receive the bill type held here, so setSelectedBillType
 * must be called before the pager first asks for those pages. FragmentStatePagerAdapter calls
 * getItem only for a page whose fragment it does not already hold, so a bill type set later
 * reaches only fragments created after that.
 */
package com.soltenix.ameendistribution.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.soltenix.ameendistribution.bill.BillCustomerTargetsFragment;
import com.soltenix.ameendistribution.bill.BillDetailsFragment;
import com.soltenix.ameendistribution.bill.BillDiscountsFragment;
import com.soltenix.ameendistribution.bill.BillPaymentFragment;
import com.soltenix.ameendistribution.bill.BillProductsFragment;
import com.soltenix.ameendistribution.data.BillType;

public class BillTabPagerAdapter extends FragmentStatePagerAdapter {
    int numFragments;
    /**
     * This bill type is handed to the details and payment fragments as they are created; it stays
     * null until setSelectedBillType is called.
     */
    BillType selectedBillType;

    public BillTabPagerAdapter(FragmentManager fm, int numFragments) {
        super(fm);
        this.numFragments = numFragments;
    }

    public void setSelectedBillType(BillType selectedBillType) {
        this.selectedBillType = selectedBillType;
    }

    @Override
    public Fragment getItem(int position) {
        // Only counts of 5 and 3 have layouts. Any other count, or a position outside the chosen
        // range, falls through to the final return of null.
        if (numFragments == 5) {
            switch (position) {
                case 0:
                    return new BillProductsFragment();
                case 1: {
                    BillDetailsFragment detailsFragment = new BillDetailsFragment();
                    detailsFragment.setSelectedBillType(selectedBillType);
                    return detailsFragment;
                }
                case 2: {
                    BillPaymentFragment paymentFragment = new BillPaymentFragment();
                    paymentFragment.setSelectedBillType(selectedBillType);
                    return paymentFragment;
                }
                case 3:
                    return new BillDiscountsFragment();
                case 4:
                    return new BillCustomerTargetsFragment();
            }
        } else if (numFragments == 3) {
            switch (position) {
                case 0: {
                    BillDetailsFragment detailsFragment = new BillDetailsFragment();
                    detailsFragment.setSelectedBillType(selectedBillType);
                    return detailsFragment;
                }
                case 1:
                    return new BillDiscountsFragment();
                case 2:
                    return new BillCustomerTargetsFragment();
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        // The page count is the value given to the constructor, so it has to be one of the counts
        // getItem handles.
        return numFragments;
    }
}
