/*
 * Pages a ViewPager through five fragments in a fixed order. Positions 0 to 3 give the bills,
 * in-bills, payments and cheques fragments, and position 4 gives the journal summary. Because
 * getCount is fixed at five, the default branch returning null is reached only for a position
 * outside 0 to 4. A new fragment instance is built each time the pager asks for a page.
 */
package com.soltenix.ameendistribution.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.soltenix.ameendistribution.activities.DistributorBillsFragment;
import com.soltenix.ameendistribution.activities.DistributorChequesFragment;
import com.soltenix.ameendistribution.activities.DistributorInBillsFragment;
import com.soltenix.ameendistribution.activities.DistributorJournalSummaryFragment;
import com.soltenix.ameendistribution.activities.DistributorPaymentsFragment;

public class BillsAndPaymentsTabPagerAdapter extends FragmentStatePagerAdapter {

    public BillsAndPaymentsTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: {
                Fragment fr = new DistributorJournalSummaryFragment();
                fr = new DistributorBillsFragment();
                return fr;
            }
            case 1: {
                Fragment fr = new DistributorJournalSummaryFragment();
                fr = new DistributorInBillsFragment();
                return fr;
            }
            case 2: {
                Fragment fr = new DistributorJournalSummaryFragment();
                fr = new DistributorPaymentsFragment();
                return fr;
            }
            case 3: {
                Fragment fr = new DistributorJournalSummaryFragment();
                fr = new DistributorChequesFragment();
                return fr;
            }
            case 4: {
                return new DistributorJournalSummaryFragment();
            }
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // This count has to stay in step with getItem, whose cases cover positions 0 to 4.
        return 5;
    }
}
