/*
 * Shows the current customer's product targets for the current accounting period, together with
 * totals for target, distributor stock, customer stock, sales, difference and achievement
 * percentage. FillListView runs once on create and again whenever either check box changes. It
 * shows a progress dialog, loads and sums the targets on a worker thread, then posts the totals
 * and a new adapter to the UI thread, which also dismisses the dialog. onResume writes the
 * customer's name and today's date, and the single menu item goes back.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.adapters.CustomerTargetAdapter;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.AccountingPeriod;
import com.soltenix.ameendistribution.data.CustomerTarget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CustomerTargetActivity extends Activity {
	ListView listView;
	/**
	 * Each load replaces this whole list on the worker thread, and a new adapter is built around
	 * the new list.
	 */
	ArrayList<CustomerTarget> targetsList=new ArrayList<CustomerTarget>();;
	CustomerTargetAdapter adapter;
	
	TextView tvTotalTarget;
	TextView tvTotalDistStock;
	TextView tvTotalCustStock;
	TextView tvTotalSales;
	TextView tvTotalDiff;
	TextView tvTotalPercent;
	CheckBox cbHideAchievedProducts;
	CheckBox cbAddTargetSurplus;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_target_activity);
		this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		cbAddTargetSurplus=(CheckBox) findViewById(R.id.cbAddTargetSurplus);
		cbHideAchievedProducts=(CheckBox) findViewById(R.id.cbHideAchievedProducts);
		listView=(ListView)findViewById(R.id.listView);
		tvTotalTarget=(TextView)findViewById(R.id.tvTotalTarget);
		tvTotalDistStock=(TextView)findViewById(R.id.tvTotalDistStock);
		tvTotalCustStock=(TextView)findViewById(R.id.tvTotalCustStock);
		tvTotalSales=(TextView)findViewById(R.id.tvTotalSales);
		tvTotalDiff=(TextView)findViewById(R.id.tvTotalDiff);
		tvTotalPercent=(TextView)findViewById(R.id.tvTotalPercent);
		
		// Toggling either box reloads the list and recalculates every total from the query, rather
		// than re-filtering the rows already shown.
		cbHideAchievedProducts.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				FillListView();
				
			}
		});
		cbAddTargetSurplus.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				FillListView();
				
			}
		});
		FillListView();
		
		
	}
	
	/**
	 * Each call shows its own dialog and starts its own thread, and only that thread's paths
	 * dismiss that dialog.
	 */
	private void FillListView(){
		final ProgressDialog progress = ProgressDialog.show(this, getResources().getString(R.string.please_wait),
				getString(R.string.calculating), true);
		String storeGuid = null;
		// The verification store is used when CanUseGPRS is true; otherwise the distributor's own
		// StoreGuid is used.
		if (GlobalClass.Distributor_2.CanUseGPRS) {
			storeGuid = GlobalClass.Distributor_2.VerificationStore;
		} else {
			storeGuid = GlobalClass.Distributor_2.StoreGuid;
		}
		// A final copy is needed so the anonymous Runnable can capture the chosen store.
		final String finalStoreGuid=storeGuid;
		Thread tr=new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
				AccountingPeriod acPeriod=AccountingPeriod.GetCurrentPriod(CustomerTargetActivity.this);
				
				// The hide-achieved flag is read from the check box here and passed into the
				// query.
				targetsList= CustomerTarget.GetCustomerTargetsList(CustomerTargetActivity.this, 
						acPeriod.Guid,finalStoreGuid , GlobalClass.CurrentCustomer.CustomerGuid,cbHideAchievedProducts.isChecked());
				double totalTarget=0;
				double totalDistStock=0;
				double totalCustStock=0;
				double totalSales=0;
				for(CustomerTarget ct:targetsList){
					totalDistStock+=ct.DistStock;
					totalCustStock+=ct.CustStock;
					totalTarget+=ct.CustTarget;
					// Example: with target 10 and average sales 15, the total grows by 15 when the
					// surplus box is checked and by 10 when it is not.
					if(cbAddTargetSurplus.isChecked()){
						totalSales+=ct.AverageSales;
					}else{
						// without surplus, sales above a product's target count only up to the target
						if(ct.AverageSales>ct.CustTarget){
							totalSales+=ct.CustTarget;
						}else{
							totalSales+=ct.AverageSales;
						}
					}
				}
				 adapter=new CustomerTargetAdapter(CustomerTargetActivity.this, targetsList);
				
				final double finalTotalTargets=totalTarget;
				final double finalTotalDistStock=totalDistStock;
				final double finalTotalCustStock=totalCustStock;
				final double finalTotalSales=totalSales;
				double operDiff=0;
				double operPercent=0;
				// When the total target is 0 or below, the percentage and difference stay 0, which
				// avoids a division by zero. Example: sales 80 against target 100 give 80 percent
				// and a difference of -20.
				if(totalTarget>0){
					operPercent=(totalSales*100)/totalTarget;
					operDiff=totalSales-totalTarget;
				}
				final double finalTotalDiff=operDiff;
				final double finalTotalPercent=operPercent;
				
				// Views may only be touched on the UI thread, so every result is handed over
				// through runOnUiThread.
				CustomerTargetActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							tvTotalTarget.setText(String.valueOf(GlobalClass.round(finalTotalTargets, 2)));
							tvTotalDistStock.setText(String.valueOf(GlobalClass.round(finalTotalDistStock, 2)));
							tvTotalCustStock.setText(String.valueOf(GlobalClass.round(finalTotalCustStock, 2)));
							tvTotalSales.setText(String.valueOf(GlobalClass.round(finalTotalSales, 2)));
							tvTotalDiff.setText(String.valueOf(GlobalClass.round(finalTotalDiff, 2)));
							// The percent sign is placed before the number, so 80 percent shows as
							// "%80.0".
							tvTotalPercent.setText("%"+String.valueOf(GlobalClass.round(finalTotalPercent, 2)));
							// The list comes filtered from the query when achieved products are hidden.
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							
							// Each path, success here and both failure handlers, dismisses the
							// dialog so it does not stay open.
							if (progress != null && progress.isShowing())
								progress.dismiss();
					       
						} catch (Exception e) {
							GlobalClass.StaticCore.SendRepotEx(e);
							e.printStackTrace();
							if (progress != null && progress.isShowing())
								progress.dismiss();
						}
						
					}
				});
				} catch (final Exception e) {
					e.printStackTrace();
					CustomerTargetActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							GlobalClass.StaticCore.SendRepotEx(e);
							if (progress != null && progress.isShowing())
								progress.dismiss();
						}
					});
				}
			}
		});
		tr.start();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Adds one item with id 0, labelled with the _new string and a cancel icon;
		// onOptionsItemSelected handles it.
		MenuItem cancel = menu.add(0, 0, 0, getResources().getString(R.string._new));
		cancel.setIcon(R.drawable.ic_menu_cancel);
		cancel.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case 0:
        	// Item 0 leaves the screen the same way the back key does.
        	onBackPressed();
            break;
         
        }
        // Returns true for every id, including ones not handled above.
        return true;
    }
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Reread on every resume, so the header follows whatever GlobalClass.CurrentCustomer
			// holds at that moment.
			TextView tvCustomerName=(TextView)findViewById(R.id.tvCustomerName);
			tvCustomerName.setText(GlobalClass.CurrentCustomer.getName());
			TextView tvDate=(TextView)findViewById(R.id.tvDate);
			SimpleDateFormat format1=new SimpleDateFormat("yyyy-MM-dd");
			String date=format1.format(new Date());
			tvDate.setText(date);
		} catch (Exception e) {
			GlobalClass.StaticCore.SendRepotEx(e);
			e.printStackTrace();
		}
	}
}
