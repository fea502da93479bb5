/*
 * Runs the screen for creating, viewing or editing one customer bill, and shares the bill being
 * edited with the pager fragments through GlobalClass.CurrentBill. onCreate either rebuilds a bill
 * passed in as BillToLoad or starts an empty bill of the selected type, then loads promotions,
 * discounts and targets and builds three or five tabs depending on the view-only flag. Items
 * arrive from a hidden barcode field fed by a scanner, and from result callbacks of the scanner,
 * add-product and signature screens. Saving runs SaveCheck, then SaveBill, which writes the bill,
 * serial numbers, statements, entry and discounts locally and uploads them on a background thread
 * when working online. Public static flags such as savedInDatabase, ProChkBillIsDone and the
 * serial-number maps outlive one instance, so onCreate and onBackPressed reset them.
 */
package com.soltenix.ameendistribution.bill;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.soltenix.ameendistribution.AddProduct.AddProductActivity;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.activities.AfterSave;
import com.soltenix.ameendistribution.activities.CaptureSignatureActivity;
import com.soltenix.ameendistribution.activities.PromotionsListActivity;
import com.soltenix.ameendistribution.adapters.BillTabPagerAdapter;
import com.soltenix.ameendistribution.core.CalculatePromotion;
import com.soltenix.ameendistribution.core.DeviceUuidFactory;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.OperationSerialNumber;
import com.soltenix.ameendistribution.core.OperationSerialNumberController;
import com.soltenix.ameendistribution.core.PrintOperationTypes;
import com.soltenix.ameendistribution.core.PrintShareControl;
import com.soltenix.ameendistribution.core.TimeCountDown;
import com.soltenix.ameendistribution.core.Utilities;
import com.soltenix.ameendistribution.data.AccountingPeriod;
import com.soltenix.ameendistribution.data.AmeenOption;
import com.soltenix.ameendistribution.data.Bill;
import com.soltenix.ameendistribution.data.BillDiscount;
import com.soltenix.ameendistribution.data.BillHeader;
import com.soltenix.ameendistribution.data.BillHeader.PayTypes;
import com.soltenix.ameendistribution.data.BillItem;
import com.soltenix.ameendistribution.data.BillType;
import com.soltenix.ameendistribution.data.Cheque;
import com.soltenix.ameendistribution.data.Currency;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.CustomerStockItem;
import com.soltenix.ameendistribution.data.CustomerTarget;
import com.soltenix.ameendistribution.data.Discounts;
import com.soltenix.ameendistribution.data.Distributor;
import com.soltenix.ameendistribution.data.Entry;
import com.soltenix.ameendistribution.data.EntryType;
import com.soltenix.ameendistribution.data.MaterialStock;
import com.soltenix.ameendistribution.data.Product;
import com.soltenix.ameendistribution.data.Promotion;
import com.soltenix.ameendistribution.data.PromotionsBudget;
import com.soltenix.ameendistribution.data.PromotionsDetails;
import com.soltenix.ameendistribution.data.SN_serialNumber;
import com.soltenix.ameendistribution.data.SerialNumber;
import com.soltenix.ameendistribution.data.Statement;
import com.soltenix.ameendistribution.data.Trip;
import com.soltenix.ameendistribution.data.Visit;
import com.soltenix.ameendistribution.enums.ResultSerialNumber;
import com.soltenix.ameendistribution.enums.VisitType;
import com.soltenix.ameendistribution.service.DistributionServiceClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static fields below (actionBar, viewPager, targetsList, checksList, savedInDatabase and
 * others) stay set after the activity finishes. The next instance's onCreate overwrites them, so
 * code reading them between two launches sees the previous bill's values.
 */
public class BillActivity extends FragmentActivity implements IBillView {

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. The codes from
	 * OperationSerialNumber and OperationSerialNumberController sit in the same switch, so they
	 * must differ from these values or the switch would not compile.
	 */
	public static final int SCANNER_REQUEST_CODE = 0;
	public static final int ADD_PRODUCT_REQUEST_CODE = 1;
	public static final int CAPTURE_SIGNATURE_REQUEST_CODE = 2;
	public final static int ADD_PRODUCT_ACTIVITY_REQUEST_CODE = 3;
	public static ActionBar actionBar;
	public BillType selectedBillType;
	ArrayList<Promotion> customerPromotionsList;
	ArrayList<Discounts> discountsList;
	public static ViewPager viewPager;
	/**
	 * Replaced in onCreate with the targets for the current accounting period, the target store
	 * and the current customer.
	 */
	public static ArrayList<CustomerTarget> targetsList = new ArrayList<CustomerTarget>();
	BillTabPagerAdapter billTabPagerAdapter;
	String storeGuid;
	/**
	 * Serial numbers keyed by string. Both maps are reset to empty in onCreate and onBackPressed,
	 * and ProCheck replaces the bonus-item map before each promotion check.
	 */
	public static HashMap<String, String> OldSerialNumber = new HashMap<String, String>();
	public static HashMap<String, String> OldSerialNumber_Bonus_item = new HashMap<String, String>();
	/**
	 * True once ProCheck has run, or has found nothing to check, for the current items. Opening a
	 * bill, creating a new one and returning from the add-product screen set it back to false.
	 * While it is false, SaveCheck refuses an output bill whose items have offers.
	 */
	public static boolean ProChkBillIsDone = false;
	/**
	 * This flag and the next are read in SaveBill to decide whether the bill's payment entry is
	 * recreated, updated or deleted.
	 */
	public static boolean check_find_entry;
	public static boolean check_Delete_entry;
	/**
	 * The bill passed in to view or edit, or null for a new bill. After a successful save it is
	 * replaced with the saved state, so the save, close and share actions compare the current bill
	 * against what was last stored.
	 */
	Bill BillToLoad;
	/**
	 * Set by onCreate (true for a loaded bill, false for a new one) and by SaveBill. A barcode
	 * edit clears it, and the close, back and menu logic branch on it.
	 */
	public static boolean savedInDatabase;
	public static ArrayList<Cheque> checksList;
	/**
	 * Subtracted from the customer balance in IsCustomerAccountOverMaxDebt before this bill's
	 * remaining amount is added.
	 */
	public static double oldRemaining;
	MenuItem mnu2;
	EditText edBarCode;
	public static BillType staticSelectedBillType;
	Bundle savedInstanceState;
	JSONObject jsonObject;
	/**
	 * Set from the server response on the background save thread. Once true, SaveCheck refuses
	 * another save and barcode edits on a loaded bill show the synced message.
	 */
	boolean billSynced = false;
	/**
	 * Budget changes returned by CalculatePromotion during SaveBill. The background thread uploads
	 * any that are not yet synced.
	 */
	ArrayList<PromotionsBudget> promotionsBudgets;
	Switch ScanSwitch;
	/**
	 * Page fragments. They are recovered from the saved-state bundle in onCreate and stored back
	 * in onSaveInstanceState under the same keys.
	 */
	BillDetailsFragment billDetailsFragment;

	BillCustomerTargetsFragment billCustomerTargetsFragment;
	BillDiscountsFragment billDiscountsFragment;
	BillPaymentFragment billPaymentFragment;
	BillProductsFragment billProductsFragment;

