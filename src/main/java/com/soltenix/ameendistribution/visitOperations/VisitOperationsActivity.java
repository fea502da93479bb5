/*
 * Shows the menu of actions for the customer visit now in progress: bills, entries, statements,
 * customer card, no-sale reasons and activities, plus ending the visit. Most state lives in
 * GlobalClass statics (CurrentCustomer, CurrentVisit, CurrentBill, timer, CustomerSaved), which
 * the click handlers read before they open other screens. A visit ends by running Visit.End on a
 * worker thread behind a progress dialog and then finishing the activity. When the distributor
 * requires it, the visit can only end after the customer's barcode is matched, either typed into a
 * field or read by an external scanner app. An optional countdown timer is rebuilt on create, torn
 * down on pause and rebuilt on resume with the paused time subtracted.
 */
package com.soltenix.ameendistribution.visitOperations;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.activities.CustomerCardActivity;
import com.soltenix.ameendistribution.activities.CustomerStatementActivity;
import com.soltenix.ameendistribution.activities.EntryActivity;
import com.soltenix.ameendistribution.activities.MoreVisitOperationsActivity;
import com.soltenix.ameendistribution.activities.UnsalesAndActivityActivity;
import com.soltenix.ameendistribution.adapters.BillNameAdapter;
import com.soltenix.ameendistribution.bill.BillActivity;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.TimeCountDown;
import com.soltenix.ameendistribution.core.Utilities;
import com.soltenix.ameendistribution.data.AmeenOption;
import com.soltenix.ameendistribution.data.BillType;
import com.soltenix.ameendistribution.data.EntryType;
import com.soltenix.ameendistribution.data.Visit;
import com.soltenix.ameendistribution.data.VisitDetail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the view for VisitOperationsPresenter; the presenter reports the server check of a new
 * customer back through OnGetCustomerSaved.
 */
public class VisitOperationsActivity extends Activity implements IVisitOperationsView {
	

	/**
	 * Filled each time the bill type chooser opens; the list's click handler indexes into it by
	 * position, so it must match the adapter's data.
	 */
	ArrayList<BillType> billTypesList;
	IVisitOperationsPresenter presenter;
	/**
	 * Full request URL for the customer-saved check; built only in onCreate and only for a new
	 * customer.
	 */
	private String webUrlRequest ;
	/**
	 * Endpoint name appended to the base URL from GetEndPointURL.
	 */
	private String Url_key = "GetCheckCustomerSaved" ;
	
	FrameLayout btnBill;
	FrameLayout btnStatements;
	FrameLayout btnEntry;
	FrameLayout btnMore;
	FrameLayout btnClose;
	FrameLayout btnCustomerCard;
	FrameLayout btnUnsales;
	FrameLayout btnActivities;
	
	TextView edBarCode;
	
