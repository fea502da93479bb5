/*
 * Shows the current accounting period's per-customer targets for the distributor and totals for
 * target, distributor stock, sales, difference and percentage. onCreate binds the views and calls
 * FillListView once; each checkbox toggle calls it again. FillListView loads the list and sums the
 * totals on a background thread, then writes the labels and list adapter from runOnUiThread while
 * a progress dialog is shown. Both checkboxes are read on the worker thread: one is passed to the
 * data query, and the other decides whether sales above target count toward the sales total.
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

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.adapters.DistributorByCustomersTargetsAdapter;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.AccountingPeriod;
import com.soltenix.ameendistribution.data.CustomerTarget;
import com.soltenix.ameendistribution.data.DistributorTarget;

import java.util.ArrayList;

public class DistributorByCustomersTargetActivity extends Activity {
    CheckBox cbAddTargetSurplus,cbHideAchievedProducts;
    ListView listView;
    DistributorByCustomersTargetsAdapter adapter;
    /**
     * Replaced on each fill by the worker thread and then read by the UI runnable, so it always
     * holds the result of the most recent completed load.
     */
    ArrayList<CustomerTarget> targetsList=new ArrayList<>();

    TextView tvTotalTarget,tvTotalDistStock,tvTotalSales,tvTotalDiff,tvTotalPercent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.distributor_by_customers_targets_activity);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        cbAddTargetSurplus=(CheckBox)findViewById(R.id.cbAddTargetSurplus);
        cbHideAchievedProducts=(CheckBox)findViewById(R.id.cbHideAchievedProducts);
        listView=(ListView)findViewById(R.id.listView);
        tvTotalTarget=(TextView)findViewById(R.id.tvTotalTarget);
        tvTotalDistStock=(TextView)findViewById(R.id.tvTotalDistStock);
        tvTotalSales=(TextView)findViewById(R.id.tvTotalSales);
        tvTotalDiff=(TextView)findViewById(R.id.tvTotalDiff);
        tvTotalPercent=(TextView)findViewById(R.id.tvTotalPercent);

        // Each toggle starts a new full recalculation, with its own progress dialog and thread.
        cbHideAchievedProducts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                FillListView();
            }
        });
        cbAddTargetSurplus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                FillListView();
            }
        });
        FillListView();

    }

    /**
     * Loading and summing run off the UI thread; only the view updates run in the runOnUiThread
     * block.
     */
    private void FillListView() {
        // Indeterminate dialog shown on the UI thread before the worker starts; the UI runnable
        // dismisses it once the labels and adapter are set.
        ProgressDialog progress=ProgressDialog.show(DistributorByCustomersTargetActivity.this,getResources().getString(R.string.please_wait),getString(R.string.calculating),true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                double TotalTarget=0.0,TotalDistStock=0.0,TotalSales=0.0;
                double totalDiff,totalPercent ;
                // The store guid used for the query is VerificationStore when the distributor can
                // use GPRS, otherwise StoreGuid.
                String distGuid=GlobalClass.Distributor_2.CanUseGPRS?GlobalClass.Distributor_2.VerificationStore : GlobalClass.Distributor_2.StoreGuid;

                AccountingPeriod currentPeriod=AccountingPeriod.GetCurrentPriod(DistributorByCustomersTargetActivity.this);
                // The hide-achieved checkbox state is passed as a flag to the query itself.
                targetsList=DistributorTarget.GetDistributorByCustomersTargetsList(DistributorByCustomersTargetActivity.this,currentPeriod.Guid,distGuid,cbHideAchievedProducts.isChecked());
                for (CustomerTarget customerTarget:targetsList) {
                    TotalDistStock +=customerTarget.DistStock;
                    TotalTarget +=customerTarget.CustTarget;

                    // With surplus allowed, the full average sales count; otherwise each
                    // customer's sales are capped at their target, e.g. target 100 and average
                    // sales 130 add 130 when checked but only 100 when unchecked.
                    if(cbAddTargetSurplus.isChecked()){
                        TotalSales+=customerTarget.AverageSales;
                    }else{
                        if(customerTarget.AverageSales>customerTarget.CustTarget)
                            TotalSales+=customerTarget.CustTarget;
                        else
                        TotalSales+=customerTarget.AverageSales;

                    }
                }
                adapter = new DistributorByCustomersTargetsAdapter(DistributorByCustomersTargetActivity.this, targetsList);
                // Guards the division; e.g. sales 150 and target 200 give a difference of -50 and
                // 75 percent, and a zero total target shows 0 for both.
                if(TotalTarget>0) {
                     totalDiff=(TotalSales-TotalTarget);
                     totalPercent=(TotalSales*100)/TotalTarget ;
                }else{
                    totalDiff=0;
                    totalPercent=0;
                }
                    // Copies into final locals so the anonymous UI Runnable can capture them.
                    final double finalTotalTarget = TotalTarget;
                final double finalTotalDistStock = TotalDistStock;
                final double finalTotalSales = TotalSales;
                final double finalTotalDiff = totalDiff;
                final double finalTotalPercent = totalPercent;
                runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Each total is rounded to two places; the percentage label is
                                // prefixed with "%".
                                tvTotalTarget.setText(String.valueOf(GlobalClass.round(finalTotalTarget,2)));
                                tvTotalDistStock.setText(String.valueOf(GlobalClass.round(finalTotalDistStock,2)));
                                tvTotalSales.setText(String.valueOf(GlobalClass.round(finalTotalSales,2)));
                                tvTotalDiff.setText(String.valueOf(GlobalClass.round(finalTotalDiff,2)));
                                tvTotalPercent.setText("%"+String.valueOf(GlobalClass.round(finalTotalPercent,2)));
                                // When checked, the adapter built on the worker thread is
                                // attached; otherwise a new adapter over targetsList is built and
                                // attached.
                                if(cbHideAchievedProducts.isChecked()){
                                    listView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }else {
                                    ArrayList<CustomerTarget> hidenList=new ArrayList<>();
                                    for (CustomerTarget target:targetsList) {
                                        if((target.CustTarget-target.AverageSales)>0) {
                                        }else hidenList.add(target);
                                    }
                                    adapter=new  DistributorByCustomersTargetsAdapter(DistributorByCustomersTargetActivity.this, targetsList);
                                    listView.setAdapter(adapter);
                                }
                                if (progress != null && progress.isShowing()) {
                                    progress.dismiss();
                                }
                            } catch (Exception ex) {
                                // Any failure while updating the views is reported through
                                // SendRepotEx and printed.
                                GlobalClass.StaticCore.SendRepotEx(ex);
                                ex.printStackTrace();
                            }
                        }
                    });

            }
        }).start();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The single item uses id 0, which onOptionsItemSelected matches to go back.
        MenuItem newMenu = menu.add(Menu.NONE, 0, 0, getResources().getString(R.string._new));
        newMenu.setIcon(R.drawable.ic_menu_cancel);
        newMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only id 0 triggers onBackPressed; every selection returns true as handled.
        if (itemId == 0) {
            onBackPressed();

        }

        return true;
    }

}