	/**
	 * Builds the screen. The order matters: CurrentBill and selectedBillType must exist before
	 * setPayType, targets and the GPRS checks run, and the saved-state restore at the end can
	 * replace CurrentBill with the serialized copy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_activity);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		GlobalClass.StaticCore.overrideActivityFonts(this, getWindow().getDecorView().getRootView());
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// May be null when only BillToLoad is passed. It is then replaced below from the loaded
		// header's TypeGuid.
		selectedBillType = (BillType) getIntent().getSerializableExtra("selectedBillType");
		// Loaded on demand because the rest of onCreate and the barcode handler dereference
		// Distributor_2 without further checks.
		if (GlobalClass.Distributor_2 == null) {
			GlobalClass.Distributor_2 = Distributor.Get(BillActivity.this);
		}
		edBarCode = (EditText) findViewById(R.id.edScanBarCode);
		edBarCode.setEnabled(true);
		edBarCode.setFocusable(true);
		// Losing focus turns the action-bar scan switch off, so the switch reflects whether the
		// barcode field is ready to receive scanner input.
		edBarCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean b) {
				if (!b && ScanSwitch != null) {
					ScanSwitch.setChecked(false);
				}

			}
		});

		// A scanner types the code into this field followed by a newline. Only the arrival of a
		// newline triggers a lookup.
		edBarCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				GlobalClass.hideKeyboard(BillActivity.this);
				// Strips the final character as the newline. For example, "12345\n" (length 6)
				// gives subSequence(0, 5) = "12345". An input of just "\n" gives an empty code and
				// is ignored.
				if (s.toString().contains("\n")) {
					String barCode = s.subSequence(0, s.length() - 1).toString();
					if (barCode.length() > 0) {
						// A loaded bill accepts scanned items only offline and only when the
						// distributor may update bills. Otherwise a toast explains whether the
						// bill is synced or the permission is missing.
						if (BillToLoad != null) {
							if (GlobalClass.WorkOnline == false && GlobalClass.Distributor_2.CanUpdateBill) {
								addItemAndUpdateDetailsFragment(barCode);
							} else {
								if (billSynced)
									Toast.makeText(BillActivity.this, getResources().getString(R.string.can_not_update_invoice_invoice_synced), Toast.LENGTH_SHORT).show();
								if (!GlobalClass.Distributor_2.CanUpdateBill)
									Toast.makeText(BillActivity.this, getResources().getString(R.string.no_permission_to_update_invoice), Toast.LENGTH_SHORT).show();
							}
						} else
							addItemAndUpdateDetailsFragment(barCode);
					}
					// Clearing the field fires onTextChanged again with empty text. That text has
					// no newline, so nothing further happens and the field is ready for the next
					// code.
					edBarCode.setText("");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Clears serial numbers left in these static maps by a previous bill screen.
		OldSerialNumber = new HashMap<String, String>();
		OldSerialNumber_Bonus_item = new HashMap<String, String>();
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
		}
		viewPager = (ViewPager) findViewById(R.id.billviewPager);
		// This listener and the tab listener below mirror each other: swiping the pager selects
		// the tab, and selecting a tab moves the pager to the tab's position. Tab order therefore
		// has to match page order.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar = getActionBar();
				if (actionBar != null) {
					actionBar.setSelectedNavigationItem(position);
				}
			}
		});

		ActionBar.TabListener tabListener = new ActionBar.TabListener() {

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
			}

			@Override
			public void onTabSelected(final ActionBar.Tab tab, FragmentTransaction transaction) {
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {

			}
		};
		ActionBar.Tab itemsTab;
		ActionBar.Tab productsTab;
		ActionBar.Tab discountsTab;
		// View-only mode (extra value 3) gets three tabs: details, discounts and target. Every
		// other value gets five tabs: products, details, payments, discounts and target. The
		// adapter is given the same count.
		if (getIntent().getIntExtra("BillToLoadViewOnly", 0) == 3) {
			billTabPagerAdapter = new BillTabPagerAdapter(getSupportFragmentManager(), 3);
			itemsTab = actionBar.newTab().setText(getResources().getString(R.string.details)).setTabListener(tabListener);
			actionBar.addTab(itemsTab);
			discountsTab = actionBar.newTab().setText(getResources().getString(R.string.discounts)).setTabListener(tabListener);
			actionBar.addTab(discountsTab);
			itemsTab = actionBar.newTab().setText(getResources().getString(R.string.target)).setTabListener(tabListener);
			actionBar.addTab(itemsTab);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			// No countdown timer is used when only viewing a bill.
			TimeCountDown.useTimer = false;
		} else {
			billTabPagerAdapter = new BillTabPagerAdapter(getSupportFragmentManager(), 5);
			itemsTab = actionBar.newTab().setText(getResources().getString(R.string.products)).setTabListener(tabListener);
			actionBar.addTab(itemsTab);
			productsTab = actionBar.newTab().setText(getResources().getString(R.string.details)).setTabListener(tabListener);
			actionBar.addTab(productsTab);
			productsTab = actionBar.newTab().setText(getResources().getString(R.string.payments)).setTabListener(tabListener);
			actionBar.addTab(productsTab);
			discountsTab = actionBar.newTab().setText(getResources().getString(R.string.discounts)).setTabListener(tabListener);
			actionBar.addTab(discountsTab);
			productsTab = actionBar.newTab().setText(getResources().getString(R.string.target)).setTabListener(tabListener);
			actionBar.addTab(productsTab);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
		billTabPagerAdapter.setSelectedBillType(selectedBillType);
		viewPager.setAdapter(billTabPagerAdapter);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		checksList = new ArrayList<Cheque>();

		// Same store rule as SaveBill and the scanner path: the verification store when GPRS is
		// used, otherwise the distributor's own store.
		String targetStoreGuid;
		if (GlobalClass.Distributor_2 != null && GlobalClass.Distributor_2.CanUseGPRS) {
			targetStoreGuid = GlobalClass.Distributor_2.VerificationStore;
		} else {
			targetStoreGuid = GlobalClass.Distributor_2.StoreGuid;
		}

		// Opening an existing bill turns the countdown timer off, whatever the view-only flag
		// says.
		if (getIntent().hasExtra("BillToLoad") == true) {
			TimeCountDown.useTimer = false;
		}
		BillToLoad = (Bill) getIntent().getSerializableExtra("BillToLoad");
		AccountingPeriod period = AccountingPeriod.GetCurrentPriod(this);
		// Editing an existing bill. CurrentBill is rebuilt from BillToLoad's field values with new
		// list objects, so adding or removing items, discounts or cheques on CurrentBill leaves
		// BillToLoad's lists as they were for the later comparisons.
		if (BillToLoad != null) {
			GlobalClass.CurrentCustomer = Customer.Get(BillActivity.this, BillToLoad.Header.CustomerGuid);
			GetCustomerPromotionsList();
			// Builds one "0" per customer promotion, so three promotions give "000". The string
			// goes into the BillItem slot that copyBill fills from PossiblePro.
			String proId = "";
			for (int i = 0; i < customerPromotionsList.size(); i++) {
				proId += "0";
			}
			savedInDatabase = true;
			ArrayList<BillItem> Items = new ArrayList<BillItem>();
			for (BillItem item : BillToLoad.Items) {
				BillItem i = new BillItem(item.Guid, item.ParentGuid, item.ItemProduct, item.Number, item.Qty, item.BonusQty, item.Unity, item.BonusUnity,
						item.Price, item.PriceIndex, item.Discount, item.Extra, item.Notes, item.Vat, item.VatRatio, item.Total, item.ProNumber, item.ProType,
						item.ProId, proId, item.PrintPrice, item.TotalDiscountPercent, item.TotalExtraPercent, item.serialNumbers);
				// Stores each loaded item's quantity in preferences as a float, keyed by the
				// item's material guid.
				GlobalClass.saveFloatInPreferences(this, (float) item.Qty, item.ItemProduct.MaterialGuid);
				Items.add(i);
			}
			// The header is rebuilt with 0 in the argument after IsOrder, as copyBill also does.
			GlobalClass.CurrentBill = new Bill(
					new BillHeader(BillToLoad.Header.Guid, BillToLoad.Header.TypeGuid, BillToLoad.Header.Number, BillToLoad.Header.CustomerGuid,
							BillToLoad.Header.Date, BillToLoad.Header.Notes, BillToLoad.Header.Total, BillToLoad.Header.TotalDisc,
							BillToLoad.Header.AroundDisc, BillToLoad.Header.TotalItemDisc, BillToLoad.Header.TotalExtra, BillToLoad.Header.PayType,
							BillToLoad.Header.FirstPay, BillToLoad.Header.Deleted, BillToLoad.Header.Posted, BillToLoad.Header.VisitGuid,
							BillToLoad.Header.StoreGuid, BillToLoad.Header.IsSync, BillToLoad.Header.IsOrder, 0, BillToLoad.Header.Vat,
							BillToLoad.Header.CurNumber, BillToLoad.Header.CurVal, BillToLoad.Header.Signature, BillToLoad.Header.Bill_Number,
							BillToLoad.Header.PreviousBalance, BillToLoad.Header.CurrentBalance),
					Items,
					new ArrayList<BillDiscount>(BillToLoad.Discounts),
					new ArrayList<Cheque>(BillToLoad.cheques),
					new Entry(BillToLoad.Entry_2.Guid, BillToLoad.Entry_2.TripGuid, BillToLoad.Entry_2.TypeGuid, BillToLoad.Entry_2.Number,
							BillToLoad.Entry_2.CustomerGuid, BillToLoad.Entry_2.Date, BillToLoad.Entry_2.Notes, BillToLoad.Entry_2.Debit,
							BillToLoad.Entry_2.Credit, BillToLoad.Entry_2.Deleted, BillToLoad.Entry_2.VisitGuid, BillToLoad.Entry_2.IsSync,
							BillToLoad.Entry_2.CurrencyGuid, BillToLoad.Entry_2.CurrencyVal, BillToLoad.Entry_2.Signature, BillToLoad.Entry_2.ParentGuid),
					BillToLoad.Type);
			// The bill type comes from the database by the loaded header's TypeGuid and overrides
			// the intent's value. It is pushed to the adapter again because the earlier call used
			// the intent value.
			selectedBillType = BillType.Get(this, BillToLoad.Header.TypeGuid);
			billTabPagerAdapter.setSelectedBillType(selectedBillType);
			ProChkBillIsDone = false;
		} else {
			// A new bill needs selectedBillType from the intent, because its btGuid is read here
			// without a null check.
			BillHeader bh = new BillHeader();
			bh.TypeGuid = selectedBillType.btGuid;
			GlobalClass.CurrentBill = new Bill(bh, new ArrayList<BillItem>(), new ArrayList<BillDiscount>(), new ArrayList<Cheque>(), new Entry(),
					selectedBillType);
			ProChkBillIsDone = false;
			savedInDatabase = false;
		}

		staticSelectedBillType = selectedBillType;
		// Needs GlobalClass.CurrentCustomer to be set: by the caller for a new bill, or from the
		// loaded header above.
		targetsList = CustomerTarget.GetCustomerTargetsList(this, period.Guid, targetStoreGuid, GlobalClass.CurrentCustomer.CustomerGuid, true);
		// Keeps every page alive at once; for example, five tabs give a limit of 4.
		viewPager.setOffscreenPageLimit(actionBar.getTabCount() - 1);
		if (GlobalClass.CurrentCustomer != null) {
			// Discounts valid for today. They are copied into a presized array that SaveBill later
			// iterates to write bill discounts.
			discountsList = Discounts.GetDiscountsListForCustomer(this, new Date());
			GlobalClass.CustomerDiscount = new Discounts[discountsList.size()];
			GlobalClass.CustomerDiscount = discountsList.toArray(GlobalClass.CustomerDiscount);
		}
		if (BillToLoad != null) {
			// Puts the stored values of a loaded bill's discounts back onto the matching customer
			// discounts, matched by DiscountGuid. The first match ends the inner loop.
			ArrayList<BillDiscount> billDiscount = BillDiscount.GetBillDiscountsList(this, BillToLoad.Header.Guid);
			for (int i = 0; i < GlobalClass.CustomerDiscount.length; i++) {
				if (billDiscount != null) {
					for (int j = 0; j < billDiscount.size(); j++) {
						if (GlobalClass.CustomerDiscount[i].Guid.equals(billDiscount.get(j).DiscountGuid)) {
							GlobalClass.CustomerDiscount[i].CalcedValue = billDiscount.get(j).Value;

							// Customer-edited values, percent and custom value are restored only
							// for discounts that the bill marks as customer-changed.
							if (billDiscount.get(j).CustomerChanged) {
								GlobalClass.CustomerDiscount[i].CalcedCustomValue = billDiscount.get(j).Value;
								GlobalClass.CustomerDiscount[i].CustomPercent = billDiscount.get(j).percent;
								GlobalClass.CustomerDiscount[i].CustomValue = billDiscount.get(j).CustomValue;
							}
							break;
						}
					}
				}
			}
		}

		// GPRS distributors must work online with an endpoint configured. Otherwise the screen
		// closes right away, after CurrentBill and the statics above have already been replaced.
		if (GlobalClass.Distributor_2 != null && GlobalClass.Distributor_2.CanUseGPRS) {
			if (GlobalClass.WorkOnline == false) {
				Toast.makeText(BillActivity.this, R.string.can_not_use_offline_mode, Toast.LENGTH_LONG).show();
				finish();
				return;
			} else if (GlobalClass.StaticCore.GetEndPointURL().length() == 0) {
				Toast.makeText(BillActivity.this, R.string.must_set_external_host_address, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		}
		TextView tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
		tvCustomerName.setText(GlobalClass.CurrentCustomer.getName());

		// Any running timer is cancelled and replaced, so only one countdown ticks, once every
		// 1000 ms, into tvTimer.
		if (TimeCountDown.useTimer) {
			if (GlobalClass.timer == null) {
				GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000, (TextView) findViewById(R.id.tvTimer));
				TimeCountDown.mediaPlayer = MediaPlayer.create(BillActivity.this, R.raw.beep);
				TimeCountDown.anim = new AlphaAnimation(1.0f, 1.0f);
			} else {
				GlobalClass.timer.cancel();
				GlobalClass.timer = null;
				GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000, (TextView) findViewById(R.id.tvTimer));
				TimeCountDown.mediaPlayer = MediaPlayer.create(BillActivity.this, R.raw.beep);
				TimeCountDown.anim = new AlphaAnimation(1.0f, 1.0f);
			}

			GlobalClass.timer.start();
		}
		// Resets the promotion counter. The customer promotions are then loaded again so the list
		// exists for new bills too; the menu, ProCheck and the barcode paths call size() on it.
		GlobalClass.promotionId = 0;
		Promotion.GetPromotionsQTYList(BillActivity.this, 0, "");
		GetCustomerPromotionsList();
		// For a new output bill in online GPRS mode, the distributor's stock is fetched off the UI
		// thread while a progress dialog blocks input.
		if (GlobalClass.Distributor_2.CanUseGPRS && GlobalClass.WorkOnline && (BillToLoad == null) && selectedBillType.bIsOutput) {
			final ProgressDialog progress = ProgressDialog.show(BillActivity.this, getResources().getString(R.string.please_wait),
					getString(R.string.loading_stock), true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					DistributionServiceClient.InitMatOfDistributor(new DeviceUuidFactory(BillActivity.this).getDeviceUuid().toString());
					final JSONArray array = DistributionServiceClient.GetMaterialStock();
					// Local stock is cleared and refilled only when the fetch returned data, so a
					// failed fetch keeps the previous stock and only shows the failure toast.
					if (array != null) {
						MaterialStock.DeleteAll(BillActivity.this);
						MaterialStock.SaveInDatabase(BillActivity.this, array);
					}
					// Dialog and toast work has to happen on the UI thread, so the worker hands
					// the result back through runOnUiThread.
					BillActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (progress != null && progress.isShowing()) {
									progress.dismiss();
								}
								if (array != null) {
									Toast.makeText(BillActivity.this, R.string.getting_stock_success, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(BillActivity.this, R.string.getting_stock_fail, Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								GlobalClass.StaticCore.SendRepotEx(e);
							}
						}
					});
				}
			}).start();
		}
		// Runs after CurrentBill is built, since it reads and sets CurrentBill's pay type.
		setPayType();

		// Recreation after the system saved state. Fragments come back under the keys written in
		// onSaveInstanceState, and CurrentBill is replaced by the serialized copy, discarding the
		// one built above.
		if (savedInstanceState != null) {
			if (getIntent().getIntExtra("BillToLoadViewOnly", 0) == 3) {
				billDetailsFragment = (BillDetailsFragment) getSupportFragmentManager().getFragment(savedInstanceState, "billDetailsFragment");
				billCustomerTargetsFragment = (BillCustomerTargetsFragment) getSupportFragmentManager().getFragment(savedInstanceState,
						"billCustomerTargetsFragment");
				billDiscountsFragment = (BillDiscountsFragment) getSupportFragmentManager().getFragment(savedInstanceState, "billDiscountsFragment");
			} else {
				billDetailsFragment = (BillDetailsFragment) getSupportFragmentManager().getFragment(savedInstanceState, "billDetailsFragment");
				billCustomerTargetsFragment = (BillCustomerTargetsFragment) getSupportFragmentManager().getFragment(savedInstanceState,
						"billCustomerTargetsFragment");
				billDiscountsFragment = (BillDiscountsFragment) getSupportFragmentManager().getFragment(savedInstanceState, "billDiscountsFragment");

				billPaymentFragment = (BillPaymentFragment) getSupportFragmentManager().getFragment(savedInstanceState, "billPaymentFragment");
				billProductsFragment = (BillProductsFragment) getSupportFragmentManager().getFragment(savedInstanceState, "billProductsFragment");
				// Falls back to the bill type saved in the bundle. billPaymentFragment is assumed
				// to have been restored here.
				if (selectedBillType == null) {

					selectedBillType = (BillType) savedInstanceState.getSerializable("selectedBillType");
					billPaymentFragment.setSelectedBillType(selectedBillType);
				} else {
					billPaymentFragment.setSelectedBillType(selectedBillType);
				}

			}
			try {
				GlobalClass.CurrentBill = (Bill) savedInstanceState.getSerializable("CurrentBill");
			} catch (Exception e) {
				GlobalClass.StaticCore.SendRepotEx(e);
			}
		} else {
			if (billDetailsFragment != null) {
				if (billCustomerTargetsFragment == null) {
					billCustomerTargetsFragment = new BillCustomerTargetsFragment();
					getSupportFragmentManager().beginTransaction().add(R.id.billviewPager, billCustomerTargetsFragment).commit();
				} else if (billDiscountsFragment == null) {
					billDiscountsFragment = new BillDiscountsFragment();
					getSupportFragmentManager().beginTransaction().add(R.id.billviewPager, billDiscountsFragment).commit();
				} else if (billPaymentFragment == null) {
					billPaymentFragment = new BillPaymentFragment();
					getSupportFragmentManager().beginTransaction().add(R.id.billviewPager, billPaymentFragment).commit();
				} else if (billProductsFragment == null) {
					billProductsFragment = new BillProductsFragment();
					getSupportFragmentManager().beginTransaction().add(R.id.billviewPager, billProductsFragment).commit();
				}
			}
		}
		// Input-only bill types show their name pulsing between white and crimson. The cycle lasts
		// one second, reverses and repeats without end.
		TextView billName = (TextView) findViewById(R.id.tvBillName);
		if (selectedBillType != null) {
			billName.setText(selectedBillType.getName());
			if (selectedBillType.bIsInput && !selectedBillType.bIsOutput) {
				billName.setTextColor(getResources().getColor(R.color.Crimson));
				ObjectAnimator animator = ObjectAnimator.ofInt(billName, "textColor", Color.WHITE, getResources().getColor(R.color.Crimson), Color.WHITE);
				animator.setDuration(1000);
				animator.setEvaluator(new ArgbEvaluator());
				animator.setRepeatMode(Animation.REVERSE);
				animator.setRepeatCount(Animation.INFINITE);
				animator.start();
			}
		}
	}

	/**
	 * Saves the same fragment keys that onCreate reads for the current mode, plus the bill type,
	 * the promotion-check flag and the whole current bill.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (getIntent().getIntExtra("BillToLoadViewOnly", 0) == 3) {

			getSupportFragmentManager().putFragment(outState, "billCustomerTargetsFragment", billCustomerTargetsFragment);
			getSupportFragmentManager().putFragment(outState, "billDetailsFragment", billDetailsFragment);
			getSupportFragmentManager().putFragment(outState, "billDiscountsFragment", billDiscountsFragment);
			outState.putSerializable("selectedBillType", selectedBillType);
		} else {
			getSupportFragmentManager().putFragment(outState, "billCustomerTargetsFragment", billCustomerTargetsFragment);
			getSupportFragmentManager().putFragment(outState, "billDetailsFragment", billDetailsFragment);
			getSupportFragmentManager().putFragment(outState, "billDiscountsFragment", billDiscountsFragment);

			getSupportFragmentManager().putFragment(outState, "billPaymentFragment", billPaymentFragment);
			getSupportFragmentManager().putFragment(outState, "billProductsFragment", billProductsFragment);
			outState.putSerializable("selectedBillType", selectedBillType);

		}
		outState.putBoolean("ProChkBillIsDone", ProChkBillIsDone);
		try {
			outState.putSerializable("CurrentBill", GlobalClass.CurrentBill);
		} catch (Exception e) {
			GlobalClass.StaticCore.SendRepotEx(e);
		}
	}

	/**
	 * This runs after onCreate, so the restored flag overrides the false value onCreate assigns.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		ProChkBillIsDone = savedInstanceState.getBoolean("ProChkBillIsDone");

	}

	/**
	 * Stops the countdown and frees the beep player. onResume creates both again while the timer
	 * is in use.
	 */
	@Override
	public void onPause() {
		if (TimeCountDown.useTimer && GlobalClass.timer != null) {
			GlobalClass.timer.cancel();
			GlobalClass.timer = null;
			if (TimeCountDown.mediaPlayer != null)
				TimeCountDown.mediaPlayer.release();
			TimeCountDown.mediaPlayer = null;
			TimeCountDown.anim = null;
		}
		super.onPause();
	}

