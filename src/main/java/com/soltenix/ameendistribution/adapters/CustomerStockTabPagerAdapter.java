/*
 * Gives a view pager two tabs, products at position 0 and details at position 1, building a new
 * fragment whenever the pager asks for one.
 */
package com.soltenix.ameendistribution.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.soltenix.ameendistribution.activities.CustomerStockDetailsFragment;
import com.soltenix.ameendistribution.activities.CustomerStockProductsFragment;

/**
 * Two fixed tabs in this order: products and details.
 */
public class CustomerStockTabPagerAdapter extends FragmentStatePagerAdapter {

    public CustomerStockTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new CustomerStockProductsFragment();
            case 1:
                return new CustomerStockDetailsFragment();
            default:
                // getCount keeps the pager to positions 0 and 1.
                return null;
        }
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem, or the pager gets null.
        return 2;
    }
}