	/**
	 * Builds and shows a prompt whose positive button opens a market search for the ZXing barcode
	 * scanner package; if no activity can handle that URI the exception is only reported.
	 */
	private static AlertDialog showDialog(final Activity act, CharSequence title,
			CharSequence message, CharSequence buttonYes, CharSequence buttonNo) {
		AlertDialog.Builder downloadDialog = new AlertDialog.Builder(act);

		downloadDialog.setTitle(title);
		downloadDialog.setMessage(message);
		downloadDialog.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				Uri uri = Uri
						.parse("market://search?q=pname:com.google.zxing.client.android");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					act.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					GlobalClass.StaticCore.SendRepotEx(e);
				}

			}
		});
		downloadDialog.setNegativeButton(buttonNo, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		});
		return downloadDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_operations_activity);
		
		presenter = new VisitOperationsPresenter(this);
		
		
		// Only a new customer is checked with the server, and only when online work is on and a
		// network is present. The answer arrives through OnGetCustomerSaved. A synced customer
		// is on the server already.
		GlobalClass.CustomerSaved = GlobalClass.CurrentCustomer != null && !GlobalClass.CurrentCustomer.IsNewCustomer;
		if(GlobalClass.WorkOnline &&  GlobalClass.StaticCore.IsNetworkAvailable(this)  &&  GlobalClass.CurrentCustomer != null && GlobalClass.CurrentCustomer.IsNewCustomer == true){
				// With a base URL B this yields B +
				// "GetCheckCustomerSaved?dbName=<dbName>&customerGuid=<guid>".
				webUrlRequest = GlobalClass.StaticCore.GetEndPointURL() + Url_key + "?dbName=" + GlobalClass.dbName + "&customerGuid=" + GlobalClass.CurrentCustomer.CustomerGuid;
				presenter.CheckValidedCustomer(webUrlRequest,presenter.GetWaitDialog());
		}

		
		
		
		GlobalClass.StaticCore.overrideActivityFonts(this, this.getWindow().getDecorView().getRootView());
		
		// A visit passed in the intent replaces the global one; without the extra, the visit
		// already in GlobalClass is kept.
		if(getIntent().getSerializableExtra("CurrentVisit") != null){
			GlobalClass.CurrentVisit = (Visit) getIntent().getSerializableExtra("CurrentVisit");
		}
		
		edBarCode = (TextView) findViewById(R.id.editText2);
		// The barcode field is enabled only when the distributor setting asks for ending by
		// barcode; with no distributor loaded it keeps its layout default.
		if(GlobalClass.Distributor_2 != null)
			edBarCode.setEnabled(GlobalClass.Distributor_2.EndVisitByBarcode);
		
		edBarCode.addTextChangedListener(new TextWatcher() {
			
			// Limits the empty-barcode warning to once for the life of this watcher.
			boolean check_firstTime = true;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(GlobalClass.Distributor_2 != null && GlobalClass.Distributor_2.EndVisitByBarcode){
					if(!edBarCode.getText().toString().isEmpty()){
						GlobalClass.hideKeyboard(VisitOperationsActivity.this);
						// Ends the visit only on an exact match. Clearing the field runs this
						// watcher again with empty text, which the isEmpty check above skips.
						if(s.length() == GlobalClass.CurrentCustomer.BarCode.length() && GlobalClass.CurrentCustomer.BarCode.equals(s.toString())){
								End_VisitByBarCode();
								edBarCode.setText("");
						}
						else if(s.length() >= GlobalClass.CurrentCustomer.BarCode.length()){
							Toast.makeText(VisitOperationsActivity.this, R.string.customer_bar_code_error, Toast.LENGTH_LONG).show();
							edBarCode.setText("");
						}
							
						// With an empty customer barcode, any typed text fails the match above;
						// this adds one extra warning the first time.
						if(GlobalClass.CurrentCustomer.BarCode.isEmpty() && check_firstTime){
							check_firstTime =false;
							Toast.makeText(VisitOperationsActivity.this, getResources().getString(R.string.customer_bar_code_error), Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		});;

		
		btnBill = (FrameLayout) findViewById(R.id.btnBill);

		btnBill.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(VisitOperationsActivity.this, R.anim.image_click));
				if(GlobalClass.CurrentVisit == null)
					return ;
				
				// A detail of Type 0 blocks a new bill; found stays true only when no detail has
				// Type 0. With no detail list, the chooser opens straight away.
				if(GlobalClass.CurrentVisit.Details != null){
					boolean found = true ;
					for(VisitDetail detail: GlobalClass.CurrentVisit.Details)
						if(detail.Type == 0 )
							found = false ;
					
					if(found)
					{		ShowBillTypeChoiceDialog();
					
					}
					else
					{
						Toast.makeText(VisitOperationsActivity.this,getResources().getString(R.string.cannot_add_invoice_with_no_sales_exists) ,Toast.LENGTH_LONG).show();
	
					}
				}
				else
				{		ShowBillTypeChoiceDialog();
	
				}
								
			}
		});

		btnEntry = (FrameLayout) findViewById(R.id.btnEntry);

		btnEntry.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {

				v.startAnimation(AnimationUtils.loadAnimation(VisitOperationsActivity.this, R.anim.image_click));
				try {
					// Entries need a customer with a non-empty guid; without one the screen
					// closes, since nothing here can work without a customer.
					if(GlobalClass.CurrentCustomer!=null && GlobalClass.CurrentCustomer.CustomerGuid !=null  && !GlobalClass.CurrentCustomer.CustomerGuid.isEmpty()){
						if(EntryType.IsEntryTypeExist(VisitOperationsActivity.this) == false){
							Toast.makeText(VisitOperationsActivity.this, getResources().getString(R.string.no_entries_declared), Toast.LENGTH_SHORT).show();
							return;
						}
	
						// Entries are allowed only once the current time is past the configured
						// stop date.
						if(checkStopDate()){
	
							Intent i = new Intent(VisitOperationsActivity.this, EntryActivity.class);
							i.putExtra("CustomerGuid", GlobalClass.CurrentCustomer.CustomerGuid);
							startActivity(i);
						}
						else
						{	
							Utilities.showLongToast(VisitOperationsActivity.this, getResources().getString(R.string.error_stop_date), 2);
							
						}
					}
					else{
						Toast.makeText(VisitOperationsActivity.this, getResources().getString(R.string.error_current_customer), Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (Exception e) {
					GlobalClass.StaticCore.SendRepotEx(e);
					e.printStackTrace();
				}
				
			}

						
		});

		btnStatements = (FrameLayout) findViewById(R.id.btnStatements);

		btnStatements.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				v.startAnimation(AnimationUtils.loadAnimation(VisitOperationsActivity.this, R.anim.image_click));
				try {
					Intent intent = new Intent().setClass(VisitOperationsActivity.this, CustomerStatementActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					GlobalClass.StaticCore.SendRepotEx(e);
					e.printStackTrace();
				}

			}
		});
		
		
		btnMore = (FrameLayout) findViewById(R.id.btnMore);
		btnMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				v.startAnimation(AnimationUtils.loadAnimation(VisitOperationsActivity.this, R.anim.image_click));
				try {
					// This screen finishes after starting the next one and hands over the current
					// visit in the intent.
					Intent i = new Intent(VisitOperationsActivity.this, MoreVisitOperationsActivity.class);
					i.putExtra("CurrentVisit", GlobalClass.CurrentVisit);
					startActivity(i);
					finish();
				} catch (Exception e) {
					GlobalClass.StaticCore.SendRepotEx(e);
					e.printStackTrace();
				}
				
			}
		});
		
		btnClose = (FrameLayout) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				v.startAnimation(AnimationUtils.loadAnimation(VisitOperationsActivity.this, R.anim.image_click));
				try {
					// In barcode mode the close button never ends the visit itself; it launches
					// the scanner, and onActivityResult ends the visit on a match.
					if(GlobalClass.Distributor_2 != null && GlobalClass.Distributor_2.EndVisitByBarcode){
						Toast.makeText(VisitOperationsActivity.this, getResources().getString(R.string.must_use_customer_barcode_to_end_visit), Toast.LENGTH_LONG).show();
						scan();
					}
					else{
						// The timer is cancelled and its onFinish run by hand before being
						// cleared, so its finish handling still happens when the visit is closed
						// early.
						if(GlobalClass.timer != null)
						{
							GlobalClass.timer.cancel();
				    		GlobalClass.timer.onFinish();
				    		GlobalClass.timer = null;
						}
						
						// Visit.End runs on a worker thread while the dialog blocks input;
						// dismissing the dialog and finishing must happen back on the UI thread.
						final ProgressDialog progress = ProgressDialog.show(VisitOperationsActivity.this, getResources().getString(R.string.please_wait), getString(R.string.end_visit), true);
			            new Thread(new Runnable() {
							@Override
							public void run() {
								Visit.End(VisitOperationsActivity.this);
								VisitOperationsActivity.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										try {
											if (progress != null && progress.isShowing()) {
												progress.dismiss();
											}
							    			finish();
						        		} catch (Exception e) {
						        			GlobalClass.StaticCore.SendRepotEx(e);
											e.printStackTrace();
										}
									}
								});
							}
						}).start();	

					}
				} catch (Exception e) {
					GlobalClass.StaticCore.SendRepotEx(e);
					e.printStackTrace();
					// Any failure while starting the close still leaves the screen.
					finish();
				}
			}
		});
		
		btnCustomerCard = (FrameLayout) findViewById(R.id.btnCustomerCard);
		btnCustomerCard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				v.startAnimation(AnimationUtils.loadAnimation(VisitOperationsActivity.this, R.anim.image_click));
				try {
					Intent i = new Intent(VisitOperationsActivity.this, CustomerCardActivity.class);
					i.putExtra("CustomerToLoad", GlobalClass.CurrentCustomer);
					startActivity(i);
				} catch (Exception e) {
					GlobalClass.StaticCore.SendRepotEx(e);
					e.printStackTrace();
				}
				
			}
		});
		
		btnUnsales = (FrameLayout) findViewById(R.id.btnUnsales);
		btnUnsales.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				v.startAnimation(AnimationUtils.loadAnimation(VisitOperationsActivity.this, R.anim.image_click));
				try {
					// A no-sale reason cannot be recorded while the current bill holds items.
					if(GlobalClass.CurrentBill != null && GlobalClass.CurrentBill.Items.size() > 0){
						
						Toast.makeText(VisitOperationsActivity.this, getResources().getString(R.string.cannot_add_no_sales_with_invoice_exists), Toast.LENGTH_LONG).show();
					}
					else{
						Intent i = new Intent(VisitOperationsActivity.this, UnsalesAndActivityActivity.class);
						i.putExtra("type", 0); // unsales				
						startActivity(i);
					}
				} catch (Exception e) {
					GlobalClass.StaticCore.SendRepotEx(e);
					e.printStackTrace();
				}
				
			}
		});
		
		btnActivities = (FrameLayout) findViewById(R.id.btnActivities);
		btnActivities.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				v.startAnimation(AnimationUtils.loadAnimation(VisitOperationsActivity.this, R.anim.image_click));
				try {
					Intent i = new Intent(VisitOperationsActivity.this, UnsalesAndActivityActivity.class);
					i.putExtra("type", 1); // activities
					startActivity(i);
				} catch (Exception e) {
					GlobalClass.StaticCore.SendRepotEx(e);
					e.printStackTrace();
				}
				
			}
		});
		
		// With the timer on, any timer left from an earlier screen is cancelled and replaced, so
		// only one instance ever counts down, starting from TimeCountDown.startTime and ticking
		// each 1000 ms.
		if(TimeCountDown.useTimer)
		{
			if(GlobalClass.timer == null)
			{
				GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000, (TextView) findViewById(R.id.tvTimer));
				TimeCountDown.mediaPlayer = MediaPlayer.create(this, R.raw.beep);
				TimeCountDown.anim = new AlphaAnimation(1.0f, 1.0f);
		                   
			}
			else
			{
				GlobalClass.timer.cancel();
				GlobalClass.timer = null;
				GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000, (TextView) findViewById(R.id.tvTimer));
				
				TimeCountDown.mediaPlayer = MediaPlayer.create(this, R.raw.beep);
				TimeCountDown.anim = new AlphaAnimation(1.0f, 1.0f);
			}
    		GlobalClass.timer.start();

		}
		
	}

	/**
	 * Barcode path to ending the visit; unlike the close button it does not stop the timer first.
	 */
	private void End_VisitByBarCode() {
		EndVisit();
		
	}
	
	/**
	 * Pause and resume times in milliseconds, truncated to int; only their difference is used.
	 */
	int oldtimer, newtimer;
	@Override
	public void onPause()
	{
		// The timer and its beep player are released while the screen is hidden, and onResume
		// rebuilds them.
		if(TimeCountDown.useTimer && GlobalClass.timer != null)
		{
			GlobalClass.timer.cancel();
			GlobalClass.timer = null;
			if (TimeCountDown.mediaPlayer != null)
				TimeCountDown.mediaPlayer.release();
			TimeCountDown.mediaPlayer = null;
			TimeCountDown.anim = null;
            
		}
		
		 oldtimer = (int)Calendar.getInstance().getTime().getTime();
		super.onPause();
	}
	
	private void ShowBillTypeChoiceDialog() {

		// Reloaded on every opening so the chooser reflects current bill types.
		billTypesList = BillType.GetBillTypesList(this);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(getResources().getString(R.string.select_bill_type));

		// inflate the layout
		LayoutInflater inflater = getLayoutInflater();
		View layout = (View) inflater.inflate(R.layout.bill_name_list, null);

		ListView billNameListView = (ListView) layout.findViewById(R.id.lstBillName);
		BillNameAdapter billNameAdapter = new BillNameAdapter(this, billTypesList);
		billNameListView.setAdapter(billNameAdapter);

		builder.setView(layout);
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		final AlertDialog alert = builder.show();

		billNameListView.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BillType billType = billTypesList.get(position);

				// An output bill type with payment terms is refused for a customer with bills due
				// when option AmncfStopCustomer is "1"; the due payments are shown and the chooser
				// closes.
				if((billType.bIsOutput == true) && (billType.PayTerms == true) && (GlobalClass.CurrentCustomer.HasBillsMustBePaid)
						&& AmeenOption.GetByName(VisitOperationsActivity.this, "AmncfStopCustomer").Value.equals("1")){
					AlertDialog.Builder	adb = new AlertDialog.Builder(VisitOperationsActivity.this);													
					adb.setTitle(R.string.error);
					adb.setMessage(getResources().getString(R.string.there_are_late_payments) +": " + GlobalClass.CurrentCustomer.CustomerDuePayments);
					adb.show();
					
			        alert.dismiss();
			        return;
				}
				// When a stop-date check fails, checkBillStopDate has already shown the reason and
				// the chooser stays open for another choice.
				if (checkBillStopDate(billType)) {
					Intent i = new Intent(VisitOperationsActivity.this, BillActivity.class);
					i.putExtra("selectedBillType", billType);
					startActivity(i);
					alert.dismiss();
				}

			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(TimeCountDown.useTimer)
		{
			
			// A null timer means onPause released it, so it is rebuilt with the time spent paused
			// taken away.
			if(GlobalClass.timer == null)
			{
			  newtimer = (int)Calendar.getInstance().getTime().getTime();
				// oldtimer minus newtimer is negative, so startTime shrinks by the pause length:
				// paused at 1,000,000 ms and resumed at 1,030,000 ms gives a 30,000 ms cut.
				TimeCountDown.startTime += (oldtimer - newtimer);
				GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime,1000, (TextView) findViewById(R.id.tvTimer));
				TimeCountDown.mediaPlayer = MediaPlayer.create(this, R.raw.beep);
				TimeCountDown.anim = new AlphaAnimation(1.0f, 1.0f);
			}
       
    		GlobalClass.timer.start();			
		}
		
		try {
	        TextView customerTitle = (TextView)findViewById(R.id.tvCustomerName);
	        if(GlobalClass.CurrentCustomer != null)
	        	customerTitle.setText(GlobalClass.CurrentCustomer.getName()); 
		} catch (Exception e) {
			GlobalClass.StaticCore.SendRepotEx(e);
			e.printStackTrace();
		}
        
        
	};
	
	@Override
	public void onBackPressed() {
		try {
			// Back follows the same rule as the close button: in barcode mode it only launches the
			// scanner and the screen stays.
			if(GlobalClass.Distributor_2 != null && GlobalClass.Distributor_2.EndVisitByBarcode){
				Toast.makeText(VisitOperationsActivity.this, getResources().getString(R.string.must_use_customer_barcode_to_end_visit), Toast.LENGTH_LONG).show();
				scan();
			}
			else{
				if(GlobalClass.timer != null)
				{
					GlobalClass.timer.cancel();
		    		GlobalClass.timer.onFinish();
		    		GlobalClass.timer = null;	
				}
				// The visit end starts in the background, then the default back handling closes
				// the screen without waiting for it.
				EndVisit();

				VisitOperationsActivity.super.onBackPressed();
			}
		} catch (Exception e) {
			GlobalClass.StaticCore.SendRepotEx(e);
			e.printStackTrace();
		}
		return;
	}
	
	/**
	 * Copies the scanner APK bundled in assets to external storage, then hands the file to the
	 * package installer. Any copy error is reported and the method returns before the installer is
	 * launched.
	 */
	public void installApk(){
		String filePath = "mnt/sdcard/barcode_scanner_4.7.3.apk";

		File file = new File(filePath);

		try {
			file.createNewFile();
			String destinationFile = filePath;

			AssetManager assetManager = getAssets();

			InputStream in = assetManager.open("apk" + "/" + "barcode_scanner_4.7.3.apk");
			try {
				OutputStream out = new FileOutputStream(destinationFile);
				try {
					// Transfer bytes from in to out
					byte[] buf = new byte[in.available()];
					int len;
					// Copies in chunks until read returns no bytes; the buffer size is whatever
					// available() reported when it was made.
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					out.flush();
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}

		} catch (Exception e) {
			GlobalClass.StaticCore.SendRepotEx(e);
			System.out.println("Error in creating new database at mobile..."+ e);
			e.printStackTrace();
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		final String path = "/mnt/sdcard/barcode_scanner_4.7.3.apk";

		File f = new File(path);
		intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start as its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	/**
	 * Intent action of the ZXing barcode scanner app; its result comes back under the SCAN_RESULT
	 * extra.
	 */
	static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

	/**
	 * Uses request code 0, which onActivityResult expects. When no scanner app is installed, the
	 * download prompt is shown and the bundled APK is offered for install.
	 */
	public void scan() {
		try {
			Intent intent = new Intent(ACTION_SCAN);
			startActivityForResult(intent, 0);
		} catch (ActivityNotFoundException e) {
			GlobalClass.StaticCore.SendRepotEx(e);
			VisitOperationsActivity.this.showDialog(VisitOperationsActivity.this, "No Scanner Found", "Download a scanner code activity?", "Yes", "No").show();
			try{
				installApk();
			} catch (Exception ex) {
				VisitOperationsActivity.this.showDialog(VisitOperationsActivity.this, "No Scanner Found", "Download a scanner code activity?", "Yes", "No").show();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a successful scan with non-empty text is checked; a cancelled scan or another
		// request code leaves the visit open.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				if(contents != null && !contents.isEmpty()){
					// The visit ends only when the scanned text equals the current customer's
					// barcode exactly.
					if(GlobalClass.CurrentCustomer != null && GlobalClass.CurrentCustomer.BarCode.equals(contents)){
						
						EndVisit();
					}
					else{

						Toast.makeText(this, getResources().getString(R.string.customer_bar_code_error), Toast.LENGTH_LONG).show();
					}
					
				}
			}
		}
	}
	@Override
	public void OnGetCustomerSaved(boolean isSaved){
		// Overwrites the value onCreate set from IsNewCustomer with the server's answer.
		GlobalClass.CustomerSaved = isSaved;
	}

	/**
	 * Shared path to end the visit from barcode and back handling: shows the progress dialog, runs
	 * Visit.End off the UI thread, then dismisses and finishes on the UI thread.
	 */
	private  void EndVisit(){
		try{
			final ProgressDialog progress = ProgressDialog.show(this, getResources().getString(R.string.please_wait), getString(R.string.end_visit), true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Visit.End(VisitOperationsActivity.this);
					VisitOperationsActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								if (progress != null && progress.isShowing()) {
									progress.dismiss();
								}
								finish();
							} catch (Exception e) {
								GlobalClass.StaticCore.SendRepotEx(e);
								e.printStackTrace();
							}
						}
					});
				}
			}).start();
		}catch (Exception e){
			GlobalClass.StaticCore.SendRepotEx(e);
			e.printStackTrace();
		}

	}

	/**
	 * Two gates in order: the general stop date must be past; then, when the bill-stop option is
	 * anything but "0", the bill stop date must be past too. Each failure shows its own message
	 * and returns false.
	 */
	private boolean checkBillStopDate(BillType billType){
		AmeenOption AmnCfgStopBill = AmeenOption.GetByName(this, AmeenOption.KEY_AmnCfg_IsBillStoped);
		AmeenOption AmnCfgBillStopDate = AmeenOption.GetByName(this, AmeenOption.KEY_AmnCfg_BillStopDate);
		AmeenOption.GetByName(this, AmeenOption.KEY_AmnCfg_IsOrderStoped);
		AmeenOption.GetByName(this, AmeenOption.KEY_AmnCfg_OrderStopDate);

		if(checkStopDate()){
			if(!AmnCfgStopBill.Value.equals("0")){
				// bills are only allowed once today is after the bill stop date
				if (!compareDates(AmnCfgBillStopDate.Value)) {
					Utilities.showLongToast(VisitOperationsActivity.this, getResources().getString(R.string.error_stop_bill_date), 2);
					return false;
				}
			}
		}else{
			Utilities.showLongToast(VisitOperationsActivity.this, getResources().getString(R.string.error_stop_date), 2);
			return false;
		}

		return true;
	}
	
	/**
	 * True only when now is after the configured general stop date.
	 */
	private boolean checkStopDate(){
		AmeenOption amnCfgStopDate = AmeenOption.GetByName(this, AmeenOption.KEY_AmnCfg_StopDate);
		return compareDates(amnCfgStopDate.Value);
	}
	
	/**
	 * Parses the date as yyyy-MM-dd, which gives midnight at the start of that day, and returns
	 * true only when now is strictly later. A stop date of day D therefore passes at any moment
	 * after midnight on D; an unparseable value yields false, which blocks the operation.
	 */
	private boolean compareDates(String fromDate){
		//Dates to compare
        String dateStart = fromDate;

        //Setting dates
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date d1 = new Date();
        Date d2 = null;

        try {
        	d2 = dateFormat.parse(dateStart);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        if (d2 != null && d1.after(d2)){
        	return true;
        }
        else{
        	return false;
        }

	}

}