	/**
	 * Loads the promotions for the current customer's type. The -1 argument is passed through to
	 * Promotion.GetPromotionsList unchanged.
	 */
	private void GetCustomerPromotionsList() {
		customerPromotionsList = Promotion.GetPromotionsList(BillActivity.this, -1, GlobalClass.CurrentCustomer.CustomerTypeGuid);
	}

	/**
	 * Item ids 0 to 7 match the cases in onOptionsItemSelected. onPrepareOptionsMenu addresses the
	 * check-bonus item by index 4, the fifth item added.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem mnu1 = menu.add(0, 0, 0, getResources().getString(R.string._new));
		mnu1.setIcon(R.drawable.ic_menu_new_bill);
		mnu1.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		if (BillToLoad != null) {
			mnu1.setVisible(false);
		}

		MenuItem mnuSave = menu.add(0, 1, 1, getResources().getString(R.string.save));
		mnuSave.setIcon(R.drawable.ic_menu_save);
		mnuSave.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		if (BillToLoad != null) {
			// Because && binds tighter than ||, save is hidden for a loaded bill when the
			// distributor may not update bills or when the bill is already synced.
			if (BillToLoad != null && !GlobalClass.Distributor_2.CanUpdateBill || BillToLoad.Header.IsSync) {
				mnuSave.setVisible(false);
			}
		}

		MenuItem mnu3 = menu.add(0, 2, 2, getResources().getString(R.string.list_promotion));

		// The promotions item is shown with its icon when the customer has promotions, and hidden
		// when the list is null.
		if (customerPromotionsList != null) {
			if (customerPromotionsList.size() > 0) {
				mnu3.setIcon(R.drawable.listpromotion);
				mnu3.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				mnu3.setVisible(true);
			}
		} else {
			mnu3.setIcon(R.drawable.listpromotion);
			mnu3.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			mnu3.setVisible(false);
		}

		MenuItem mnu4 = menu.add(0, 3, 3, getResources().getString(R.string.close));
		mnu4.setIcon(R.drawable.ic_menu_cancel);
		mnu4.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem mnu5 = menu.add(0, 4, 4, getResources().getString(R.string.check_bonus));
		mnu5.setIcon(R.drawable.ic_menu_add_promotion);
		mnu5.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// Promotion checking is not offered in view-only mode.
		if (getIntent().getIntExtra("BillToLoadViewOnly", 0) == 3) {
			mnu5.setVisible(false);
		}

		MenuItem mnu6 = menu.add(0, 5, 5, getResources().getString(R.string.signature));
		mnu6.setIcon(R.drawable.signature);
		mnu6.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		MenuItem mnu7 = menu.add(0, 6, 6, getResources().getString(R.string.print));
		mnu7.setIcon(R.drawable.ic_menu_print);
		mnu7.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// A new bill has no print item. After SaveBill, invalidateOptionsMenu rebuilds the menu
		// with BillToLoad set, so this branch decides instead; it hides printing for an unsynced,
		// editable bill when working offline.
		if (BillToLoad != null) {
			if (GlobalClass.Distributor_2.CanUpdateBill && !BillToLoad.Header.IsSync && !GlobalClass.WorkOnline) {
				mnu7.setVisible(false);
			}
		} else {
			mnu7.setVisible(false);
		}
		// view the scan barcode button
		mnu2 = menu.add(0, 7, 7, getResources().getString(R.string.scan_barcode));
		// The scan switch is an action view. Turning it on gives the hidden barcode field focus so
		// scanner keystrokes land there, and turning it off clears that focus.
		View view = getLayoutInflater().inflate(R.layout.switch_icon, null);
		ScanSwitch = (Switch) view.findViewById(R.id.switchForActionBar);

		ScanSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					edBarCode.requestFocus();
				} else {
					edBarCode.clearFocus();
				}

			}
		});
		mnu2.setActionView(view);
		mnu2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	/**
	 * In offline editable mode, check-bonus is disabled once the bill is saved and checked, and
	 * enabled otherwise. In other modes it keeps its current state.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (GlobalClass.WorkOnline == false && GlobalClass.Distributor_2.CanUpdateBill) {
			if (savedInDatabase && ProChkBillIsDone == true) {

				menu.getItem(4).setEnabled(false);
			} else {

				menu.getItem(4).setEnabled(true);
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;

		switch (item.getItemId()) {
			case 0:
				// Unsaved items trigger a confirmation before the screen is restarted for a new
				// bill.
				if (GlobalClass.CurrentBill.Items.size() > 0 && savedInDatabase == false) {
					ShowPrepareNewBillDialog();
				} else {
					CreateNewBill();
				}
				break;
			case 1:
				// Save. When a loaded bill's total, pay type, first pay, entry credit and debit,
				// item count and per-item bonus quantities all match the current bill, nothing is
				// saved and a toast says it was saved before. Any difference leads to the
				// confirmation dialog.
				if (SaveCheck()) {
					viewPager.setCurrentItem(1);
					if (BillToLoad != null) {
						if (BillToLoad.GetTotal(BillActivity.this) == GlobalClass.CurrentBill.GetTotal(BillActivity.this)
								&& BillToLoad.Header.PayType == GlobalClass.CurrentBill.Header.PayType
								&& BillToLoad.Header.FirstPay == GlobalClass.CurrentBill.Header.FirstPay
								&& BillToLoad.Entry_2.Credit == GlobalClass.CurrentBill.Entry_2.Credit
								&& BillToLoad.Entry_2.Debit == GlobalClass.CurrentBill.Entry_2.Debit) {
							if (BillToLoad.Items.size() == GlobalClass.CurrentBill.Items.size()) {
								if (!CheckChangeINBonus(BillToLoad.Items, GlobalClass.CurrentBill.Items)) {
									Toast.makeText(BillActivity.this, getResources().getString(R.string.invoice_saved_previously), Toast.LENGTH_SHORT).show();
									SaveCheck();
								} else {
									ShowSaveConfirmationDialog();
								}

							} else {
								ShowSaveConfirmationDialog();
							}
						} else {
							ShowSaveConfirmationDialog();
						}
					} else {
						ShowSaveConfirmationDialog();
					}
				}
				break;
			case 2:
				i = new Intent(BillActivity.this, PromotionsListActivity.class);
				int priceType;
				if (GlobalClass.Distributor_2.UseCustomerPrice) {
					priceType = GlobalClass.CurrentCustomer.DefaultPrice;
				} else {
					priceType = selectedBillType.DefPrice;
				}
				// When the resolved price type is 2048, the customer's default price is sent
				// instead.
				i.putExtra("priceType", priceType == 2048 ? GlobalClass.CurrentCustomer.DefaultPrice : priceType);
				startActivity(i);
				break;
			case 3:
				// Any list size passes the first test, so every unsaved bill, even an empty one,
				// goes to the discard dialog. A saved bill closes directly only when its totals,
				// payments and item count still match BillToLoad.
				if (GlobalClass.CurrentBill.Items.size() >= 0 && savedInDatabase == false) {
					ShowDiscardConfirmationDialog();
				} else if (GlobalClass.CurrentBill.Items.size() > 0 && (savedInDatabase || BillToLoad != null)) {
					// BillToLoad is not null here: it is either the loaded bill or the copy
					// SaveBill assigns after a successful save.
					if (BillToLoad.GetTotal(BillActivity.this) == GlobalClass.CurrentBill.GetTotal(BillActivity.this)
							&& BillToLoad.Header.PayType == GlobalClass.CurrentBill.Header.PayType
							&& BillToLoad.Header.FirstPay == GlobalClass.CurrentBill.Header.FirstPay
							&& BillToLoad.Entry_2.Credit == GlobalClass.CurrentBill.Entry_2.Credit
							&& BillToLoad.Entry_2.Debit == GlobalClass.CurrentBill.Entry_2.Debit) {
						if (BillToLoad.Items.size() == GlobalClass.CurrentBill.Items.size()) {
							onBackPressed();
						} else {
							ShowDiscardConfirmationDialog();
						}
					} else {
						ShowDiscardConfirmationDialog();
					}

				} else if (GlobalClass.CurrentBill.Items.size() == 0 && BillToLoad == null) {
					onBackPressed();
					if (BillToLoad == null) {
						GlobalClass.CurrentBill = null;
					}
				}
				break;
			case 4:
				// After the promotion check, the details page (pager index 1) is refreshed in
				// place if it is showing. Otherwise the pager and tab switch to it.
				ProCheck();
				if (viewPager.getCurrentItem() == 1) {
					int currentTab = viewPager.getCurrentItem();
					// instantiateItem hands back the fragment for page 1, and the cast assumes
					// that page holds a BillDetailsFragment.
					Fragment adapterFragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, currentTab);
					((BillDetailsFragment) adapterFragment).FillBillItemsListView();
				} else {
					viewPager.setCurrentItem(1);
					actionBar.setSelectedNavigationItem(1);
				}
				break;
			case 5:
				i = new Intent(BillActivity.this, CaptureSignatureActivity.class);
				// An existing signature is passed to the capture screen. The returned bytes are
				// stored in onActivityResult under CAPTURE_SIGNATURE_REQUEST_CODE.
				if (GlobalClass.CurrentBill.Header.Signature != null && GlobalClass.CurrentBill.Header.Signature.length > 0) {
					i.putExtra("base64SignaturePng", GlobalClass.CurrentBill.Header.Signature);
				}
				startActivityForResult(i, CAPTURE_SIGNATURE_REQUEST_CODE);
				break;
			case 6:
				try {
					if (GlobalClass.CurrentBill != null && GlobalClass.CurrentBill.Header != null) {
						// Printing and sharing go through the AfterSave screen, identified by the
						// bill header guid.
						PrintShareControl.startAfterSave(BillActivity.this, AfterSave.class, GlobalClass.CurrentBill.Header.Guid, PrintOperationTypes.bill);
					} else {
						Toast.makeText(BillActivity.this, getResources().getText(R.string.no_response), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
				break;

		}
		return true;
	}

	@SuppressWarnings("deprecation")
	protected void Share() {
		try {
			// Sharing uses the same unchanged-since-save test as the close action. Otherwise a
			// warning asks the user to save first.
			if (GlobalClass.CurrentBill.Items.size() > 0 && (savedInDatabase || BillToLoad != null)) {
				if (BillToLoad.GetTotal(BillActivity.this) == GlobalClass.CurrentBill.GetTotal(BillActivity.this)
						&& BillToLoad.Header.PayType == GlobalClass.CurrentBill.Header.PayType
						&& BillToLoad.Header.FirstPay == GlobalClass.CurrentBill.Header.FirstPay
						&& BillToLoad.Entry_2.Credit == GlobalClass.CurrentBill.Entry_2.Credit
						&& BillToLoad.Entry_2.Debit == GlobalClass.CurrentBill.Entry_2.Debit) {
					Intent i = new Intent();
					i.setAction(Intent.ACTION_SEND);
					// The bill is rendered as a bitmap and sent as an image stream. A null bitmap
					// or URI ends the action silently.
					Bitmap bill = GlobalClass.CurrentBill.ExportToBitmap(BillActivity.this);
					if (bill == null)
						return;
					Uri imgUri = GlobalClass.StaticCore.getImageUri(BillActivity.this, bill);
					if (imgUri != null) {
						i.putExtra(Intent.EXTRA_STREAM, imgUri);
						i.setType("image/*");
						startActivity(Intent.createChooser(i, getResources().getString(R.string.share_by)));
					}
				} else {
					Utilities.showWarningDialog(BillActivity.this, R.string.dialog_warning, R.string.save_invoice_first);
				}
			} else {
				Utilities.showWarningDialog(BillActivity.this, R.string.dialog_warning, R.string.save_invoice_first);
			}
		} catch (Exception e) {
			GlobalClass.StaticCore.SendRepotEx(e);
		}

	}

	private void ShowPrepareNewBillDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(BillActivity.this);
		builder.setTitle(getResources().getString(R.string.confirm));
		builder.setMessage(getResources().getString(R.string.new_bill_confirmation));
		builder.setPositiveButton(getResources().getString(R.string.yes), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CreateNewBill();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.no), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Finishes and relaunches with only the bill type, without BillToLoad, so the new instance
	 * starts with an empty bill and resets the statics in its onCreate.
	 */
	private void CreateNewBill() {
		ProChkBillIsDone = false;
		BillActivity.this.finish();
		Intent i = new Intent(BillActivity.this, BillActivity.class);
		i.putExtra("selectedBillType", this.selectedBillType);
		BillActivity.this.startActivity(i);
	}

