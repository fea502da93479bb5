/*
 * Shows the distributor's product targets for the current accounting period, with totals for
 * target, sales, difference and percentage. When working online it first downloads accounting
 * periods and targets on a background thread, replacing the stored copies only when a download
 * returns data, and then fills the list; offline it fills straight from stored data. Every fill
 * runs on a worker thread that adds period sales to each target and sums the totals, then posts
 * the text and adapter updates to the UI thread. Toggling either checkbox starts a new fill with
 * its own progress dialog.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.adapters.DistributorTargetAdapter;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.AccountingPeriod;
import com.soltenix.ameendistribution.data.DistributorTarget;
import com.soltenix.ameendistribution.data.Product;
import com.soltenix.ameendistribution.service.DistributionServiceClient;

import java.util.ArrayList;

import org.json.JSONArray;

public class DistributorTargetActivity extends Activity
{
    ListView listView;
    CheckBox cbAddTargetSurplus, cbHideAchievedProducts;
    TextView tvTotalTarget, tvTotalSales, tvTotalPercent, tvTotalDiff;
    DistributorTargetAdapter adapter;
    /**
     * Replaced on each fill by the worker thread and read by the UI-thread update that the worker
     * posts afterwards.
     */
    ArrayList<DistributorTarget> targetsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.distributor_target_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        cbAddTargetSurplus = (CheckBox) findViewById(R.id.cbAddTargetSurplus);
        cbHideAchievedProducts = (CheckBox) findViewById(R.id.cbHideAchievedProducts);

        listView = (ListView) findViewById(R.id.listView);
        tvTotalTarget = (TextView) findViewById(R.id.tvTotalTarget);
        tvTotalSales = (TextView) findViewById(R.id.tvTotalSales);
        tvTotalDiff = (TextView) findViewById(R.id.tvTotalDiff);
        tvTotalPercent = (TextView) findViewById(R.id.tvTotalPercent);

        cbHideAchievedProducts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FillListView();
            }
        });

        cbAddTargetSurplus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FillListView();
            }
        });

        if (GlobalClass.WorkOnline)
        {
            final ProgressDialog progress = ProgressDialog.show(DistributorTargetActivity.this, getResources().getString(R.string.please_wait),
                    getString(R.string.loading_targets), true);
            new Thread(new Runnable() {
                public void run()
                {
                    // Stored periods are cleared and rewritten only when the download returned
                    // data, so a failed download keeps the previous ones.
                    JSONArray accountingPeriodsJson = DistributionServiceClient.GetAccountingPeriods();//Download accounting periods from server
                    if (accountingPeriodsJson != null)
                    {
                        AccountingPeriod.DeleteAll(DistributorTargetActivity.this);
                        AccountingPeriod.SaveInDatabase(DistributorTargetActivity.this, accountingPeriodsJson);
                    }
                    // Targets are requested for whichever period is current after that step; a
                    // null result keeps the stored targets, and the toast below reports the
                    // failure.
                    final JSONArray distributorTargetsJson = DistributionServiceClient.GetDistributorMatsTargets(AccountingPeriod.GetCurrentPriod(DistributorTargetActivity.this).Guid);
                    if (distributorTargetsJson != null)
                    {
                        DistributorTarget.DeleteAll(DistributorTargetActivity.this);
                        DistributorTarget.SaveInDatabase(DistributorTargetActivity.this, distributorTargetsJson);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            if (progress != null && progress.isShowing())
                                progress.dismiss();
                            if (distributorTargetsJson != null)
                                Toast.makeText(DistributorTargetActivity.this, R.string.getting_targets_success, Toast.LENGTH_SHORT).show();
                            else Toast.makeText(DistributorTargetActivity.this, R.string.getting_targets_fail, Toast.LENGTH_LONG).show();

                            // The list is filled from the database even after a failed download,
                            // using whatever was stored before.
                            FillListView();
                        }
                    });
                }
            }).start();

        }
        else
            FillListView();

    }

    private void FillListView()
    {
        final ProgressDialog progress = ProgressDialog.show(DistributorTargetActivity.this, getResources().getString(R.string.please_wait),
                getString(R.string.calculating), true);
        new Thread(new Runnable() {
            public void run()
            {
                // The hide-achieved flag is passed to the loader here and also checked again when
                // the UI thread picks the adapter.
                targetsList = DistributorTarget.GetDistributorTargetsList(DistributorTargetActivity.this,cbHideAchievedProducts.isChecked());
                double sales;
                for (DistributorTarget target : targetsList)
                {
                    AccountingPeriod ap = AccountingPeriod.GetCurrentPriod(DistributorTargetActivity.this);
                    // The product's sales quantity between the current period's start and end
                    // dates is added onto the AverageSales value loaded with the target.
                    sales = Product.GetTotalSalesQuantity(DistributorTargetActivity.this, target.MatGuid, true, ap.StartDate, ap.EndDate, "");
                    target.AverageSales+=sales;
                }
                adapter = new DistributorTargetAdapter(DistributorTargetActivity.this, targetsList);

                // Two products with targets 100 and 50 and sales 120 and 30 give a target total of
                // 150. Counting surplus, sales total 150, diff 0 and percent 100. Capping each
                // product at its target gives sales 130, diff -20 and percent 86.67.
                double total_target = 0, total_sales = 0, total_diff = 0, total_percent = 0;

                for (DistributorTarget target : targetsList) {
                    total_target += target.Target;
                    if (cbAddTargetSurplus.isChecked())//add surplus of sales to sum, like this (sold = target+20)
                        total_sales += target.AverageSales;
                    else {//just add perfect selling (sold = target)
                        if (target.AverageSales > target.Target)
                            total_sales += target.Target;
                        else
                            total_sales += target.AverageSales;
                    }
                }
                // With a zero target total, diff and percent stay 0 instead of dividing by zero.
                if (total_target > 0)
                {
                    total_diff = total_sales - total_target;
                    total_percent = ((100 * total_sales) / total_target);
                }
                // Copied into final locals so the UI-thread runnable can capture them.
                final double finalTotal_target = total_target;
                final double finalTotal_sales = total_sales;
                final double finalTotal_diff = total_diff;
                final double finalTotal_percent = total_percent;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        try {
                            // Totals are rounded to 2 places for display, and the percent sign is
                            // written before the number.
                            tvTotalTarget.setText(String.valueOf(GlobalClass.round(finalTotal_target, 2)));
                            tvTotalSales.setText(String.valueOf(GlobalClass.round(finalTotal_sales, 2)));
                            tvTotalDiff.setText(String.valueOf(GlobalClass.round(finalTotal_diff, 2)));
                            tvTotalPercent.setText("%" + String.valueOf(GlobalClass.round(finalTotal_percent, 2)));
                            // When the box is unchecked, the list is shown as loaded. When
                            // checked, only rows with AverageSales still below Target are kept.
                            if (!cbHideAchievedProducts.isChecked()) {
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            } else {
                                ArrayList<DistributorTarget> newTargetsList = new ArrayList<>();
                                for (DistributorTarget target : targetsList) {
                                    if (target.Target - target.AverageSales > 0)
                                        newTargetsList.add(target);
                                }
                                adapter = new DistributorTargetAdapter(DistributorTargetActivity.this, newTargetsList);
                                listView.setAdapter(adapter);
                            }
                            if (progress != null && progress.isShowing())
                                progress.dismiss();
                        } catch (Exception ex) {
                            GlobalClass.StaticCore.SendRepotEx(ex);
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }).start();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // A single action-bar item with id 0; selecting it runs onBackPressed, which leaves this
        // screen.
        MenuItem close = menu.add(0, 0, 0, getResources().getString(R.string._new));
        close.setIcon(R.drawable.ic_menu_cancel);
        close.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case 0:
                onBackPressed();
                break;

        }
        // Every item is reported as handled, including ids other than 0.
        return true;
    }

}
