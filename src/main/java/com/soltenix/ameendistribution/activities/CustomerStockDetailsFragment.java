/*
 * Shows the current customer's stock items, held in the shared
 * GlobalClass.CurrentCustomerStockItemsList, as numbered rows and lets the user edit or remove
 * them from a long-press menu. FillItemsListView rebuilds the row maps from that shared list when
 * the fragment starts, when it becomes visible, and after each change. Choosing modify opens a
 * quantity dialog that writes quantity, unit and notes back to the matching item, or appends a new
 * item. Choosing delete asks for confirmation, then removes the stored record and the list entry,
 * and either change clears CustomerStockActivity.savedInDatabase.
 */
package com.soltenix.ameendistribution.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.adapters.CustomerStockItemsAdapter;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.CustomerStockItem;
import com.soltenix.ameendistribution.data.Product;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class CustomerStockDetailsFragment extends Fragment {

	View detailsFragment;
	ListView lvItems;
	/**
	 * Holds an index into the shared list, not a row position; it stays -1 until a context menu
	 * has been opened.
	 */
	int _listPosition = -1;
	CustomerStockItemsAdapter customerStockItemsAdapter;
	/**
	 * Holds the row maps the adapter shows; it is created in onCreateView, so a refill must not
	 * run before the view exists.
	 */
	List<HashMap<String, String>> itemsList;

	// component for dialog
	TextView tvProductName;
	/**
	 * These dialog views are reassigned each time ShowQuantityDialog runs, so the listeners always
	 * act on the most recently opened dialog.
	 */
	Spinner spUnitName;
	EditText etQuantity;
	ImageButton ibRemove, ibAdd;
	Button btnDialogOk, btnDialogCancel;
	EditText etNotes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		detailsFragment = inflater.inflate(R.layout.customer_stock_details_frag,
				container, false);
		lvItems = (ListView) detailsFragment
				.findViewById(R.id.lvItems);
		itemsList = new ArrayList<HashMap<String, String>>();
		// Registering the list makes a long press call onCreateContextMenu.
		registerForContextMenu(lvItems);
		return detailsFragment;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Refilling on every start picks up changes made to the shared list while the fragment was
		// away.
		FillItemsListView();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The isVisible check keeps a hint that arrives before the view exists from touching
		// lvItems and itemsList.
		if (this.isVisible() && isVisibleToUser) {
			FillItemsListView();
		}
	}

	void FillItemsListView() {
		// With no shared list, the rows shown before are left as they were.
		if (GlobalClass.CurrentCustomerStockItemsList == null)
			return;
		itemsList.clear();
		int itemNumber = 1;
		Product pro;
		// listIndex advances for every item, including skipped ones, while itemNumber counts only
		// shown rows. For example, if item 0 of 3 has no product, the rows carry Number 1,2 and
		// ListIndex 1,2, which lets a row map back to its place in the shared list.
		int listIndex = -1;
		for (CustomerStockItem ci : GlobalClass.CurrentCustomerStockItemsList) {
			listIndex++;
			HashMap<String, String> map = new HashMap<String, String>();
			 pro = Product.Get(getActivity(), ci.MatGuid);
			 // Items whose MatGuid finds no Product are left out of the rows.
			 if(pro==null)
				 continue;
			map.put("Number", String.valueOf(itemNumber++));
			map.put("ListIndex", String.valueOf(listIndex));
			map.put("Name", pro.Name);
			// The quantity passes through DecimalNumberPrint, is parsed back to a double, and is
			// then formatted with QtyDecimalFormat.
			map.put(
					"CurrentQty",""+
							GlobalClass.QtyDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(ci.NewQty))));
			// Unity values 2 and 3 pick the second and third unit names, and any other value falls
			// back to the first.
			switch (ci.Unity) {
			case 2:
				map.put("UnitName", pro.Unit2);
				break;
			case 3:
				map.put("UnitName", pro.Unit3);
				break;
			default:
				map.put("UnitName", pro.Unity);
				break;
			}
			
			itemsList.add(map);
		}
		// A fresh adapter is built over itemsList on every refill.
		customerStockItemsAdapter = new CustomerStockItemsAdapter(getActivity(),
				itemsList, 4);
		lvItems.setAdapter(customerStockItemsAdapter);
		customerStockItemsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The pressed row's index in the shared list is saved here so onContextItemSelected can act on it later.
		_listPosition = Integer.parseInt(itemsList.get(((AdapterView.AdapterContextMenuInfo) menuInfo).position).get("ListIndex"));
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getResources().getString(R.string.choose_action));
		menu.add(0, v.getId(), 0,
				getResources().getString(R.string.modify));
		// Delete is offered only when WorkOnline is false.
		if (GlobalClass.WorkOnline == false)
			menu.add(0, v.getId(), 1,
					getResources().getString(R.string.delete));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Both menu entries share the view's id, so the choice is told apart by comparing the
		// title text.
		if (item.getTitle().toString().equals(getResources().getString(R.string.modify)))
			ShowItemModifyDialog(_listPosition);
		else if (item.getTitle().toString().equals(getResources().getString(R.string.delete)))
			ShowDeleteItemConfirmationialog(_listPosition);
		// This runs as soon as a dialog opens, before the user answers, and both dialogs refill
		// the rows again themselves after a change.
		FillItemsListView();

		return true;
	}

	/**
	 * The index comes from _listPosition, which is a position in the shared list.
	 */
	private void ShowItemModifyDialog(int index) {
		Product pro = Product.Get(getActivity(),
				GlobalClass.CurrentCustomerStockItemsList.get(index).MatGuid);
		ShowQuantityDialog(GlobalClass.CurrentCustomerStockItemsList.get(index).Guid, pro,
				GlobalClass.CurrentCustomerStockItemsList.get(index).Unity,
				GlobalClass.CurrentCustomerStockItemsList.get(index).NewQty ,
				GlobalClass.CurrentCustomerStockItemsList.get(index).Notes);
	}

	/**
	 * Compares against each item's Guid.
	 */
	protected boolean IsItemExists(String itemGuid) {
		int size = GlobalClass.CurrentCustomerStockItemsList.size();
		for (int i = 0; i < size; i++) {
			if (GlobalClass.CurrentCustomerStockItemsList.get(i).Guid.equals(itemGuid))
				return true;
		}
		return false;
	}

	/**
	 * Compares the argument against each item's Guid, not its MatGuid, and returns -1 when nothing
	 * matches.
	 */
	protected int GetItemIndex(String MatGuid) {
		int size = GlobalClass.CurrentCustomerStockItemsList.size();
		for (int i = 0; i < size; i++) {
			if (GlobalClass.CurrentCustomerStockItemsList.get(i).Guid.equals(MatGuid))
				return i;
		}
		return -1;
	}

	/**
	 * Returns NewQty of the first item whose MatGuid matches, or 0 when none does.
	 */
	protected double GetItemPrevQuantity(String MatGuid) {
		for (CustomerStockItem ci : GlobalClass.CurrentCustomerStockItemsList) {
			if (ci.MatGuid.equals(MatGuid))
				return ci.NewQty;
		}
		return 0;
	}

	private void ShowQuantityDialog(final String itemGuid, final Product pro,
			int lastUnit, double currentQuantity , String notes) {

		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.set_quantity_dialog);
		dialog.setTitle(getActivity().getResources().getString(
				R.string.set_quantity));
		tvProductName = (TextView) dialog.findViewById(R.id.tvProductName);
		spUnitName = (Spinner) dialog.findViewById(R.id.spUnitName);
		etQuantity = (EditText) dialog.findViewById(R.id.etQuantity);
		ibRemove = (ImageButton) dialog.findViewById(R.id.ibRemove);
		ibAdd = (ImageButton) dialog.findViewById(R.id.ibAdd);
		btnDialogOk = (Button) dialog.findViewById(R.id.btnOk);
		btnDialogCancel = (Button) dialog.findViewById(R.id.btnCancel);
		etNotes = (EditText) dialog.findViewById(R.id.etNotes);
		
		tvProductName.setText(pro.Name);

		// Decides once, when the dialog opens, whether OK updates an existing item or appends a
		// new one.
		final boolean isExists = IsItemExists(itemGuid);

		String[] units;
		// The array is sized by the highest non-empty unit. For example, an empty Unit3 with Unit2
		// "kg" gives two entries.
		if (pro.Unit3.length() > 0)
			units = new String[3];
		else if (pro.Unit2.length() > 0)
			units = new String[2];
		else if (pro.Unity.length() > 0)
			units = new String[1];
		else
			units = new String[0];
		// A final copy lets the OK listener know whether the spinner was shown.
		final String[] productUnitsNames = units;
		if (units.length == 0)
			spUnitName.setVisibility(View.GONE);
		else {
			if (units.length > 0) {
				units[0] = pro.Unity;
			}
			if (units.length > 1) {
				units[1] = pro.Unit2;
			}
			if (units.length > 2) {
				units[2] = pro.Unit3;

			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity(), android.R.layout.simple_spinner_item, units);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spUnitName.setAdapter(adapter);
			// Unity is 1-based and the spinner is 0-based, so lastUnit 2 selects entry 1.
			spUnitName.setSelection(lastUnit-1);
		}

		etQuantity.setText(String.valueOf(currentQuantity));
		etNotes.setText(String.valueOf(notes));
		dialog.show();

		btnDialogOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If parsing fails, the error is reported and the item is left as it was.
				double quantity = 0;
				String notes = "";
				try {
					quantity = Double.parseDouble(etQuantity.getText()
							.toString());
					notes = etNotes.getText().toString();
				} catch (Exception ex) {
					GlobalClass.StaticCore.SendRepotEx(ex);
					return;
				}
				// With no units the item gets unit 1; otherwise the spinner position plus one is
				// used, so the second entry gives 2.
				int unity = 1;
				if (productUnitsNames.length > 0)
					unity = spUnitName.getSelectedItemPosition() + 1;
				// GetItemIndex is looked up again for each field written.
				if (isExists) {
					GlobalClass.CurrentCustomerStockItemsList
							.get(GetItemIndex(itemGuid)).NewQty = quantity;
					GlobalClass.CurrentCustomerStockItemsList
							.get(GetItemIndex(itemGuid)).Unity = unity;
					GlobalClass.CurrentCustomerStockItemsList
							.get(GetItemIndex(itemGuid)).Notes = notes;
				} else {
					// A new item gets a random Guid, the current customer and visit, and the
					// current date.
					GlobalClass.CurrentCustomerStockItemsList
							.add(new CustomerStockItem(UUID.randomUUID()
									.toString(),
									GlobalClass.CurrentCustomer.CustomerGuid,
									pro.MaterialGuid, new Date(), quantity,
									GlobalClass.CurrentVisit.Guid, unity,notes));
				}
				// Clears the static savedInDatabase flag on CustomerStockActivity after any
				// change.
				CustomerStockActivity.savedInDatabase=false;
				dialog.dismiss();
				FillItemsListView();
			}
		});

		ibAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				double quantity = 0;
				try {
					quantity = Double.parseDouble(etQuantity.getText()
							.toString());
				} catch (Exception ex) {
					GlobalClass.StaticCore.SendRepotEx(ex);
				}
				// When parsing fails, quantity stays 0, so the field becomes 1.0.
				quantity++;
				etQuantity.setText(String.valueOf(quantity));
			}
		});

		ibRemove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				double quantity = 0;
				try {
					quantity = Double.parseDouble(etQuantity.getText()
							.toString());
				} catch (Exception ex) {
					GlobalClass.StaticCore.SendRepotEx(ex);
				}
				// The quantity is lowered only while above 1, so 1 stays 1 and 1.5 becomes 0.5.
				if (quantity > 1) {
					quantity--;
					etQuantity.setText(String.valueOf(quantity));
				}
			}
		});

		// show keyboard
		etQuantity.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 50 ms after the dialog is shown and asks the input method to open the
				// keyboard for the quantity field.
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(etQuantity, 0);
			}
		}, 50);

		btnDialogCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void ShowDeleteItemConfirmationialog(final int index) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(getResources().getString(R.string.confirmation));
		alert.setMessage(getResources().getString(
				R.string.delete_bill_item_confirmation));
		alert.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The Guid is read from the entry before the entry is removed at the same
						// index, so the stored record is deleted first.
						CustomerStockItem.Delete(getActivity(),
								GlobalClass.CurrentCustomerStockItemsList.get(index).Guid);
						GlobalClass.CurrentCustomerStockItemsList.remove(index);
						CustomerStockActivity.savedInDatabase=false;
						FillItemsListView();
					}
				});
		alert.setNegativeButton(getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog d = alert.create();
		// Asks for the soft keyboard to be visible while the confirmation is shown.
		d.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		d.show();
	}
}