	public void ShowSaveConfirmationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(BillActivity.this);
		builder.setTitle(getResources().getString(R.string.confirm));
		builder.setMessage(getResources().getString(R.string.save_bill_confirmation));
		builder.setPositiveButton(getResources().getString(R.string.yes), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// After a successful local save the menu is rebuilt. Offline, the print screen
				// opens at once; online, the background thread in SaveBill opens it after the
				// server replies.
				if (SaveBill()) {
					invalidateOptionsMenu();
					if (!GlobalClass.WorkOnline) {
						PrintShareControl.startAfterSave(BillActivity.this, AfterSave.class, GlobalClass.CurrentBill.Header.Guid,
								PrintOperationTypes.bill);
					}
				}
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.no), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alert = builder.create();
		alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		alert.show();
	}

	/**
	 * Deletes the bill locally and reverses its statement rows. When the bill was saved and the
	 * app works online, a background request also deletes it on the server. The screen closes
	 * without waiting for that request.
	 */
	protected void DeleteBill() {
		if (!DeleteCheck())
			return;
		try {
			boolean success1 = Bill.Delete(BillActivity.this, GlobalClass.CurrentBill.Header.Guid);
			deleteBillFromStatements(GlobalClass.CurrentBill, GlobalClass.CurrentCustomer.CustomerGuid);
			if (savedInDatabase == true && GlobalClass.WorkOnline) {

				final ProgressDialog progress = ProgressDialog.show(BillActivity.this, getResources().getString(R.string.please_wait),
						getString(R.string.delete_bill), true);
				new Thread(new Runnable() {
					@Override
					public void run() {
						DistributionServiceClient.DeleteBill(GlobalClass.CurrentBill.Header.Guid);
						BillActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if (progress != null && progress.isShowing()) {
										progress.dismiss();
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}

							}
						});
					}
				}).start();

			}
			if (success1)
				Toast.makeText(BillActivity.this, getResources().getString(R.string.invoice_deleted), Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(BillActivity.this, getResources().getString(R.string.error_deleting_invoice), Toast.LENGTH_SHORT).show();
			finish();
		} catch (Exception e) {
			Toast.makeText(BillActivity.this, getResources().getString(R.string.error_deleting_invoice), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Deletion needs a stored or loaded bill and is refused for a loaded bill that is already
	 * synced.
	 */
	@SuppressWarnings("deprecation")
	private boolean DeleteCheck() {
		// check if there are an current bill..
		if (savedInDatabase == false && BillToLoad == null)
			return false;
		if (BillToLoad != null && savedInDatabase && BillToLoad.Header.IsSync) {
			Toast.makeText(BillActivity.this, getResources().getString(R.string.cannot_delete_synced_invoice), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Saves CurrentBill locally, then posts statements, entry and discounts, and starts the upload
	 * thread. The returned value reflects the local save only, because the upload finishes later
	 * on that thread.
	 */
	public boolean SaveBill() {
		Bill.Delete(BillActivity.this, GlobalClass.CurrentBill.Header.Guid);
		// Any exception in the body is kept and handled after the try block: it is reported,
		// savedInDatabase is cleared and false is returned.
		Exception ex = null;
		try {

			GlobalClass.CurrentBill.Header.TypeGuid = selectedBillType.btGuid;
			// sort number
			if (BillToLoad == null) {
				if (GlobalClass.CurrentBill.Type == null)
					GlobalClass.CurrentBill.Type = BillType.Get(this, GlobalClass.CurrentBill.Header.TypeGuid);
				Distributor.TypeOfSortNumberBill typeNumbering = GlobalClass.Distributor_2.GetTypeOfNumberingBill();
				switch (typeNumbering) {
					case numberingForEveryType:
						GlobalClass.CurrentBill.Header.Number = GlobalClass.CurrentBill.Type.GetNewNumber(BillActivity.this);
						break;
					case numberingByMaxNumber:
						GlobalClass.CurrentBill.Header.Number = BillHeader.GetNewNumber(BillActivity.this, GlobalClass.CurrentBill.Type.btGuid);
						break;
					case numberingForAllType:

						GlobalClass.CurrentBill.Header.Number = GlobalClass.Distributor_2.GetNewNumberAllTypeSales(BillActivity.this,
								selectedBillType.bIsOutput);
						break;
				}

			}
			// A loaded bill gets the localized "modified" marker appended once. The contains test
			// stops it being added again on later saves, so "note" becomes "note modified" and
			// stays so.
			if (BillToLoad != null && GlobalClass.CurrentBill.Header.Notes.contains(getResources().getString(R.string.modified)) == false)
				GlobalClass.CurrentBill.Header.Notes = GlobalClass.CurrentBill.Header.Notes + " " + getResources().getString(R.string.modified);
			GlobalClass.CurrentBill.Header.CustomerGuid = GlobalClass.CurrentCustomer.CustomerGuid;
			// The date is reset to now on every save, including edits of older bills.
			GlobalClass.CurrentBill.Header.Date = new Date();
			// Header totals are recomputed from the current items and discounts so the stored
			// header matches the lines.
			GlobalClass.CurrentBill.Header.Total = GlobalClass.CurrentBill.GetVisibleTotal(BillActivity.this);
			GlobalClass.CurrentBill.Header.TotalDisc = GlobalClass.CurrentBill.GetTotalDisc();
			GlobalClass.CurrentBill.Header.TotalItemDisc = GlobalClass.CurrentBill.GetTotalItemDisc();
			GlobalClass.CurrentBill.Header.TotalExtra = GlobalClass.CurrentBill.GetTotalExtra();
			GlobalClass.CurrentBill.Header.AroundDisc = GlobalClass.CurrentBill.GetBillAround(BillActivity.this);
			GlobalClass.CurrentBill.Header.Deleted = false;
			GlobalClass.CurrentBill.Header.Posted = false;

			// A bill opened through the intent keeps its own VisitGuid, and the current visit is
			// switched to that visit when it exists. Otherwise the bill is tied to
			// GlobalClass.CurrentVisit, which must then be set.
			if (BillToLoad != null) {
				if (getIntent().hasExtra("BillToLoad")) {

					GlobalClass.CurrentVisit = Visit.Get(BillActivity.this, GlobalClass.CurrentBill.Header.VisitGuid) != null
							? Visit.Get(BillActivity.this, GlobalClass.CurrentBill.Header.VisitGuid)
							: GlobalClass.CurrentVisit;
				} else {
					GlobalClass.CurrentBill.Header.VisitGuid = GlobalClass.CurrentVisit.Guid;
				}
			} else
				GlobalClass.CurrentBill.Header.VisitGuid = GlobalClass.CurrentVisit.Guid;

			if (GlobalClass.Distributor_2.CanUseGPRS) {
				storeGuid = GlobalClass.Distributor_2.VerificationStore;
			} else {
				storeGuid = GlobalClass.Distributor_2.StoreGuid;
			}

			GlobalClass.CurrentBill.Header.StoreGuid = storeGuid;
			GlobalClass.CurrentBill.Header.IsSync = false;
			GlobalClass.CurrentBill.Header.IsOrder = false;
			GlobalClass.CurrentBill.Header.Vat = GlobalClass.CurrentBill.GetTotalItemsVAT();
			// The currency number and value are fixed at 1. A missing currency guid falls back to
			// the default-currency option.
			GlobalClass.CurrentBill.Header.CurNumber = 1;
			GlobalClass.CurrentBill.Header.CurVal = 1;
			if (GlobalClass.CurrentBill.Header.CurrencyGUID == null) {
				Currency cur = Currency.Get(BillActivity.this,
						AmeenOption.GetByName(BillActivity.this, AmeenOption.KEY_AmnCfg_DefaultCurrency).Value);
				GlobalClass.CurrentBill.Header.CurrencyGUID = cur.Guid;
				GlobalClass.CurrentBill.Header.CurrencyValue = cur.CurrencyVal;
			}
			// Read before this bill's statements are written, so PreviousBalance excludes this
			// bill.
			GlobalClass.CurrentBill.Header.PreviousBalance = GlobalClass.CurrentCustomer.GetBalance();
			GlobalClass.CurrentCustomer.updateAroundBalance(BillActivity.this, GlobalClass.CurrentBill.AroundDiscountBalance,
					GlobalClass.CurrentCustomer.CustomerGuid);
			// An edited bill's earlier statement rows are reversed before AddBillToStatement posts
			// new ones, so the customer total does not count the bill twice.
			if (BillToLoad != null) {
				Bill.Delete(BillActivity.this, GlobalClass.CurrentBill.Header.Guid);
				deleteBillFromStatements(GlobalClass.CurrentBill, GlobalClass.CurrentCustomer.CustomerGuid);
			}
			// The dialog is dismissed either on the serial-number failure path below or by the
			// upload thread's UI runnable.
			final ProgressDialog progress = ProgressDialog.show(BillActivity.this, getResources().getString(R.string.please_wait),
					getString(R.string.save), true);
			if (GlobalClass.CurrentBill.SaveInDatabase(BillActivity.this)) {
				GlobalClass.CurrentBill.Header.UpdateBalance(BillActivity.this);
				// update serial no qty
				for (int i = 0; i < GlobalClass.CurrentBill.Items.size(); i++) {
					// For each item with serial numbers, quantities are updated and SN records
					// inserted. Return records are updated only when both steps succeed, and the
					// && skips the insert when the first step fails.
					BillItem item = GlobalClass.CurrentBill.Items.get(i);
					if (item.serialNumbers != null && item.serialNumbers.size() > 0) {
						if (OperationSerialNumber.UpdateQtySerialNumberOrSaveSerial(BillActivity.this, item.serialNumbers, GlobalClass.CurrentBill.Type)
								&& OperationSerialNumber.InsertSerialNumber_SN(item, BillActivity.this, selectedBillType)) {
							OperationSerialNumber.UpdateSerialNumberReturn(BillActivity.this, GlobalClass.CurrentBill.Items.get(i),
									GlobalClass.CurrentBill.Type);
						}
					}
				}
				// Online with a network, serial numbers are uploaded first. Any rejection deletes
				// the just-saved bill and returns false before statements or the entry are
				// written.
				if (GlobalClass.WorkOnline && GlobalClass.StaticCore.IsNetworkAvailable(BillActivity.this)) {
					if (!SendSerialNumberToService(GlobalClass.CurrentBill.Items)) {
						Bill.Delete(BillActivity.this, GlobalClass.CurrentBill.Header.Guid);
						if (progress != null && progress.isShowing()) {
							progress.dismiss();
						}
						return false;
					}

				}

				AddBillToStatement();

				if (GlobalClass.CurrentBill.Entry_2 != null) {
					// An entry is posted only when it carries a debit or credit amount.
					if (GlobalClass.CurrentBill.Entry_2.Debit > 0 || GlobalClass.CurrentBill.Entry_2.Credit > 0) {
						// For a loaded bill with neither flag set, a fresh entry is created with a
						// new guid, the current trip, a new number, the default currency and the
						// bill guid as parent. Other loaded bills update their entry, and new
						// bills save it.
						if (BillToLoad != null && check_find_entry == false && check_Delete_entry == false) {
							EntryType entryType = EntryType.Get(BillActivity.this, GlobalClass.CurrentBill.Entry_2.TypeGuid);
							GlobalClass.CurrentBill.Entry_2 = new Entry(UUID.randomUUID().toString(), Trip.Get(BillActivity.this).Guid, entryType.etGuid, Entry.GetNewNumber(BillActivity.this), GlobalClass.CurrentCustomer.CustomerGuid,
									GlobalClass.CurrentBill.Header.Date, "", GlobalClass.CurrentBill.Entry_2.Debit,
									GlobalClass.CurrentBill.Entry_2.Credit, false, GlobalClass.CurrentVisit.Guid, false,
									Currency.Get(BillActivity.this, AmeenOption.GetByName(BillActivity.this, AmeenOption.KEY_AmnCfg_DefaultCurrency).Value).Guid,
									Currency.Get(BillActivity.this, AmeenOption.GetByName(BillActivity.this, AmeenOption.KEY_AmnCfg_DefaultCurrency).Value).CurrencyVal,
									null, GlobalClass.CurrentBill.Header.Guid);
							GlobalClass.CurrentBill.Entry_2.SaveInDatabase(BillActivity.this);
						} else if (BillToLoad != null) {
							GlobalClass.CurrentBill.Entry_2.Update(BillActivity.this);
						} else {
							GlobalClass.CurrentBill.Entry_2.SaveInDatabase(BillActivity.this);
						}
						AddEntryToStatement(GlobalClass.CurrentBill.Entry_2);
					} else {
						// An entry without amounts is deleted only when both flags are set.
						if (check_Delete_entry && check_find_entry) {
							GlobalClass.CurrentBill.Entry_2.Delete(BillActivity.this);
						}

					}
				}
				// The visit's type string gets the bill marker appended once; the contains test
				// prevents duplicates. activeVisit follows whether a current visit exists.
				if (GlobalClass.CurrentVisit != null) {
					if (GlobalClass.temptypeOfVisit != null
							&& !(GlobalClass.temptypeOfVisit.contains(VisitType.IsBill.getValue()))) {
						GlobalClass.temptypeOfVisit = GlobalClass.temptypeOfVisit + VisitType.IsBill.getValue();
					}
					GlobalClass.activeVisit = true;
				} else
					GlobalClass.activeVisit = false;
				savedInDatabase = true;
				if (GlobalClass.CustomerDiscount != null && GlobalClass.CustomerDiscount.length > 0) {
					for (int i = 0; i < GlobalClass.CustomerDiscount.length; i++) {
						// One BillDiscount per customer discount, numbered by array index (three
						// discounts give 0, 1 and 2), with the value computed from the current
						// bill. A row already stored for this bill and discount guid is not
						// written again.
						BillDiscount billDiscount = new BillDiscount(i, UUID.randomUUID().toString(), GlobalClass.CurrentBill.Header.Guid,
								GlobalClass.CustomerDiscount[i].Guid, "", GlobalClass.CurrentBill.GetDiValue(GlobalClass.CustomerDiscount[i]),
								GlobalClass.CustomerDiscount[i].CustomValue, GlobalClass.CustomerDiscount[i].CustomPercent, false);
						if (BillDiscount.Get(BillActivity.this, GlobalClass.CurrentBill.Header.Guid, billDiscount.DiscountGuid) == null) {
							billDiscount.SaveInDatabase(BillActivity.this);
						}
					}
				}
				// Applies this bill's promotion usage to the budgets with the "+" sign and keeps
				// the changed budgets for upload.
				promotionsBudgets = new CalculatePromotion().updateBudgetPro(this, GlobalClass.CurrentBill.Items, customerPromotionsList, "+");

				Bill.Post(BillActivity.this, GlobalClass.CurrentBill, true);
				// A new bill is re-read from the database and an edited bill is copied in memory.
				// Either way, BillToLoad now holds the saved state that later comparisons use.
				if (BillToLoad == null)
					BillToLoad = Bill.Get(BillActivity.this, GlobalClass.CurrentBill.Header.Guid, true);
				else
					BillToLoad = copyBill(GlobalClass.CurrentBill);

				// Runs after statements are written, so the reloaded customer balance includes
				// this bill.
				UpdateBalanceTextView();
			}
			// Uploading runs on its own thread only after a successful local save. The UI is
			// updated through runOnUiThread at the end.
			if (savedInDatabase) {
				Runnable r = new Runnable() {
					@Override
					public void run() {

						if (GlobalClass.WorkOnline && GlobalClass.CustomerSaved) {
							try {
								// Each budget not yet synced is uploaded and, on success, marked
								// synced and stored. Exceptions here are caught so the invoice
								// upload still proceeds.
								if (promotionsBudgets != null && promotionsBudgets.size() > 0) {

									for (PromotionsBudget p : promotionsBudgets) {
										if (!p.IS_Syn) {
											if (DistributionServiceClient.SavePromotionsBudgets(p)) {
												p.IS_Syn = true;
												p.UpdateNewValue(BillActivity.this);
											}
										}
									}

								}
							} catch (Exception ex) {

							}
							jsonObject = DistributionServiceClient.SaveInvoice(BillActivity.this, GlobalClass.CurrentBill,
									new DeviceUuidFactory(BillActivity.this).getDeviceUuid().toString());
							// The entry is uploaded only when it has an amount, and it is marked
							// synced locally only when the server accepts it.
							if (GlobalClass.CurrentBill != null && GlobalClass.CurrentBill.Entry_2 != null && (GlobalClass.CurrentBill.Entry_2.Debit > 0
									|| GlobalClass.CurrentBill.Entry_2.Credit > 0)) {
								if (DistributionServiceClient.SaveAndGenerateEntry(GlobalClass.CurrentBill.Entry_2)) {
									GlobalClass.CurrentBill.Entry_2.IsSync = true;
									GlobalClass.CurrentBill.Entry_2.Update(BillActivity.this);
								}
							}
							try {
								// A response without the ISsuccess key throws JSONException, which
								// is reported and leaves billSynced unchanged.
								if (jsonObject != null && jsonObject.getBoolean("ISsuccess"))
									billSynced = true;
								else
									billSynced = false;
							} catch (JSONException e) {
								GlobalClass.StaticCore.SendRepotEx(e);
								e.printStackTrace();
							}

						} else if (GlobalClass.WorkOnline && !GlobalClass.CustomerSaved) {

							// When working online but the customer is not synced, only a toast is
							// shown. billSynced stays false, so the UI step below takes its
							// failure branch.
							BillActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(BillActivity.this, R.string.no_syn_custumer, Toast.LENGTH_LONG).show();

								}
							});
						}
						BillActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if (progress != null && progress.isShowing()) {
										progress.dismiss();
									}
									// Success marks the header synced, stores the server's "Name"
									// value as an integer bill number and opens the print screen.
									// A non-numeric value throws and is caught by the outer catch.
									if (GlobalClass.WorkOnline) {
										if (billSynced) {
											GlobalClass.CurrentBill.Header.IsSync = true;

											GlobalClass.CurrentBill.Header.Bill_Number = Integer.parseInt(jsonObject.getString("Name"));
											GlobalClass.CurrentBill.Header.Update(BillActivity.this);
											PrintShareControl.startAfterSave(BillActivity.this, AfterSave.class, GlobalClass.CurrentBill.Header.Guid,
													PrintOperationTypes.bill);

											Toast.makeText(BillActivity.this, getResources().getString(R.string.invoice_saved), Toast.LENGTH_SHORT).show();
										} else {
											// A result message containing "AmnE0039" shows the
											// late-payments message and removes the local bill.
											// Any other failure keeps the bill for a later sync
											// and still opens printing.
											if (jsonObject != null && jsonObject.getString("ResultMessage").contains("AmnE0039")) {
												Toast.makeText(BillActivity.this, getResources().getString(R.string.there_are_late_payments), Toast.LENGTH_SHORT).show();
												Bill.Delete(BillActivity.this, GlobalClass.CurrentBill.Header.Guid);
												savedInDatabase = false;
											} else {
												Toast.makeText(BillActivity.this,
														getResources().getString(R.string.no_connection_invoice_will_synced_when_connection_availabl),
														Toast.LENGTH_LONG).show();
												PrintShareControl.startAfterSave(BillActivity.this, AfterSave.class, GlobalClass.CurrentBill.Header.Guid,
														PrintOperationTypes.bill);
											}
										}
									} else
										Toast.makeText(BillActivity.this, getResources().getString(R.string.invoice_saved), Toast.LENGTH_SHORT).show();

								} catch (Exception ex) {
									GlobalClass.StaticCore.SendRepotEx(ex);
									ex.printStackTrace();
								}
							}
						});
					}
				};
				// SaveBill returns while this thread is still running, so billSynced and IsSync
				// change after the caller already has the result.
				new Thread(r).start();
			}
		} catch (Exception e) {
			ex = e;
		}
		if (ex != null) {
			GlobalClass.StaticCore.SendRepotEx(ex);
			savedInDatabase = false;
			return false;
		}
		return savedInDatabase;

	}

	/**
	 * Uploads the serial-number records of each item that has serial numbers, fetched by the
	 * item's guid. The first record the server does not accept stops the loop and returns false.
	 */
	private boolean SendSerialNumberToService(ArrayList<BillItem> list) {
		for (BillItem i : list) {
			ArrayList<SN_serialNumber> snList = SN_serialNumber.GetSerialNOByBillGuid(BillActivity.this, i.Guid);
			if (i.serialNumbers != null && i.serialNumbers.size() > 0) {
				for (SN_serialNumber sn : snList) {
					int res = DistributionServiceClient.SaveSerialNumber(sn);
					// The service result is compared with ResultSerialNumber ordinals, so the
					// enum's constant order must match the codes the service returns.
					if (res == ResultSerialNumber.Operation_Successful.ordinal()) {
						sn._IsSync = true;
						sn.Update(BillActivity.this);
					} else if (res == ResultSerialNumber.SerialExist.ordinal()) {
						// A duplicate serial shows a dialog naming that serial. No further records
						// are sent, and SaveBill then deletes the bill.
						new MaterialDialog.Builder(BillActivity.this).content(getResources().getString(R.string.serial_number_used) + " " + sn._Sn)
								.title(getResources().getString(R.string.error2)).positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
								materialDialog.dismiss();
							}
						}).show();
						return false;
					} else {
						return false;
					}
				}
			}
		}
		return true;

	}

	private void AddEntryToStatement(Entry Entry) {

		String et = EntryType.GetByTypeGuid(BillActivity.this, Entry.TypeGuid);
		// Writes one statement row for the entry with kind code 300, using the entry number as
		// text. The customer's running total is then adjusted by the same debit and credit.
		new Statement(Entry.Guid, Entry.CustomerGuid, Entry.Debit, Entry.Credit, Entry.Date, et, 300, 0, "", 0, Entry.Number + "")
				.SaveInDatabase(BillActivity.this);
		Statement.UpdateTotal(BillActivity.this, Entry.CustomerGuid, Entry.Debit, Entry.Credit);
	}

	/**
	 * Returns true as soon as any bill item's material guid or group guid appears in the details
	 * of any customer promotion. Non-output bill types, no promotions or no items return false.
	 */
	private boolean isBillItemsHasOffers() {
		try {
			int size = customerPromotionsList.size();
			int intSize = GlobalClass.CurrentBill.Items.size();
			if (size > 0 && intSize > 0 && selectedBillType.bIsOutput) {
				for (int i = 0; i < customerPromotionsList.size(); i++) {
					ArrayList<PromotionsDetails> promotionsDetailsList = PromotionsDetails.GetList(BillActivity.this, customerPromotionsList.get(i).ProGuid, 0,
							customerPromotionsList.get(i).ProNumber);
					for (int n = 0; n < GlobalClass.CurrentBill.Items.size(); n++) {
						for (int e = 0; e < promotionsDetailsList.size(); e++) {
							if (GlobalClass.CurrentBill.Items.get(n).ItemProduct.MaterialGuid.equals(promotionsDetailsList.get(e).ProductOrGroupGuid)
									|| GlobalClass.CurrentBill.Items.get(n).ItemProduct.GroupGuid.equals(promotionsDetailsList.get(e).ProductOrGroupGuid)) {
								return true;
							}
						}
					}

				}
				return false;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			GlobalClass.StaticCore.SendRepotEx(e);
			// A failure is treated as "has offers", so SaveCheck then asks for the bonus check
			// instead of letting the save through.
			return true;
		}

	}

	private boolean SaveCheck() {
		// With automatic offer checking, ProCheck runs first so the offers rule below sees a fresh
		// ProChkBillIsDone. The details page is refreshed or brought to the front as in the
		// check-bonus action.
		if (GlobalClass.AutoCheckOffers == true) {
			ProCheck();
			if (viewPager.getCurrentItem() == 1) {

				int currentTab = viewPager.getCurrentItem();
				Fragment adapterFragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, currentTab);
				((BillDetailsFragment) adapterFragment).FillBillItemsListView();

			} else {
				viewPager.setCurrentItem(1);
				actionBar.setSelectedNavigationItem(1);
			}
		}
		// Checks run in this order and the first failure returns false with a message: no items,
		// no update permission, unchecked offers, over max debt, trial bill limit of 50, already
		// synced. Then come the visit rules for a loaded bill or the already-saved rule, and
		// finally cheques.
		if (GlobalClass.CurrentBill.Items.size() == 0) {
			Toast.makeText(BillActivity.this, getResources().getString(R.string.no_items), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!GlobalClass.Distributor_2.CanUpdateBill && (savedInDatabase || BillToLoad != null)) {
			Toast.makeText(BillActivity.this, getResources().getString(R.string.no_permission_to_update_invoice), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (GlobalClass.Distributor_2.CheckBillOffers && ProChkBillIsDone == false && isBillItemsHasOffers() && customerPromotionsList.size() > 0
				&& selectedBillType.bIsOutput) {
			Toast.makeText(BillActivity.this, getResources().getString(R.string.check_bonus), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (IsCustomerAccountOverMaxDebt()) {
			Toast.makeText(BillActivity.this, getResources().getString(R.string.customer_account_over_max_debt), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (GlobalClass.TrialVersion && BillHeader.GetBillsCount(BillActivity.this) >= 50) {
			Toast.makeText(BillActivity.this, getResources().getString(R.string.max_invoices_count_is_10), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (billSynced) {
			Toast.makeText(BillActivity.this, getResources().getString(R.string.cannot_sync_data_again), Toast.LENGTH_LONG).show();
			return false;
		}
		Visit visit = null;
		// These visit rules apply only to bills opened through the intent. Such bills return true
		// before the cheque rule.
		if (BillToLoad != null && getIntent().hasExtra("BillToLoad")) {
			if (BillToLoad.Header.IsSync) {
				Toast.makeText(BillActivity.this, getResources().getString(R.string.cannot_save_synced_invoice), Toast.LENGTH_SHORT).show();
				return false;
			}
			// With no timer running, the bill's own visit is read from the database. Otherwise the
			// current visit is used.
			if (BillToLoad != null && GlobalClass.timer == null) {
				visit = Visit.Get(BillActivity.this, BillToLoad.Header.VisitGuid);
			} else {
				visit = GlobalClass.CurrentVisit;
			}
			if (visit != null) {
				// A visit without a finish time counts as interrupted, and saving is refused.
				if (visit.FinishTime == null) {
					Toast.makeText(BillActivity.this, getResources().getString(R.string.visit_crached), Toast.LENGTH_SHORT).show();
					return false;
				}
				// A synced, finished visit blocks the save only when the distributor lacks update
				// permission.
				if (visit.Synced && visit.FinishTime.toString().length() > 0 && !GlobalClass.Distributor_2.CanUpdateBill) {
					Toast.makeText(BillActivity.this, getResources().getString(R.string.can_not_update_invoice_visit_finished), Toast.LENGTH_SHORT).show();
					return false;
				}
			} else if (GlobalClass.CurrentVisit != null && BillToLoad.Header.VisitGuid != null && !BillToLoad.Header.VisitGuid.equals(GlobalClass.CurrentVisit.Guid)) {
				// No visit was found, and the bill belongs to a different visit than the current
				// one.
				Toast.makeText(BillActivity.this, getResources().getString(R.string.visit_crached), Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;

		} else if (savedInDatabase) {
			Toast.makeText(BillActivity.this, getResources().getString(R.string.invoice_saved_previously), Toast.LENGTH_SHORT).show();
			return false;
		}

		// A cheque payment needs at least one cheque entered.
		if (GlobalClass.CurrentBill.Header.PayType == PayTypes.Check && GlobalClass.CurrentBill.cheques.size() == 0) {
			Utilities.showWarningDialog(BillActivity.this, R.string.error2, R.string.no_checks);
			return false;
		}
		return true;
	}

	private void ProCheck() {
		this.OldSerialNumber_Bonus_item = new HashMap<String, String>();
		// Marks the check as done without calculating when offers are not checked, the bill has no
		// items, the customer has no promotions, or the bill type is input. It does the same when
		// the type's abbreviation, name or Latin name contains "HH" after trimming and
		// upper-casing; " hh1 " becomes "HH1" and is skipped.
		if (GlobalClass.Distributor_2.CheckBillOffers == false || GlobalClass.CurrentBill.Items.size() == 0 || customerPromotionsList.size() == 0
				|| selectedBillType.bIsInput || selectedBillType.Abbrev.trim().toUpperCase().contains("HH") || selectedBillType.Name.trim().toUpperCase().contains("HH")
				|| selectedBillType.LatinName.trim().toUpperCase().contains("HH")) {
			ProChkBillIsDone = true;

		} else {
			// Otherwise the flag takes whatever CalculatePromotion reports for this bill type.
			ProChkBillIsDone = new CalculatePromotion().CalculatePromotion(BillActivity.this, selectedBillType);
		}
	}

	private boolean IsCustomerAccountOverMaxDebt() {
		double maxDebt = GlobalClass.CurrentCustomer.MaxDebt;
		double currentDebit = GlobalClass.CurrentCustomer.GetBalance();
		// Only output bills that create entries and are paid on debt are tested, and they are
		// blocked only when NoOverTakeMaxDebit is set.
		if (selectedBillType.bIsOutput && !selectedBillType.bNoEntry && GlobalClass.CurrentBill.Header.PayType == PayTypes.Debt) {
			double billRemaining = GlobalClass.CurrentBill.GetRemaining(BillActivity.this);
			// Projected debt is the balance minus oldRemaining plus this bill's remaining amount.
			// A balance of 500, oldRemaining of 100 and remaining of 300 give 700, which is
			// blocked when MaxDebt is 600.
			currentDebit = currentDebit - oldRemaining + billRemaining;
			if (currentDebit > maxDebt && GlobalClass.Distributor_2.NoOverTakeMaxDebit)
				return true;
		}
		return false;
	}

	protected void ShowDiscardConfirmationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(BillActivity.this);
		builder.setTitle(getResources().getString(R.string.confirm));
		builder.setMessage(getResources().getString(R.string.discard_bill_confirmation));
		builder.setPositiveButton(getResources().getString(R.string.yes), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only a new bill is dropped from GlobalClass. An edited bill's CurrentBill object
				// stays assigned after the screen closes.
				if (BillToLoad == null)
					GlobalClass.CurrentBill = null;
				finish();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.no), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alert = builder.create();
		alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		alert.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recreates the timer that onPause cancelled, when the timer is in use.
		if (TimeCountDown.useTimer) {
			if (GlobalClass.timer == null) {
				GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000, (TextView) findViewById(R.id.tvTimer));
				TimeCountDown.mediaPlayer = MediaPlayer.create(BillActivity.this, R.raw.beep);
				TimeCountDown.anim = new AlphaAnimation(1.0f, 1.0f);
			}
			GlobalClass.timer.start();
		}
		try {
			TextView tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
			tvCustomerName.setText(GlobalClass.CurrentCustomer.getName());
			TextView tvDate = (TextView) findViewById(R.id.tvDate);
			
			// Shows today's date as yyyy-MM-dd, not the bill's stored date.
			final SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
			tvDate.setText(formatDate.format(new Date()));
		} catch (Exception e) {
			GlobalClass.StaticCore.SendRepotEx(e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case SCANNER_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					String barCode = data.getStringExtra("SCAN_RESULT");
					// True when the barcode is already stored as a serial number. Such barcodes
					// skip the add-product screen and are added directly.
					boolean isDouble = SerialNumber.ExistInserialNumberTable(BillActivity.this, barCode, 1);
					Product product = Product.GetByBarcode(BillActivity.this, barCode);
					// A barcode with no product returns a product whose Guid is null, so Guid is
					// tested rather than the object.
					if (product.Guid == null) {
						Toast.makeText(BillActivity.this, getResources().getString(R.string.product_not_found) + "\n" + barCode, Toast.LENGTH_LONG).show();
						return;
					}
					// Matching the second or third barcode selects that unit, and any other match
					// uses unit 1.
					int unit = 1;
					if (product.Barcode2 != null && barCode.equals(product.Barcode2)) {
						unit = 2;
					} else if (product.Barcode3 != null && barCode.equals(product.Barcode3)) {
						unit = 3;
					}
					if (GlobalClass.ShowAddProductActivity == true) {
						// With add-by-barcode enabled, the add-product screen opens prefilled with
						// the distributor stock in the default unit, the customer's stock, target
						// and average sales. Otherwise the item is added straight away.
						if (GlobalClass.Distributor_2.AddMatByBarcode && isDouble == false) {
							CustomerTarget custTarget = CustomerTarget.GetCustomerProductTarget(BillActivity.this, GlobalClass.CurrentCustomer.CustomerGuid,
									product.MaterialGuid, product.DefaultUnit);
							if (GlobalClass.Distributor_2.CanUseGPRS) {
								storeGuid = GlobalClass.Distributor_2.VerificationStore;
							} else {
								storeGuid = GlobalClass.Distributor_2.StoreGuid;
							}
							Intent i = new Intent(BillActivity.this, AddProductActivity.class);
							i.putExtra("selectedProduct", product);
							i.putExtra("barcodeScanedUnit", unit);
							i.putExtra("distStock", Product.GetStockDouble(BillActivity.this, product.MaterialGuid, storeGuid, product.DefaultUnit));
							i.putExtra("custStock", CustomerStockItem.GetStock(BillActivity.this, product.MaterialGuid, GlobalClass.CurrentCustomer.CustomerGuid));
							i.putExtra("custTarget", custTarget.CustTarget);
							i.putExtra("sales", custTarget.AverageSales);
							if (GlobalClass.Distributor_2.CheckBillOffers)
								i.putExtra("proCount", customerPromotionsList.size());
							i.putExtra("selectedBillType", selectedBillType);
							startActivityForResult(i, ADD_PRODUCT_REQUEST_CODE);
						} else {

							BillItem.getBillItemByBarCode(BillActivity.this, product, unit,
									customerPromotionsList.size(), selectedBillType, isDouble, barCode);
						}
					}

				}
				break;
			case ADD_PRODUCT_REQUEST_CODE:
				// Returning from the add-product screen, with any result, invalidates the previous
				// promotion check.
				ProChkBillIsDone = false;
				break;
			case CAPTURE_SIGNATURE_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					// The signature bytes are cloned so the header holds its own array.
					byte[] signNobg = data.getByteArrayExtra("base64SignaturePng");
					if (signNobg != null)
						GlobalClass.CurrentBill.Header.Signature = signNobg.clone();
				}

				break;
			case OperationSerialNumber.SCANNER_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					String barCode = data.getStringExtra("SCAN_RESULT");
					try {
						// The scanned serial is written into the edit text at the adapter's last
						// position. An index error is reported instead of crashing.
						OperationSerialNumber.adapter.editTexts.get(OperationSerialNumber.adapter.getLast_position()).setText(barCode);
					} catch (Exception e) {
						GlobalClass.StaticCore.SendRepotEx(e);
					}

				}
				break;
			case OperationSerialNumberController.SCANNER_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					String barCode = data.getStringExtra("SCAN_RESULT");
					try {
						OperationSerialNumberController.editTextListadapter.editTexts.get(OperationSerialNumberController.editTextListadapter.getLast_position())
								.setText(barCode);
					} catch (Exception e) {
						GlobalClass.StaticCore.SendRepotEx(e);
					}

				}
				break;

		}
	}

	/**
	 * Adds a product found by a typed or scanned barcode, then marks the bill unsaved and
	 * refreshes the details page. An unknown barcode only shows an error toast.
	 */
	private void addItemAndUpdateDetailsFragment(String barCode) {

		Product product = Product.GetByBarcode(BillActivity.this, barCode);
		boolean isDouble = SerialNumber.ExistInserialNumberTable(BillActivity.this, barCode, 1);

		if (product.Guid != null) {
			// get unit of barcode
			int unit = GetUnitOfBarCode(barCode, product.Barcode2, product.Barcode3);
			// This path uses startActivity, so the add-product screen's return does not reach
			// onActivityResult and does not reset ProChkBillIsDone.
			if (GlobalClass.Distributor_2.AddMatByBarcode && isDouble == false) {
				Intent i = new Intent(BillActivity.this, AddProductActivity.class);
				i.putExtra("selectedProduct", product);
				i.putExtra("barcodeScanedUnit", unit);
				if (GlobalClass.Distributor_2.CheckBillOffers)
					i.putExtra("proCount", customerPromotionsList.size());
				i.putExtra("selectedBillType", selectedBillType);
				startActivity(i);
			} else {
				// Each scan adds exactly one item. With items [A, B] and B scanned, index 0 sets
				// Exist to 0, index 1 matches, shows the duplicate toast and adds; break leaves
				// Exist at 1, so no second add. With C scanned, Exist ends at 0 and the item is
				// added once after the loop.
				int Exist = 1;
				if (GlobalClass.CurrentBill.Items.size() > 0) {
					for (int i = 0; i < GlobalClass.CurrentBill.Items.size(); i++) {
						if (product.MaterialGuid.equals(GlobalClass.CurrentBill.Items.get(i).ItemProduct.MaterialGuid)) {
							Toast.makeText(BillActivity.this, R.string.duplicated_product, Toast.LENGTH_LONG).show();
							Exist = 1;
							BillItem.getBillItemByBarCode(BillActivity.this, product, unit,
									customerPromotionsList.size(), selectedBillType, isDouble, barCode);
							break;
						} else {
							Exist = 0;
						}

					}
				}
				if (GlobalClass.CurrentBill.Items.size() == 0 || Exist == 0) {

					BillItem.getBillItemByBarCode(BillActivity.this, product, unit,
							customerPromotionsList.size(), selectedBillType, isDouble, barCode);
				}
			}
			savedInDatabase = false;

			// The cast assumes pager page 1 holds the details fragment.
			Fragment adapterFragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, 1);
			((BillDetailsFragment) adapterFragment).update();

		} else
			Toast.makeText(BillActivity.this, R.string.bar_code_error, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Check if barcode is from unit level 2 or 3 in Product table
	 *
	 * @param barCode The scanned barcode
	 * @return 1: unit level 1; 2: unit level 2 or 3: unit level 3
	 */
	private int GetUnitOfBarCode(String barCode, String barCode2, String barCode3) {

		// A barcode equal to both alternatives returns 2, because barCode2 is tested first. A null
		// alternative never matches.
		int unit = 1;
		if (barCode2 != null && barCode2.equals(barCode))
			unit = 2;
		else if (barCode3 != null && barCode3.equals(barCode))
			unit = 3;
		return unit;
	}

	@Override
	public void onBackPressed() {
		OldSerialNumber = new HashMap<String, String>();
		OldSerialNumber_Bonus_item = new HashMap<String, String>();
		// Any list size passes the first test, so an unsaved bill always asks before discarding,
		// and a saved bill closes directly.
		if (GlobalClass.CurrentBill.Items.size() >= 0 && savedInDatabase == false)
			ShowDiscardConfirmationDialog();
		else
			finish();
	}

	/**
	 * Builds an independent Bill from bl's values with new item, discount and cheque lists.
	 * BonusUnity and the header slot after IsOrder are set to 0, and each discount is re-parented
	 * to the bill's header guid.
	 */
	private Bill copyBill(Bill bl) {
		ArrayList<BillItem> Items = new ArrayList<BillItem>();
		for (BillItem item : bl.Items) {
			BillItem i = new BillItem(item.Guid, item.ParentGuid, item.ItemProduct, item.Number, item.Qty, item.BonusQty, item.Unity, 0, item.Price,
					item.PriceIndex, item.Discount, item.Extra, item.Notes, item.Vat, item.VatRatio, item.Total, item.ProNumber, item.ProType, item.ProId,
					item.PossiblePro, item.PrintPrice, item.TotalDiscountPercent, item.TotalExtraPercent, item.serialNumbers);
			Items.add(i);
		}
		ArrayList<BillDiscount> BillDiscountList = new ArrayList<BillDiscount>();
		for (BillDiscount bDisc : bl.Discounts) {
			BillDiscount disc = new BillDiscount(bDisc.Number, bDisc.Guid, bl.Header.Guid, bDisc.DiscountGuid, bDisc.Notes, bDisc.Value, bDisc.CustomValue,
					bDisc.percent, false);
			BillDiscountList.add(disc);
		}
		ArrayList<Cheque> chequeList = new ArrayList<Cheque>();
		for (Cheque cheque : bl.cheques) {
			Cheque che = new Cheque(cheque.Guid, cheque.ParentGuid, cheque.TypeGuid, cheque.Number, cheque.Value, cheque.CurrencyGuid, cheque.CurrencyVal,
					cheque.Date, cheque.DueDate, cheque.AccountGuid, cheque.Notes, cheque.BankGuid, cheque.Signature, cheque.IsSync, cheque.InnerNumber,
					cheque.CustomerGuid);
			chequeList.add(che);
		}
		Bill bill = new Bill(
				new BillHeader(bl.Header.Guid, bl.Header.TypeGuid, bl.Header.Number, bl.Header.CustomerGuid, bl.Header.Date, bl.Header.Notes, bl.Header.Total,
						bl.Header.TotalDisc, bl.Header.AroundDisc, bl.Header.TotalItemDisc, bl.Header.TotalExtra, bl.Header.PayType, bl.Header.FirstPay,
						bl.Header.Deleted, bl.Header.Posted, bl.Header.VisitGuid, bl.Header.StoreGuid, bl.Header.IsSync, bl.Header.IsOrder, 0, bl.Header.Vat,
						bl.Header.CurNumber, bl.Header.CurVal, bl.Header.Signature, bl.Header.Bill_Number, bl.Header.PreviousBalance, bl.Header.CurrentBalance),
				Items, BillDiscountList, chequeList,
				new Entry(bl.Entry_2.Guid, bl.Entry_2.TripGuid, bl.Entry_2.TypeGuid, bl.Entry_2.Number, bl.Entry_2.CustomerGuid, bl.Entry_2.Date,
						bl.Entry_2.Notes, bl.Entry_2.Debit, bl.Entry_2.Credit, bl.Entry_2.Deleted, bl.Entry_2.VisitGuid, bl.Entry_2.IsSync,
						bl.Entry_2.CurrencyGuid, bl.Entry_2.CurrencyVal, bl.Entry_2.Signature, bl.Entry_2.ParentGuid),
				bl.Type);

		return bill;
	}

	/**
	 * Compares bonus quantities item by item at the same index. Old [2, 0] against new [2, 1]
	 * returns true. The caller passes lists of equal size; any exception is reported and returns
	 * false.
	 */
	boolean CheckChangeINBonus(ArrayList<BillItem> oldItmes, ArrayList<BillItem> newitems) {
		try {
			for (int i = 0; i < newitems.size(); i++) {

				if (oldItmes.get(i).BonusQty != newitems.get(i).BonusQty) {

					return true;
				}

			}
		} catch (Exception ex) {
			GlobalClass.StaticCore.SendRepotEx(ex);

		}
		return false;
	}

	// update current balance textView
	public void UpdateBalanceTextView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.bill_payments_frag, viewPager, true);
		TextView tvBalance = (TextView) v.findViewById(R.id.tvBalance);
		// The customer is reloaded so the balance shown includes statements written during the
		// save.
		GlobalClass.CurrentCustomer = Customer.Get(BillActivity.this, GlobalClass.CurrentCustomer.CustomerGuid);
		tvBalance.setText(getResources().getString(R.string.balance) + ": " + GlobalClass.CurrentCustomer.GetBalance());

	}

	protected void AddBillToStatement() {

		double debit = 0;
		double credit = 0;
		// An output bill posts its net amount as debit, and any other bill posts it as credit.
		if (selectedBillType.bIsOutput) {
			debit = GlobalClass.CurrentBill.GetNet(BillActivity.this);
		} else {
			credit = GlobalClass.CurrentBill.GetNet(BillActivity.this);
		}
		String debitType = getResources().getString(R.string.debit1);
		// A cash bill writes no statement rows at all and returns here.
		if (GlobalClass.CurrentBill.Header.PayType == PayTypes.Cash) {
			debitType = getResources().getString(R.string.cash);
			return;
		} else if (GlobalClass.CurrentBill.Header.PayType == PayTypes.Check) {
			debitType = getResources().getString(R.string.cheque);
		}
		// Writes the bill row with kind code 200 and adds the same amounts to the customer's
		// running total.
		new Statement(GlobalClass.CurrentBill.Header.Guid, GlobalClass.CurrentCustomer.CustomerGuid, debit, credit,
				GlobalClass.CurrentBill.Header.Date, debitType, 200, 0, "", 0, GlobalClass.CurrentBill.Header.Number + "").SaveInDatabase(BillActivity.this);

		Statement.UpdateTotal(BillActivity.this, GlobalClass.CurrentCustomer.CustomerGuid, debit, credit);
		// A non-debt bill (a cheque here) gets a mirror row with debit and credit swapped, so it
		// nets to zero. A debt bill with a first payment gets a credit row for that payment: a net
		// of 1000 with a first payment of 300 leaves 700 on the account.
		if (!GlobalClass.CurrentBill.Header.PayType.equals(PayTypes.Debt)) {
			String name = getResources().getString(R.string.bill_value);
			new Statement(GlobalClass.CurrentBill.Header.Guid, GlobalClass.CurrentCustomer.CustomerGuid, credit, debit, GlobalClass.CurrentBill.Header.Date, name,
					204, 0, "", 0, GlobalClass.CurrentBill.Header.Number + "").SaveInDatabase(BillActivity.this);

			Statement.UpdateTotal(BillActivity.this, GlobalClass.CurrentCustomer.CustomerGuid, credit, debit);
		} else {
			if (GlobalClass.CurrentBill.Header.FirstPay > 0) {
				String name = getResources().getString(R.string.bill_value);
				new Statement(GlobalClass.CurrentBill.Header.Guid, GlobalClass.CurrentCustomer.CustomerGuid, 0, GlobalClass.CurrentBill.Header.FirstPay,
						GlobalClass.CurrentBill.Header.Date, name, 204, 0, "", 0, GlobalClass.CurrentBill.Header.Number + "")
						.SaveInDatabase(BillActivity.this);
				Statement.UpdateTotal(BillActivity.this, GlobalClass.CurrentCustomer.CustomerGuid, 0, GlobalClass.CurrentBill.Header.FirstPay);
			}
		}

		// Detail rows list each item's name, quantity in the first unit, unit name and price with
		// zero debit and credit, so the running total is unchanged.
		if (GlobalClass.Distributor_2.ExportDetailedCustAcc) {
			BillItem item;
			for (int i = 0; i < GlobalClass.CurrentBill.Items.size(); i++) {
				item = GlobalClass.CurrentBill.Items.get(i);
				if (item.ItemProduct != null) {
					String unitName = "";
					// The unit name follows the item's unit number: 2 and 3 select Unit2 and
					// Unit3, and any other value uses the primary unit.
					switch (item.Unity) {
						default:
							unitName = item.ItemProduct.Unity;
							break;
						case 2:
							unitName = item.ItemProduct.Unit2;
							break;
						case 3:
							unitName = item.ItemProduct.Unit3;
							break;
					}
					new Statement(GlobalClass.CurrentBill.Header.Guid, GlobalClass.CurrentCustomer.CustomerGuid, 0, 0, GlobalClass.CurrentBill.Header.Date,
							item.ItemProduct.Name, 201, item.getQtyByFirstUnite(), unitName, item.Price, GlobalClass.CurrentBill.Header.Number + "")
							.SaveInDatabase(BillActivity.this);
				}
			}
			// one discount line for the whole bill
			double bill_discount = GlobalClass.CurrentBill.GetTotalDisc();
			// Writes one row for the whole-bill discount, only when that discount is above zero.
			if (bill_discount > 0) {
				String name = "Discount";
				new Statement(GlobalClass.CurrentBill.Header.Guid, GlobalClass.CurrentCustomer.CustomerGuid, 0, 0, GlobalClass.CurrentBill.Header.Date, name,
						202, 0, "", bill_discount, GlobalClass.CurrentBill.Header.Number + "").SaveInDatabase(BillActivity.this);
			}

		}
	}

	public void deleteBillFromStatements(Bill bill, String customerId) {
		String billId = bill.Header.Guid;
		double debit = 0;
		double credit = 0;
		// Computes the amounts that undo the bill's statements, with debit and credit swapped from
		// AddBillToStatement. For a saved output bill with a net of 1000 on debt and a first
		// payment of 300, credit is 1000 and debit is 300.
		if (savedInDatabase && selectedBillType.bIsOutput) {
			credit = bill.GetNet(BillActivity.this);
			if (!bill.Header.PayType.equals(PayTypes.Debt)) {
				debit = bill.GetNet(BillActivity.this);
			} else if (bill.Header.FirstPay > 0) {
				debit = bill.Header.FirstPay;
			}
		} else {
			// Every other case, including a bill not yet saved, uses the opposite sides.
			debit = bill.GetNet(BillActivity.this);
			if (!bill.Header.PayType.equals(PayTypes.Debt)) {
				credit = bill.GetNet(BillActivity.this);
			} else if (bill.Header.FirstPay > 0) {
				credit = bill.Header.FirstPay;
			}
		}
		// Removes the rows stored under the bill guid and subtracts these amounts from the
		// customer's total.
		Statement.DeleteWithUpdateTotal(BillActivity.this, billId, customerId, debit, credit);
	}

	private void setPayType() {
		// A loaded bill keeps its Cash, Debt or Check pay type, and any other value becomes Debt.
		if (BillToLoad != null) {
			if (BillToLoad.Header.PayType == PayTypes.Cash) {
				GlobalClass.CurrentBill.Header.PayType = PayTypes.Cash;
			} else if (BillToLoad.Header.PayType == PayTypes.Debt) {
				GlobalClass.CurrentBill.Header.PayType = PayTypes.Debt;
			} else if (BillToLoad.Header.PayType == PayTypes.Check) {
				GlobalClass.CurrentBill.Header.PayType = PayTypes.Check;
			} else {
				GlobalClass.CurrentBill.Header.PayType = PayTypes.Debt;
			}
		} else {
			// new bill
			if (GlobalClass.CurrentBill.Header.PayType == PayTypes.NONE) {
				// A new bill is changed only while its pay type is still NONE. Customer types
				// limited to cash force Cash before the distributor default is considered.
				if (GlobalClass.CurrentCustomer.isPayTypeCashOnlyForCustomerType(BillActivity.this, GlobalClass.CurrentCustomer.CustomerTypeGuid)) {
					GlobalClass.CurrentBill.Header.PayType = PayTypes.Cash;
				} else {

					// The distributor default chooses the pay type: 0 means Cash, 2 follows the
					// customer's PayTypeTerm, and 1 or any other value follows whether the bill
					// type is a cash bill.
					switch (GlobalClass.Distributor_2.DefaultPayType) {
						case 1:
							if (selectedBillType.bCashBill)
								GlobalClass.CurrentBill.Header.PayType = PayTypes.Cash;
							else
								GlobalClass.CurrentBill.Header.PayType = PayTypes.Debt;

							break;
						case 0:
							GlobalClass.CurrentBill.Header.PayType = PayTypes.Cash;
							break;
						case 2:
							// A PayTypeTerm of 0 or 1 gives Cash, and any other term gives Debt.
							if (GlobalClass.CurrentCustomer.PayTypeTerm == 0 || GlobalClass.CurrentCustomer.PayTypeTerm == 1)
								GlobalClass.CurrentBill.Header.PayType = PayTypes.Cash;
							else
								GlobalClass.CurrentBill.Header.PayType = PayTypes.Debt;

							break;
						default:
							if (selectedBillType.bCashBill)
								GlobalClass.CurrentBill.Header.PayType = PayTypes.Cash;
							else
								GlobalClass.CurrentBill.Header.PayType = PayTypes.Debt;

							break;

					}
				}
			}
		}
	}
}
