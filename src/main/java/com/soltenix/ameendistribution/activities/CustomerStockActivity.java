/*
 * Records a customer's stock for the current visit on two swipeable tabs, loading any items
 * already stored for that visit and letting the user save, delete or discard them from the options
 * menu. The action bar tabs and the ViewPager each have a listener that moves the other, so a
 * swipe or a tab tap shows the same page. Saving clears the visit's stored rows, writes the shared
 * item list to the local database and, when working online, uploads it to the web service and
 * marks the rows synced. The static savedInDatabase flag decides which menu and back-button paths
 * are offered. A shared countdown timer is created on create or resume and torn down on pause.
 */
package com.soltenix.ameendistribution.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.adapters.CustomerStockTabPagerAdapter;
import com.soltenix.ameendistribution.core.DeviceUuidFactory;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.TimeCountDown;
import com.soltenix.ameendistribution.data.CustomerStockItem;
import com.soltenix.ameendistribution.data.Product;
import com.soltenix.ameendistribution.service.DistributionServiceClient;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomerStockActivity extends FragmentActivity {

	ViewPager viewPager; 
	ActionBar actionBar;
	CustomerStockTabPagerAdapter customerStockTabPagerAdapter;
	/**
	 * Holds the result of the last web service call made by Save; it is only read after the local
	 * save succeeded while working online.
	 */
	boolean stockSynced = false;
	/**
	 * Static, so it is shared by every instance of this screen. onCreate sets it true when stored
	 * items were loaded, and Save sets it from each item's local save result.
	 */
	public static boolean savedInDatabase;
	/**
	 * String form of the device UUID, sent with every item uploaded by Save.
	 */
	private String deviceUuid;	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_stock_activity);

		GlobalClass.StaticCore.overrideActivityFonts(this, getWindow()
				.getDecorView().getRootView());
		DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(this);
		deviceUuid = deviceUuidFactory.getDeviceUuid().toString();
		// Keeps the keyboard hidden when this activity becomes active
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		customerStockTabPagerAdapter = new CustomerStockTabPagerAdapter(
				getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// Keeps the selected action bar tab in step when the user swipes between pages.
		viewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						actionBar = getActionBar();
						if (actionBar != null)
							actionBar.setSelectedNavigationItem(position);
					}
				});
		viewPager.setAdapter(customerStockTabPagerAdapter);
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
		}

		getWindow().setFlags(1024,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Does the reverse of the page listener above: tapping a tab moves the pager to the tab's
		// position.
		ActionBar.TabListener tabListener = new ActionBar.TabListener() {

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}

			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

				viewPager.setCurrentItem(tab.getPosition());

			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

			}
		};

		// Tab order must match the pager positions, products at 0 and details at 1, because the
		// save path jumps to position 1.
		actionBar.addTab(actionBar
				.newTab()
				.setText(getResources().getString(R.string.products))
				.setTabListener(tabListener));
		actionBar.addTab(actionBar
				.newTab()
				.setText(getResources().getString(R.string.details))
				.setTabListener(tabListener));
		
		// With two tabs the limit is 1, so both fragments stay alive and keep their state while
		// the user switches tabs.
		viewPager.setOffscreenPageLimit(actionBar.getTabCount()-1);
		
		// Fills the shared global list with the items already stored for this customer and visit.
		// The fragments and the save, delete and discard paths all read this list.
		GlobalClass.CurrentCustomerStockItemsList = CustomerStockItem.GetCustomerStockList(
				this, GlobalClass.CurrentCustomer.CustomerGuid,
				GlobalClass.CurrentVisit.Guid);
		if (GlobalClass.CurrentCustomerStockItemsList.size() > 0)
			savedInDatabase = true;
		((TextView) findViewById(R.id.tvCustomerName)).setText(GlobalClass.CurrentCustomer
				.getName());

		// A timer left running by another screen is cancelled and replaced, so the countdown
		// restarts from the start time and ticks every 1000 ms into this screen's timer view. The
		// alpha animation runs from 1.0 to 1.0 and so leaves the view fully opaque.
		if (TimeCountDown.useTimer) {
			if (GlobalClass.timer == null) {
				GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000,
						((TextView) this.findViewById(R.id.tvTimer)));
				TimeCountDown.mediaPlayer = MediaPlayer.create(this, R.raw.beep);
				TimeCountDown.anim = new AlphaAnimation((float) 1.0,
						(float) 1.0);
			} else {
				GlobalClass.timer.cancel();
				GlobalClass.timer = null;
				GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000,
						((TextView) this.findViewById(R.id.tvTimer)) );
				TimeCountDown.mediaPlayer = MediaPlayer.create(this, R.raw.beep);
				TimeCountDown.anim = new AlphaAnimation((float) 1.0,
						(float) 1.0);
			}
			GlobalClass.timer.start();
		}
	}

	@Override
	public void onPause() {
		// Releases the timer and media player while the screen is paused. Nulling them lets
		// onResume see that a fresh timer and player must be built instead of reusing a released
		// player.
		if (TimeCountDown.useTimer) {
			if (GlobalClass.timer != null) {
				GlobalClass.timer.cancel();
				GlobalClass.timer = null;
				if (TimeCountDown.mediaPlayer != null)
					TimeCountDown.mediaPlayer.release();
				TimeCountDown.mediaPlayer = null;
				TimeCountDown.anim = null;
			}
		}
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
			// Item ids 1, 2 and 5 are the ones matched in onOptionsItemSelected. The delete item
			// is only added when not working online.
			MenuItem mnu1 = menu.add(Menu.NONE, 1, 1,
					getResources().getString(R.string.save));
			mnu1.setIcon(R.drawable.ic_menu_save);
			mnu1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			if(!GlobalClass.WorkOnline)
			{
				MenuItem mnu2 = menu.add(Menu.NONE, 2, 2,
						getResources().getString(R.string.delete));
				mnu2.setIcon(R.drawable.ic_menu_delete);
				mnu2.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}

			MenuItem mnu5 = menu.add(Menu.NONE, 5, 5, getResources().getString(
					R.string.close));
			mnu5.setIcon(R.drawable.ic_menu_cancel);
			mnu5.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// The confirmation dialog only opens after SaveCheck passes. The pager first switches to
		// the details tab at position 1.
		case 1:
			if (SaveCheck()){
				viewPager.setCurrentItem(1);
				ShowSaveConfirmationDialog();
			}
			break;
		// Delete is only offered when there are items and they have already been stored locally.
		case 2:
			if ((GlobalClass.CurrentCustomerStockItemsList.size() > 0) && savedInDatabase)
				ShowDeleteConfirmationDialog();
			break;
		// Unsaved items get the discard prompt; otherwise closing behaves exactly like the back
		// button.
		case 5:
			if ((GlobalClass.CurrentCustomerStockItemsList.size() > 0) && !savedInDatabase)
				ShowDiscardConfirmationDialog();
			else
				onBackPressed();
		}

		return true;
	}

	private void ShowSaveConfirmationDialog() {

		android.app.AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.confirm));
		alert.setMessage(getResources().getString(R.string.save_confirmation));
		alert.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Save();
					}
				});
		alert.setNegativeButton(getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
		AlertDialog alertDialog = alert.create();
		// Asks for the soft keyboard to be shown while the dialog is open, overriding the hidden
		// state set in onCreate.
		alertDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		alertDialog.show();
	}

	private void ShowDeleteConfirmationDialog() {

		android.app.AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.confirm));
		alert.setMessage(getResources()
				.getString(R.string.delete_confirmation));
		alert.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DeleteCustomerStock();
					}
				});
		alert.setNegativeButton(getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});

		AlertDialog alertDialog = alert.create();
		alertDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		alertDialog.show();
	}

	/**
	 * Deletes the visit's local rows, then, when stored and working online, also asks the web
	 * service to delete them. The service result is ignored, and the toast reflects only the local
	 * delete. The screen finishes on either local outcome, but stays open if an exception is
	 * thrown.
	 */
	protected void DeleteCustomerStock() {
		if (!DeleteCheck())
			return;
		try {
			boolean deleted = CustomerStockItem.DeleteCustomerStock(this,
					GlobalClass.CurrentVisit.Guid);

			// if synced delete from online
			if (savedInDatabase && GlobalClass.WorkOnline)
				DistributionServiceClient
						.DeleteCustomerStock(GlobalClass.CurrentVisit.Guid);

			if (deleted)
				Toast.makeText(this,
						getResources().getString(R.string.stock_deleted),
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(
						this,
						getResources().getString(R.string.error_deleting_stock),
						Toast.LENGTH_SHORT).show();

			this.finish();
		} catch (Exception e) {
			GlobalClass.StaticCore.SendRepotEx(e);
			Toast.makeText(this,
					getResources().getString(R.string.error_deleting_stock),
					Toast.LENGTH_SHORT).show();
			GlobalClass.StaticCore.SendRepotEx(e);
		}
	}

	private boolean DeleteCheck() {

		if (!savedInDatabase)
			return false;

		return true;
	}

	/**
	 * Clearing the visit's stored rows first means a repeated save replaces the rows rather than
	 * adding to them. Items are then saved one at a time, stopping at the first failure. For
	 * example, with three items where the second fails, the loop breaks with savedInDatabase
	 * false, the third item is never written, and the method returns false.
	 */
	private boolean Save() {

		try {

			CustomerStockItem.DeleteCustomerStock(this,
					GlobalClass.CurrentVisit.Guid);

			for (CustomerStockItem item : GlobalClass.CurrentCustomerStockItemsList) {

				savedInDatabase = item.SaveInDatabase(this);
				if(!savedInDatabase)
					break;
			}
			

			// The remote copy is cleared and then each item is uploaded with the device UUID. The
			// upload stops at the first failed call, leaving stockSynced false.
			if (savedInDatabase && GlobalClass.WorkOnline) {

				// Sync with Web Service
				stockSynced = DistributionServiceClient
						.DeleteCustomerStock(GlobalClass.CurrentVisit.Guid);

				for (CustomerStockItem item : GlobalClass.CurrentCustomerStockItemsList) {
					stockSynced = DistributionServiceClient
							.SaveCustomerStockItem(item, deviceUuid);	
					if(!stockSynced)
						break;
				}
			}

			// The four outcomes are: saved offline; local failure; saved and synced, in which case
			// every item is flagged IsSync and updated; or saved but not synced, in which case the
			// rows stay unflagged and the user is told they will sync later.
			if (savedInDatabase && !GlobalClass.WorkOnline)
				Toast.makeText(this,
						getResources().getString(R.string.stock_saved),
						Toast.LENGTH_SHORT).show();
			else if (!savedInDatabase)
				Toast.makeText(this, "Error saving stock",
						Toast.LENGTH_SHORT).show();
			else if (stockSynced) {
				for (CustomerStockItem customerStockItem : GlobalClass.CurrentCustomerStockItemsList) {
					customerStockItem.IsSync = true;
					customerStockItem.Update(this);
				}
				Toast.makeText(this,
						getResources().getString(R.string.stock_saved),
						Toast.LENGTH_SHORT).show();
			
			} else {
				Toast.makeText(
						this,
						getResources()
								.getString(
										R.string.no_connection_data_will_be_synced_when_connection_available),
						Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			GlobalClass.StaticCore.SendRepotEx(e);
			Toast.makeText(this, "Error saving stock",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		// The dialog that calls this ignores the result; it is the local save outcome unless an
		// exception returned false earlier.
		return savedInDatabase;

	}


	/**
	 * Refuses an empty list. It also refuses a list already stored, so items loaded from the
	 * database, or saved earlier in this session, cannot be saved again from here.
	 */
	private boolean SaveCheck() {

		if (GlobalClass.CurrentCustomerStockItemsList.size() == 0) {
			Toast.makeText(this,
					getResources().getString(R.string.no_items),
					Toast.LENGTH_SHORT).show();
			return false;
		}else if ((GlobalClass.CurrentCustomerStockItemsList.size() > 0) && savedInDatabase) {
			Toast.makeText(this,
					getResources().getString(R.string.stock_saved_previously),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Confirms leaving with items that were never stored locally. Choosing yes finishes the screen
	 * without saving.
	 */
	private void ShowDiscardConfirmationDialog() {

		android.app.AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.confirm));
		alert.setMessage(getResources().getString(
				R.string.discard_changes_confirmation));
		alert.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						CustomerStockActivity.this.finish();
					}
				});
		alert.setNegativeButton(getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
		AlertDialog alertDialog = alert.create();
		alertDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		alertDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();


		// After a pause the timer is null and a new one is built here. On first launch onCreate
		// has already created and started it, and start is called again.
		if (TimeCountDown.useTimer) {
			if (GlobalClass.timer == null) {
				GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000,
						((TextView) this.findViewById(R.id.tvTimer)));
				TimeCountDown.mediaPlayer = MediaPlayer.create(this, R.raw.beep);
				TimeCountDown.anim = new AlphaAnimation((float) 1.0,
						(float) 1.0);
			}

			GlobalClass.timer.start();
		}
		
		try {
			((TextView) findViewById(R.id.tvCustomerName))
					.setText(GlobalClass.CurrentCustomer.getName());
			// Shows today's date as a four-digit year, two-digit month and two-digit day separated
			// by hyphens.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			((TextView) findViewById(R.id.tvDate)).setText(sdf.format(new Date()));
		} catch (Exception e) {
			GlobalClass.StaticCore.SendRepotEx(e);
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {

		// Back only prompts when there are items that have not been stored locally; otherwise the
		// screen closes directly.
		if ((GlobalClass.CurrentCustomerStockItemsList.size() > 0) && !savedInDatabase)
			ShowDiscardConfirmationDialog();
		else
			finish();
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            // Handles a scan returned under request code 0 by looking up the SCAN_RESULT text as a
            // product barcode. A null Guid on the returned product means no match, so the scanned
            // text is shown and nothing else happens.
            if (requestCode == 0) {
                    if (resultCode == RESULT_OK) {
                            String contents = intent.getStringExtra("SCAN_RESULT");
                            Product product = Product.GetByBarcode(this, contents); 
            				String p1Guid = product.Guid;
            				int barcodeNumber = 1;
            				if ( p1Guid == null) {
            					Toast.makeText(
            							this,
            							getResources().getString(
            									R.string.product_not_found) +"\n" + contents,
            							Toast.LENGTH_LONG).show();
            					return;
            				}
            				else{
            					// barcodeNumber stays 1 unless the text equals the second or third
            					// barcode. For example, a product whose Barcode3 equals the scan
            					// gives 3, and that number is passed on to the quantity dialog.
            					if(product.Barcode2!=null && contents.equals(product.Barcode2))
            						barcodeNumber=2;
            					else if(product.Barcode3!=null && contents.equals(product.Barcode3))
            						barcodeNumber=3;
            				}	
            				
            				CustomerStockProductsFragment.ShowQuantityDialog(product, barcodeNumber, this);
                    }
            }
    }
	
}
