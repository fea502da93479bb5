/*
 * Lets the user spread a promotion's free quantity over its eligible products and then adds those
 * bonus lines to the current bill. onCreate takes the promotion, bill items, bill type and free
 * quantity from intent extras, and FillData turns each eligible product into a name and guid map
 * that PromotionsAddBonusAdapter shows. Chosen quantities gather in the static
 * GlobalClass.SelectedBonus, which onCreate resets. The OK menu item drops zero quantities, then
 * either appends bill items directly or, when the distributor's serial-export flag is 1, passes
 * the work to OperationSerialNumber_PromotionInDirect, whose scanner results come back through
 * onActivityResult. The countdown timer is handled as on the other visit screens.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.adapters.PromotionsAddBonusAdapter;
import com.soltenix.ameendistribution.bill.BillActivity;
import com.soltenix.ameendistribution.core.CalculatePromotion;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.OperationSerialNumberController;
import com.soltenix.ameendistribution.core.OperationSerialNumber_PromotionInDirect;
import com.soltenix.ameendistribution.core.TimeCountDown;
import com.soltenix.ameendistribution.data.BillItem;
import com.soltenix.ameendistribution.data.BillType;
import com.soltenix.ameendistribution.data.ProItem;
import com.soltenix.ameendistribution.data.Product;
import com.soltenix.ameendistribution.data.Promotion;
import com.soltenix.ameendistribution.data.PromotionsDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PromotionsAddBonusActivity extends Activity {

	View Header;
	ListView lvProducts;
	TextView tvCustomerName , tvDate, tvBonusQty, tvProBonusUnit ; 
	/**
	 * Public, so it can be updated from outside this class.
	 */
	public TextView tvProSelectedQty;
	List<HashMap<String,String>> proBonusMatsList;
	PromotionsAddBonusAdapter adapter;
	/**
	 * The free quantity to hand out. If the extra is missing or 0 (Bundle.getDouble returns 0.0
	 * for a missing key), FillData replaces it with promotion.getFreeQty(). onBackPressed compares
	 * it with the adapter's selected total.
	 */
	public double proFreeQty;
	public BillType selectedBillType;
	LayoutInflater inflater;
	String proGuid ,proName ;
	int proNumber; 

	/**
	 * Created disabled in onCreateOptionsMenu; it is public so other code can enable it.
	 */
	public MenuItem mnu0; // OK
	ArrayList<PromotionsDetails> proBonusMats;
	Promotion promotion;
	
	/**
	 * Static and public; it is read from the extra "promotionIndexNumber" and passed to
	 * CalculatePromotion.addProNumber.
	 */
	public static int promotionIndexNumber;
	int promotionId;
	ArrayList<BillItem> BillItemList ;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotions_add_bonus_activity);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// Clears the old bonus serial numbers each time the screen opens; closing through the menu
		// clears them again.
		BillActivity.OldSerialNumber_Bonus_item = new HashMap<String, String>();
		
		GlobalClass.StaticCore.overrideActivityFonts(this, this.getWindow().getDecorView().getRootView());
		
		tvBonusQty = (TextView) findViewById(R.id.tvBonusQty);
		tvProBonusUnit = (TextView) findViewById(R.id.tvProBonusUnit);
		tvProSelectedQty = (TextView) findViewById(R.id.tvProSelectedQty);
		lvProducts = (ListView)findViewById(R.id.lvPromotionsAddBonusList);
	    
	    proBonusMatsList = new ArrayList<HashMap<String,String>>();
		
	    lvProducts.setItemsCanFocus(true);
	    registerForContextMenu(lvProducts);
        lvProducts.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A row click only marks that row in single-choice mode.
        lvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        
		@Override
		public void onItemClick  (AdapterView<?> parent, View view, int position, long id) {
			lvProducts.setItemChecked(position, true);		          

		}
        });
        
		tvCustomerName= (TextView) findViewById(R.id.tvCustomerName);
		tvCustomerName.setText(GlobalClass.CurrentCustomer.getName());

		tvDate=(TextView) findViewById(R.id.tvDate);
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
		String strDate=dateFormat.format(new Date());
		tvDate.setText(strDate);
		
		// Unlike onResume, creation always replaces any running timer, so the countdown restarts
		// from TimeCountDown.startTime. onResume then finds the timer non-null and calls start()
		// on it again.
		if(TimeCountDown.useTimer){
			if(GlobalClass.timer == null){
				GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000, (TextView)findViewById(R.id.tvTimer));
				TimeCountDown.mediaPlayer = MediaPlayer.create(this, R.raw.beep);
				TimeCountDown.anim = new AlphaAnimation(1.0f,1.0f);
			} else {
				GlobalClass.timer.cancel();
				GlobalClass.timer = null;
				GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000, (TextView)findViewById(R.id.tvTimer));
				TimeCountDown.mediaPlayer = MediaPlayer.create(this, R.raw.beep);
				TimeCountDown.anim = new AlphaAnimation(1.0f,1.0f);
			}
			GlobalClass.timer.start();
		}
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// getExtras() must be non-null. Missing int or double keys read as 0, and missing
		// serializables read as null, which makes FillData fail when it iterates proBonusMats.
		proGuid = this.getIntent().getExtras().getString("ProGuid");
		proNumber = this.getIntent().getExtras().getInt("ProNumber");
		proName = this.getIntent().getExtras().getString("ProName");
		promotionId = this.getIntent().getExtras().getInt("PromotionId");
		promotionIndexNumber = this.getIntent().getExtras().getInt("promotionIndexNumber");
		proFreeQty = this.getIntent().getExtras().getDouble("ProFreeQty");
		BillItemList = (ArrayList<BillItem>) this.getIntent().getExtras().getSerializable("BillItemList");
		promotion = (Promotion)this.getIntent().getExtras().getSerializable("selectedPromotion");
		proBonusMats = (ArrayList<PromotionsDetails>) this.getIntent().getExtras().getSerializable("proBonusMatsList");
		selectedBillType = (BillType) this.getIntent().getExtras().getSerializable("selectedBillType");
		
		// FillData relies on proGuid, proBonusMats, promotion and proFreeQty, so it must run after
		// all the extras are read.
		FillData(this);
		// initialize selected bonus list  		
        GlobalClass.SelectedBonus = new ArrayList<>();
	} //* Oncreate end

	@Override
    public void onPause() {
       	// Same teardown as the other visit screens: cancel the timer, release the beep player, and
       	// null the statics for onResume to rebuild.
       	if(TimeCountDown.useTimer){
    		if(GlobalClass.timer != null){
    			GlobalClass.timer.cancel();
    			GlobalClass.timer = null;
    			if(TimeCountDown.mediaPlayer != null) TimeCountDown.mediaPlayer.release();
    			TimeCountDown.mediaPlayer = null;
    			TimeCountDown.anim = null;
    		}
    	}
       	super.onPause();
    }

	@Override
	protected void onResume() {
		super.onResume();
		if(TimeCountDown.useTimer){
			if(GlobalClass.timer == null){
				GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000, (TextView)findViewById(R.id.tvTimer));
				TimeCountDown.mediaPlayer = MediaPlayer.create(this, R.raw.beep);
				TimeCountDown.anim = new AlphaAnimation(1.0f,1.0f);
			}
			GlobalClass.timer.start();
		}
	}

	/**
	 * The unit label comes from the promotion looked up again by proGuid: FreeUnity 2 shows the
	 * second unit, 3 the third, and any other value the first.
	 */
	private void FillData(Context m) {
		Promotion pro = Promotion.GetPromotion(m, proGuid);
		tvBonusQty.setText(getResources().getString(R.string.bonus_quantity) + ": " + String.valueOf(proFreeQty));

		switch (pro.FreeUnity) {
		  case 2: 
			  tvProBonusUnit.setText(getResources().getString(R.string.bonus_unit)  + ": " +
			 				 getResources().getString(R.string.second_unit));
			  break;
		  case 3: 
			  tvProBonusUnit.setText(getResources().getString(R.string.bonus_unit)  + ": " +
		 				 getResources().getString(R.string.third_unit));
			  break;
	      default: 
			  tvProBonusUnit.setText(getResources().getString(R.string.bonus_unit)  + ": " +
		 				 getResources().getString(R.string.first_unit));
		}

	    Header = View.inflate(m, R.layout.promotions_addbonus_list_header, null);

	    // Clearing first keeps repeated calls from duplicating rows. Each PromotionsDetails guid
	    // is resolved to a Product, and the product's MaterialGuid is stored under the key
	    // "ProductOrGroupGuid".
	    proBonusMatsList.clear();
	    for (PromotionsDetails pm : proBonusMats) {
	    	Product accnt = Product.Get(this, pm.ProductOrGroupGuid);
	    	HashMap <String,String> map = new HashMap<String,String>();
	    	map.put("ProductOrGroupGuid", accnt.MaterialGuid);
			map.put("ProductName", accnt.Name);
			proBonusMatsList.add(map);
		}
		// The fallback uses the promotion passed in the intent, not the one just read from the
		// database.
		if (proFreeQty == 0)
			proFreeQty = promotion.getFreeQty();
	    
	    adapter = new PromotionsAddBonusAdapter(this, proBonusMatsList, proFreeQty, pro.FreeUnity , 5);
	    // The header is added before setAdapter, and it takes list position 0, so product rows
	    // start at position 1.
	    lvProducts.addHeaderView(Header);
	    lvProducts.setAdapter(adapter);
	    adapter.notifyDataSetChanged();
	    		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 0 is OK and id 1 is Close; onOptionsItemSelected switches on these ids.
		mnu0 = menu.add(0, 0, 0, getResources().getString(R.string.ok));
		mnu0.setIcon(R.drawable.ic_menu_ok_disabled);
		mnu0.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		final MenuItem mnu1 = menu.add(1, 1, 1, getResources().getString(R.string.close));
		mnu1.setIcon(R.drawable.cancel);
		mnu1.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		mnu0.setEnabled(false);

		return true;
	}

	void filterSelectedBonus(){
		// Removes zero-quantity entries in place. The i-- makes the element that shifted into the
		// removed slot get checked. For example, quantities [0, 0, 3] remove index 0 twice and
		// leave only the entry with 3.
		for (int i = 0 ; i < GlobalClass.SelectedBonus.size() ; i++){
			if (GlobalClass.SelectedBonus.get(i).Quantity == 0) {
				GlobalClass.SelectedBonus.remove(i);
				i--;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case 0: // Selecting Bonus

					filterSelectedBonus();	
					// When no non-zero selection remains, nothing happens and the screen stays
					// open.
					if(GlobalClass.SelectedBonus != null && GlobalClass.SelectedBonus.size() > 0 ){
						// Any flag value other than 1 takes the direct path, which adds bill items
						// without serial numbers and finishes the screen.
						if(GlobalClass.Distributor_2.ExportSerialNumFlag != 1){
							for(ProItem bonusItem : GlobalClass.SelectedBonus){
								Product pm = Product.Get(this, bonusItem.ProductOrGroupGuid);
							
							
								CalculatePromotion cp = new CalculatePromotion();
								// The printed price for the bonus item's unit is computed first. A
								// fresh CalculatePromotion then updates promotion numbering on
								// both the passed bill items and the current bill's items, once
								// for each bonus item.
								double price = cp.GetPrintedPrice(bonusItem.Unity,pm);
							
								cp = new CalculatePromotion();
								cp.addProNumber(BillItemList, GlobalClass.CurrentBill.Items, promotion, promotionIndexNumber, proNumber);
								
								BillItem bi = cp.GetBillItem(pm , proName, bonusItem.Quantity, 1, bonusItem.Unity, price,promotion.ProNumber,new ArrayList<>());
								
								GlobalClass.CurrentBill.Items.add(bi);
							}
							// A static flag read by BillActivity; Close sets it back to false.
							BillActivity.ProChkBillIsDone = true;
							
							
							finish();
							
						}else{// export data with serial number
						
							
							// The static index and accumulator are reset before the serial-number
							// flow starts. This path does not finish the screen.
							OperationSerialNumber_PromotionInDirect.indexPro = 0;
							OperationSerialNumber_PromotionInDirect.TotalBillItem_InDirect = new ArrayList<BillItem>();
							
							
							OperationSerialNumber_PromotionInDirect.UsingSerialNumber(PromotionsAddBonusActivity.this ,GlobalClass.SelectedBonus,
											BillItemList,promotion,selectedBillType);
							
						}	
					}

			break;

			case 1: // Closing
				// finish() only schedules the close, so the flag assignment after it still runs.
				BillActivity.OldSerialNumber_Bonus_item = new HashMap<String, String>();
			    finish();
				BillActivity.ProChkBillIsDone =false;
			break;
			
		}
		return true;
	}

	@Override
    public void onActivityResult(final int requestCode, final int resultCode,
    		final Intent intent){
    	// Only scanner results are handled. The scanned text goes into the edit text at the serial
    	// adapter's last position, and failures such as an empty edit-text list are reported.
    	if(requestCode == OperationSerialNumberController.SCANNER_REQUEST_CODE) {

    		if (resultCode == RESULT_OK) {
    			final String result = intent.getStringExtra("SCAN_RESULT");
    			try {
    				OperationSerialNumberController.editTextListadapter.editTexts
    						.get(OperationSerialNumberController.editTextListadapter.getLast_position()).setText(result);
    			} catch (Exception e) {
    				GlobalClass.StaticCore.SendRepotEx(e);
    			}
    		}
    	}

    }


	
	 //Prevent the back-button from closing the app
	@Override
    public void onBackPressed() {
		// Never finishes the screen. It does nothing when the selected total exactly equals
		// proFreeQty and shows a toast otherwise, so leaving goes through the Close menu item.
		if (proFreeQty == adapter.totalSelectedFreeQty) {
		}
		else
			Toast.makeText(this,
					getResources().getString(R.string.must_set_bonus_before_closing), 
					Toast.LENGTH_SHORT).show();
    }



}
