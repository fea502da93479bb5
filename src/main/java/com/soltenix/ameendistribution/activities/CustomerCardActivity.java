/*
 * Shows a customer card for creating a new customer or editing one passed in through the intent,
 * and saves it to the local database and, when working online, to the distribution service.
 * onCreate fills the type and channel spinners, loads any passed customer into the fields and
 * enables them according to the distributor's permissions. The save menu item runs
 * CheckValidation, then a confirmation dialog, then SaveCustomer; the close item compares the
 * fields with GlobalClass.CurrentCustomer and asks before discarding changes.
 * GlobalClass.CurrentCustomer is shared state that this screen resets, replaces and finally sets
 * to the saved customer. onResume and onPause start and stop the shared visit countdown timer.
 */
package com.soltenix.ameendistribution.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.MyLocation;
import com.soltenix.ameendistribution.core.TimeCountDown;
import com.soltenix.ameendistribution.core.Utilities;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.CustomerType;
import com.soltenix.ameendistribution.data.DistributionChannel;
import com.soltenix.ameendistribution.data.Promotion;
import com.soltenix.ameendistribution.data.RoutDay;
import com.soltenix.ameendistribution.service.DistributionServiceClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CustomerCardActivity extends Activity implements View.OnClickListener{
    /**
     * Input fields bound in onCreate; their text is read back field by field in SaveCustomer and
     * in the close check.
     */
    EditText etNotes, etPhone2, etMobile, etName, etBarCode, etLatinName;
    EditText etPersonalName, etPhone, etArea, etStreet, etLocation , etPager ,etAddress , etZipCode;
    Spinner spType, spChannel;
    ImageButton ivGetLocation;
    ImageView ivPhone, ivPhone2, ivMobile;
    TextView tvDate;
    
    /**
     * Backing lists for the spinners, built in the same order as the adapters, so spinner position
     * i is list index i; SaveCustomer relies on this for the channel.
     */
    ArrayList<CustomerType> customersTypesArrayList;
    ArrayList<DistributionChannel> distributionChannelsArrayList;

    /**
     * Customer passed in the "CustomerToLoad" extra; null means a new customer, and that choice
     * drives the enabling, duplicate-name, default-price, insert-versus-update and timer branches.
     */
    Customer CustomerToLoad;

    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.customer_card_activity);
	// The card runs full screen with the keyboard hidden until a field is touched.
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	GlobalClass.StaticCore.overrideActivityFonts(this, this.getWindow().getDecorView().getRootView());
	// Resets the shared current customer to an empty one, so a new card still has a non-null
	// customer for the close check and barcode validation to compare against.
	GlobalClass.CurrentCustomer = new Customer();
	etLocation = (EditText) findViewById(R.id.etLocation);
	ivGetLocation = (ImageButton) findViewById(R.id.ivGetLocation);
	ivGetLocation.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(final View v) {
		final ProgressDialog GPSDailog = new ProgressDialog(CustomerCardActivity.this);				
		v.startAnimation(AnimationUtils.loadAnimation(CustomerCardActivity.this, R.anim.image_click));
		// The location callback switches to the UI thread before touching the dialog and the
		// location field, since views may only be changed there.
		MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
		    @Override
		    public void gotLocation(final Location location) {
			CustomerCardActivity.this.runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
				if(location != null){
				    GPSDailog.dismiss();
				    // Rounds each coordinate to five decimals before writing "lat,lon"; for
				    // example 31.9539876 becomes 3195398.76, rounds to 3195399 and divides back to
				    // 31.95399.
				    etLocation.setText(Math.round(location.getLatitude() * 100000) / 100000.0 + "," + Math.round(location.getLongitude() * 100000) / 100000.0);

				}else{
				    GPSDailog.dismiss();					
				    Toast.makeText(CustomerCardActivity.this, getResources().getString(R.string.cannot_get_current_location), Toast.LENGTH_SHORT).show();
				}
			    }
			});

		    }
		};
		// getLocation reports whether a location request could start; only then is the wait dialog
		// shown, and the callback dismisses it on both the found and not-found paths.
		if(new MyLocation().getLocation(CustomerCardActivity.this, locationResult)){
		    GPSDailog.setTitle(getResources().getString(R.string.loading));
		    GPSDailog.setMessage(getResources().getString(R.string.please_wait));
		    GPSDailog.show();
		}else{
		    // When the request cannot start, only a toast is shown and no dialog is opened.
		    Toast.makeText(CustomerCardActivity.this, getResources().getString(R.string.your_gps_disale_do_you_want_enable), Toast.LENGTH_SHORT).show();

		}
	    }
	});
	spType = (Spinner) findViewById(R.id.spType);
	// Spinner labels are the type names in list order; if the list is null the spinner keeps no
	// adapter and validation later stops the save.
	customersTypesArrayList = CustomerType.GetCustomersTypesList(this);
	if (customersTypesArrayList != null) {
	    CharSequence[] StrArr = new CharSequence[customersTypesArrayList.size()];

	    for (int i = 0; i < customersTypesArrayList.size(); i++) {
		StrArr[i] = customersTypesArrayList.get(i).getName();
	    }
	    ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, StrArr);
	    spType.setAdapter(adapter);
	}

	spChannel = (Spinner) findViewById(R.id.spChannel);
	distributionChannelsArrayList = DistributionChannel.GetDistributionChannelsList(this);
	if (distributionChannelsArrayList != null) {
	    CharSequence[] StrArr = new CharSequence[distributionChannelsArrayList.size()];

	    for (int i = 0; i < distributionChannelsArrayList.size(); i++) {
		StrArr[i] = distributionChannelsArrayList.get(i).getName();
	    }
	    ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, StrArr);
	    spChannel.setAdapter(adapter);
	}

	etNotes = (EditText) findViewById(R.id.etNotes);
	etBarCode = (EditText) findViewById(R.id.etBarCode);
	etName = (EditText) findViewById(R.id.etName);
	etLatinName = (EditText) findViewById(R.id.etLatinName);
	etPersonalName = (EditText) findViewById(R.id.etPersonalName);
	etArea = (EditText) findViewById(R.id.etArea);
	etStreet = (EditText) findViewById(R.id.etStreet);
	etPhone = (EditText) findViewById(R.id.etPhone);
	etPhone2 = (EditText) findViewById(R.id.etPhone2);
	etMobile = (EditText) findViewById(R.id.etMobile);
	etPager = (EditText) findViewById(R.id.etPager);
	etAddress = (EditText) findViewById(R.id.etAddressDetails);
	etZipCode = (EditText) findViewById(R.id.etZip_code);
	ivPhone = (ImageView) findViewById(R.id.ivPhone);
	ivPhone2 = (ImageView) findViewById(R.id.ivPhone2);
	ivMobile = (ImageView) findViewById(R.id.ivMobile);
	// A null extra leaves the card in new-customer mode with all fields blank.
	CustomerToLoad = (Customer) getIntent().getSerializableExtra("CustomerToLoad");
	TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

	int simState = telMgr.getSimState();
	// Dial icons are hidden when there is no usable SIM, and click listeners are attached only
	// when they are shown, so onClick never runs for hidden icons.
	if (simState == TelephonyManager.SIM_STATE_ABSENT || simState == TelephonyManager.SIM_STATE_UNKNOWN) {
	    ivPhone.setVisibility(View.INVISIBLE);
	    ivPhone2.setVisibility(View.INVISIBLE);
	    ivMobile.setVisibility(View.INVISIBLE);
	}
	else {
	    ivPhone.setVisibility(View.VISIBLE);
	    ivPhone2.setVisibility(View.VISIBLE);
	    ivMobile.setVisibility(View.VISIBLE);
	    ivPhone.setOnClickListener(this);
	    ivPhone2.setOnClickListener(this);
	    ivMobile.setOnClickListener(this);
	}
	if (CustomerToLoad != null) {
	    GlobalClass.CurrentCustomer = CustomerToLoad;
	    this.getActionBar().setTitle(GlobalClass.CurrentCustomer.getName());
	    etArea.setText(GlobalClass.CurrentCustomer.Area);
	    etMobile.setText(GlobalClass.CurrentCustomer.Mobile);
	    etName.setText(GlobalClass.CurrentCustomer.Name);
	    etLatinName.setText(GlobalClass.CurrentCustomer.LatinName);
	    etBarCode.setText(GlobalClass.CurrentCustomer.BarCode);
	    etNotes.setText(GlobalClass.CurrentCustomer.Notes);
	    etPersonalName.setText(GlobalClass.CurrentCustomer.PersonalName);
	    etPhone.setText(GlobalClass.CurrentCustomer.Phone);
	    etPhone2.setText(GlobalClass.CurrentCustomer.Phone2);
	    etStreet.setText(GlobalClass.CurrentCustomer.Street);
	    etPager.setText(GlobalClass.CurrentCustomer.Pager);
	    etAddress.setText(GlobalClass.CurrentCustomer.Address);
	    etZipCode.setText(GlobalClass.CurrentCustomer.ZipCode);
	    // The location is shown as the two stored doubles joined by a comma, the same form the
	    // close check compares against and SaveCustomer splits.
	    etLocation.setText(GlobalClass.CurrentCustomer.Latitude + "," + GlobalClass.CurrentCustomer.Longtude);
	    // Setting trade channel
	    for (int i = 0; i < distributionChannelsArrayList.size(); i++) {
		if (distributionChannelsArrayList.get(i).Guid.equals(GlobalClass.CurrentCustomer.TradeChannelGuid)) {
		    spChannel.setSelection(i);
		    break;
		}
	    }

	    for (int i = 0; customersTypesArrayList != null && i < customersTypesArrayList.size(); i++) {
		if (customersTypesArrayList.get(i).Guid.equals(GlobalClass.CurrentCustomer.CustomerTypeGuid)) {
		    spType.setSelection(i);
		    break;
		}
	    }

	    // Editing rights apply only to an existing customer: every field follows CanUpdateCust
	    // except the barcode, which follows CanChangeCustBarcode. A new card keeps the layout's
	    // default enabled state.
	    etArea.setEnabled(GlobalClass.Distributor_2.CanUpdateCust);
	    etMobile.setEnabled(GlobalClass.Distributor_2.CanUpdateCust);
	    etName.setEnabled(GlobalClass.Distributor_2.CanUpdateCust);
	    etLatinName.setEnabled(GlobalClass.Distributor_2.CanUpdateCust);
	    etBarCode.setEnabled(GlobalClass.Distributor_2.CanChangeCustBarcode);
	    etNotes.setEnabled(GlobalClass.Distributor_2.CanUpdateCust);
	    etPersonalName.setEnabled(GlobalClass.Distributor_2.CanUpdateCust);
	    etPhone.setEnabled(GlobalClass.Distributor_2.CanUpdateCust);
	    etPhone2.setEnabled(GlobalClass.Distributor_2.CanUpdateCust);
	    etStreet.setEnabled(GlobalClass.Distributor_2.CanUpdateCust);
	    etPager.setEnabled(GlobalClass.Distributor_2.CanUpdateCust);
	    etAddress.setEnabled(GlobalClass.Distributor_2.CanUpdateCust);
	    etZipCode.setEnabled(GlobalClass.Distributor_2.CanUpdateCust);
	    spType.setEnabled(GlobalClass.Distributor_2.CanUpdateCust);
	    spChannel.setEnabled(GlobalClass.Distributor_2.CanUpdateCust);
	    ivGetLocation.setEnabled(GlobalClass.Distributor_2.CanUpdateCust);
	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	super.onCreateOptionsMenu(menu);
	// Item id 0 is the save action and id 1 is close; onOptionsItemSelected dispatches on these
	// ids.
	MenuItem save = menu.add(0, 0, 0, getResources().getString(R.string._new));
	// Save is disabled only when the distributor can neither update nor add customers.
	if(!GlobalClass.Distributor_2.CanUpdateCust && !GlobalClass.Distributor_2.CanAddNewCust ){
	    save.setIcon(R.drawable.ic_menu_save_disabled);
	    save.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    save.setEnabled(false);
	}
	else{
	    save.setIcon(R.drawable.ic_menu_save);
	    save.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    save.setEnabled(true);
	}

	MenuItem close = menu.add(0, 1, 1, getResources().getString(R.string.close));
	close.setIcon(R.drawable.ic_menu_cancel);
	close.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	return true;
    }
    
    private void ShowSaveConfirmationDialog() {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle(getResources().getString(R.string.confirm));
	builder.setMessage(getResources().getString(R.string.save_customer_confirmation));
	// Saving happens only on a positive answer; the negative button just closes the dialog.
	builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
		SaveCustomer();
	    }
	});

	builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
	    }
	});
	AlertDialog dialog = builder.create();
	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	dialog.show();
    }

    /**
     * Builds or updates a customer from the fields and returns whether the final save succeeded.
     * When working online that is the server result, so a local save followed by a failed upload
     * returns false while the row stays unsynced locally. CheckValidation must run first, since it
     * fills an empty location with "0.0,0.0" so the comma split below always finds a comma.
     */
    public boolean SaveCustomer() {
	boolean isInsert;
	String Guid = "00000000-0000-0000-0000-000000000000";
	String ctype = "";
	//Getting customer type
	if (spType.getCount() > 0) {
	    // The type is looked up by its displayed name; if no type resolves, Guid keeps its preset
	    // value while ctype still takes the selected label.
	    CustomerType type = CustomerType.Get(this, spType.getSelectedItem().toString());
	    if (type != null)
		Guid = type.Guid;
	    ctype = spType.getSelectedItem().toString();
	}

	String chGuid = "00000000-0000-0000-0000-000000000000";
	String chname = "";
	//Getting trade channel
	if (spChannel.getCount() > 0) {
	    // The channel is taken by spinner position from distributionChannelsArrayList, which
	    // depends on the adapter having been built from that list in the same order.
	    DistributionChannel channel = distributionChannelsArrayList.get(spChannel.getSelectedItemPosition());
	    if (channel != null)
		chGuid = channel.Guid;
	    chname = spChannel.getSelectedItem().toString();
	}
	String loc = etLocation.getText().toString();
	Customer cust = CustomerToLoad;
	if (cust == null) {
	    // A second guard against duplicate names for new customers, checked here just before the
	    // insert.
	    if (Customer.GetByName(this, etName.getText().toString()) != null) {
		Toast.makeText(this, R.string.customer_exists, Toast.LENGTH_SHORT).show();
		return false;
	    } else {
		cust = new Customer();
		if (GlobalClass.Distributor_2 != null) {
		    // With AutoNewCustToRoute, a new customer is put on today's route with the promotions
		    // for its type and flagged as in route.
		    if (GlobalClass.Distributor_2.AutoNewCustToRoute) {
			cust.Routes = GetRoute();
			cust.Promotions = Promotion.GetProNumber(this, Guid);
			cust.InRoute = 1;
		    }
		}
	    }
	}
	cust.Name = etName.getText().toString();
	cust.LatinName = etLatinName.getText().toString();
	cust.BarCode = etBarCode.getText().toString();
	cust.Area = etArea.getText().toString();
	cust.Street = etStreet.getText().toString();
	cust.CustomerTypeGuid = Guid;
	cust.TradeChannelGuid = chGuid;
	cust.PersonalName = etPersonalName.getText().toString();
	cust.Notes = etNotes.getText().toString();
	cust.CustomerType_2 = ctype;
	cust.TradeChannel = chname;
	cust.Mobile = etMobile.getText().toString();
	cust.Phone = etPhone.getText().toString();
	cust.Phone2 = etPhone2.getText().toString();
	// Splits at the first comma: "31.95399,35.91234" gives latitude 31.95399 and longitude
	// 35.91234; text that is not a number on either side makes parseDouble throw.
	cust.Latitude = Double.parseDouble(loc.substring(0, loc.indexOf(",")));
	cust.Longtude = Double.parseDouble(loc.substring(loc.indexOf(",") + 1, loc.length()));
	// Only new customers get the distributor's default price; an edited customer keeps its
	// existing one.
	if (CustomerToLoad == null)
	    cust.DefaultPrice = GlobalClass.Distributor_2.NewCustomerDefaultPrice;
	// Every save is marked unsynced first; it becomes synced only after a successful upload below.
	cust.Synced = false;
	cust.Pager = etPager.getText().toString();
	cust.Address = etAddress.getText().toString();
	cust.ZipCode = etZipCode.getText().toString();
	// An existing customer is updated in place; a new one is inserted.
	if (CustomerToLoad != null) {
	    isInsert = cust.Update(this);
	}
	else{
	    isInsert = cust.SaveInDatabase(this);
	    if(isInsert){
		// While offline, each newly inserted customer's Guid is appended to a '#'-separated list
		// in preferences: "a" plus "b" gives "a#b", and the first entry is stored without a
		// separator.
		if(!GlobalClass.WorkOnline){
		    SharedPreferences.Editor Ed;
		    SharedPreferences setting = this.getSharedPreferences(GlobalClass.NewCustomerGuids_key, 0);
		    Ed = setting.edit();
		    String oldVal = setting.getString("Guids", "");//customerGuid#customerGuid#...
		    if(!oldVal.equals(""))
			Ed.putString("Guids", oldVal + "#" + cust.Guid);
		    else 
			Ed.putString("Guids", cust.Guid);
		    Ed.apply(); 
		}
	    }
	}
	if (isInsert) {
	    if (GlobalClass.CurrentCustomer != null) {
		// Replaces the current customer only when it is the same record, by CustomerGuid, and sets
		// the updated flag for other screens.
		if (GlobalClass.CurrentCustomer.CustomerGuid.equals(cust.CustomerGuid)) {
		    GlobalClass.CurrentCustomer = cust;
		}
		GlobalClass.CustomerUpdated = true;
		((TextView) CustomerCardActivity.this.findViewById(R.id.tvCustomerName)).setText(GlobalClass.CurrentCustomer.getName());
	    }
	    if (GlobalClass.WorkOnline) {
		// When online, the customer is also sent to the service; on success it is marked synced
		// and updated locally again, otherwise it stays unsynced and the user is told it will sync
		// later.
		isInsert = DistributionServiceClient.SaveCustomer(cust);
		if (isInsert) {
		    cust.Synced = true;
		    cust.Update(this);
                        Toast.makeText(this, getResources().getString(R.string.done), Toast.LENGTH_LONG).show();
		} else {
		    Toast.makeText(this, getResources().getString(R.string.no_connection_customer_will_synced_when_connection_available), Toast.LENGTH_LONG).show();
		}
	    } else {
		Toast.makeText(this, getResources().getString(R.string.done), Toast.LENGTH_LONG).show();
	    }
	}
	// Runs whether or not the save succeeded, so the shared current customer always ends up as the
	// customer just built.
	GlobalClass.CurrentCustomer = cust;
	return isInsert;
    }

    /**
     * Builds the route string for a new customer from the route day whose date equals today: a
     * route day with Number 3 gives ",3,0,0,0,". With no matching day, no list, or any exception,
     * the day number stays 0 and the result is ",0,0,0,0,".
     */
    private String GetRoute() {
        String strDate = GlobalClass.StaticCore.DateToString(new Date() , "yyyy-MM-dd");
		int ROutDay = 0;
		try {
			ArrayList<RoutDay> routeDaysList = RoutDay.GetRoutDaysList(this);
			if (routeDaysList != null) {
				for (int i = 0; i < routeDaysList.size(); i++) {
					Date RoutDate = GlobalClass.StaticCore.StringToDate(routeDaysList.get(i).StringDate, "yyyy-MM-dd");
					// Today's date is parsed back from the same "yyyy-MM-dd" text so both sides
					// are compared at day precision.
					Date CurrentDate = GlobalClass.StaticCore.StringToDate(strDate, "yyyy-MM-dd");
					if (RoutDate.equals(CurrentDate)) {
						ROutDay = routeDaysList.get(i).Number;
						break;
					}

				}
			}

		} catch (Exception e) {
		    // Errors are reported and the method still returns a route string.
		    GlobalClass.StaticCore.SendRepotEx(e);
		}
		return "," + ROutDay + ",0,0,0,";

    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	// When user press on the save button
	case 0:
	    if (CheckValidation()) {// Checking validation before save
		    ShowSaveConfirmationDialog();
		}
	    break;
	// When user press on the cancel button
	case 1:
	    // Closes straight away only when every compared field equals the current customer and the
	    // location text matches its stored "lat,lon", or the card is new and the location is
	    // empty. Any difference opens the discard confirmation instead. Pager, address, zip code
	    // and the spinners are not part of this comparison.
	    if (etBarCode.getText().toString().equals(GlobalClass.CurrentCustomer.BarCode) 
		    && etArea.getText().toString().equals(GlobalClass.CurrentCustomer.Area) 
		    && etMobile.getText().toString().equals(GlobalClass.CurrentCustomer.Mobile) 
		    && etName.getText().toString().equals(GlobalClass.CurrentCustomer.Name)
		    && etLatinName.getText().toString().equals(GlobalClass.CurrentCustomer.LatinName)
		    && etNotes.getText().toString().equals(GlobalClass.CurrentCustomer.Notes) 
		    && etPersonalName.getText().toString().equals(GlobalClass.CurrentCustomer.PersonalName)
		    && etPhone.getText().toString().equals(GlobalClass.CurrentCustomer.Phone) 
		    && etPhone2.getText().toString().equals(GlobalClass.CurrentCustomer.Phone2)
		    && etStreet.getText().toString().equals(GlobalClass.CurrentCustomer.Street)
		    && GlobalClass.CurrentCustomer.Latitude == Customer.Get(this, GlobalClass.CurrentCustomer.CustomerGuid).Latitude
		    && GlobalClass.CurrentCustomer.Longtude == Customer.Get(this, GlobalClass.CurrentCustomer.CustomerGuid).Longtude
		    && (etLocation.getText().toString().equals(GlobalClass.CurrentCustomer.Latitude + "," + GlobalClass.CurrentCustomer.Longtude) || (CustomerToLoad == null && etLocation.getText().length() == 0))) {
		CustomerCardActivity.this.onBackPressed();
	    } else {
		ShowDiscardConfirmationDialog();
	    }
	    break;
	}
	return true;
    }

    /**
     * Checks run in order and stop at the first failure: name, type, channel, barcode, then for
     * new customers a duplicate name. A selected position below zero means the spinner has no
     * selection, for example when it is empty.
     */
    private boolean CheckValidation() {
	if (etName.getText().length() == 0) {
	    Toast.makeText(this, getResources().getString(R.string.set_customer_name), Toast.LENGTH_SHORT).show();
	    return false;
	}
	if (spType.getSelectedItemPosition() < 0) {
	    Toast.makeText(this, getResources().getString(R.string.set_customer_type), Toast.LENGTH_SHORT).show();
	    return false;
	}
	if (spChannel.getSelectedItemPosition() < 0) {
	    Toast.makeText(this, getResources().getString(R.string.set_customer_channel), Toast.LENGTH_SHORT).show();
	    return false;
	}
	if (!etBarCode.getText().toString().isEmpty()) {
	    if (Customer.isBarCode_CusName_ExistInDatabase(CustomerCardActivity.this, etBarCode.getText().toString(), "")) {
		// A barcode already in the database is accepted only if it is the current customer's own
		// barcode, so editing without changing it passes.
		if (!etBarCode.getText().toString().equals(GlobalClass.CurrentCustomer.BarCode)) {
		    Toast.makeText(this, R.string.bar_code_exists_with_other_customer, Toast.LENGTH_SHORT).show();
		    return false;
		}
	    }
	}
	// Fills an empty location with "0.0,0.0"; this runs before the duplicate-name check, so the
	// field stays filled even if validation fails afterwards.
	if (etLocation.getText().toString().equals("")) {
	    etLocation.setText("0.0,0.0");
	}
	if (CustomerToLoad == null) {
	    // Name duplicates are rejected only for new customers; an edited customer may keep its
	    // name.
	    if (Customer.isBarCode_CusName_ExistInDatabase(CustomerCardActivity.this, "", etName.getText().toString())) {
		Utilities.showWarningDialog(CustomerCardActivity.this, R.string.error2, R.string.duplicate_cus_name);
		return false;
	    }
	}
	return true;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onResume() {
	super.onResume();
	try {

	    // The customer name view is set but hidden on this screen; SaveCustomer later writes the
	    // saved name into the same view.
	    TextView cust = ((TextView) findViewById(R.id.tvCustomerName));
	    cust.setText(GlobalClass.CurrentCustomer.getName());
	    cust.setVisibility(View.GONE);
	    tvDate = (TextView) findViewById(R.id.tvDate);
	    String DateInFormat = "yyyy-MM-dd";
	    SimpleDateFormat sdfDate = new SimpleDateFormat(DateInFormat);
	    Date now = new Date();
	    String strDate = sdfDate.format(now);
	    tvDate.setText(strDate);
	    // runs counter

	    // Only the card opened from a visit runs the visit timer; a new customer from the customer
	    // list is outside any visit.
	    if (TimeCountDown.useTimer && CustomerToLoad != null) {
		if (GlobalClass.timer == null) {
		    GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000, (TextView) findViewById(R.id.tvTimer));
		    TimeCountDown.mediaPlayer = MediaPlayer.create(CustomerCardActivity.this, R.raw.beep);
		    TimeCountDown.anim = new AlphaAnimation(1, 1);

		} else {
		    GlobalClass.timer.cancel();
		    GlobalClass.timer = null;
		    GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000, (TextView) findViewById(R.id.tvTimer));
		    TimeCountDown.mediaPlayer = MediaPlayer.create(CustomerCardActivity.this, R.raw.beep);
		    TimeCountDown.anim = new AlphaAnimation(1, 1);
		}
		GlobalClass.timer.start();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    GlobalClass.StaticCore.SendRepotEx(e);
	}
    }

    @Override
    public void onPause() {
	// Stops and clears the shared timer and releases its media player whenever this screen leaves
	// the foreground, so no tick or beep continues in the background; onResume creates them again.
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
    
    /**
     * ShowDiscardConfirmationDialog
     * Asks for confirmation before closing the card with unsaved changes
     */
    private void ShowDiscardConfirmationDialog() {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle(getResources().getString(R.string.confirm));
	builder.setMessage(getResources().getString(R.string.discard_customer_confirmation));
	builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
		// Leaves the card without saving on a positive answer; the negative button just closes the
		// dialog.
		CustomerCardActivity.this.onBackPressed();
	    }
	});

	builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
	    }
	});
	AlertDialog dialog = builder.create();
	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	dialog.show();
	
    }
    
    /**
     * onClick
     * Opens the dialer with the number of the clicked field when it is not empty
     */
    @Override
    public void onClick(View v) {
	String phone = "";
	// Each icon maps to its own field; any other view leaves the number empty and nothing is
	// dialed.
	switch (v.getId()) {
	case R.id.ivPhone:
	    phone = etPhone.getText().toString();
	    break;
	case R.id.ivPhone2:
	    phone = etPhone2.getText().toString();
	    break;
	case R.id.ivMobile:
	    phone = etMobile.getText().toString();
	    break;
	}
	if (!phone.isEmpty()) {
	    // ACTION_DIAL opens the dialer with the number filled in and does not place the call
	    // itself.
	    Intent inew = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
	    startActivity(inew);
	}
    }
}
