/*
 * Shows the current customer's product targets inside BillActivity, with totals for target,
 * distributor stock, customer stock, sales, difference and percentage achieved. The list lives in
 * the static BillActivity.targetsList. Either checkbox reloads that list for the current
 * accounting period, store and customer and then recalculates. FillListView adds up the totals on
 * a background thread and updates the views and adapter on the UI thread. Tapping a row opens
 * AddProductActivity for that material, along with its stock, target and sales figures.
 */
package com.soltenix.ameendistribution.bill;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenix.ameendistribution.AddProduct.AddProductActivity;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.adapters.CustomerTargetAdapter;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.AccountingPeriod;
import com.soltenix.ameendistribution.data.BillItem;
import com.soltenix.ameendistribution.data.CustomerTarget;
import com.soltenix.ameendistribution.data.Product;

public class BillCustomerTargetsFragment extends Fragment {
	View billCustomerTargetsFragment;
	TextView tvTotalTarget;
	TextView tvTotalDistStock;
	TextView tvTotalCustStock;
	TextView tvTotalSales;
	TextView tvTotalDiff;
	TextView tvTotalPercent;
	CheckBox cbAddTargetSurplus;
	CheckBox cbHideAchievedProducts;
	ListView listView;
	View Header;
	CustomerTargetAdapter adapter;

	/**
	 * Set after the first fill once the tab becomes visible, so later visibility changes do not
	 * recalculate again.
	 */
	private boolean flagListIsFilled = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		billCustomerTargetsFragment = inflater.inflate(
				R.layout.bill_cust_targets_frag, container, false);
		// The fragment is retained across activity recreation, so its fields and the flag above
		// survive configuration changes.
		setRetainInstance(true);

		cbAddTargetSurplus = (CheckBox) billCustomerTargetsFragment
				.findViewById(R.id.cbAddTargetSurplus);
		cbHideAchievedProducts = (CheckBox) billCustomerTargetsFragment
				.findViewById(R.id.cbHideAchievedProducts);
		listView = (ListView) billCustomerTargetsFragment
				.findViewById(R.id.listView);

		tvTotalTarget = (TextView) billCustomerTargetsFragment
				.findViewById(R.id.tvTotalTarget);
		tvTotalDistStock = (TextView) billCustomerTargetsFragment
				.findViewById(R.id.tvTotalDistStock);
		tvTotalCustStock = (TextView) billCustomerTargetsFragment
				.findViewById(R.id.tvTotalCustStock);
		tvTotalSales = (TextView) billCustomerTargetsFragment
				.findViewById(R.id.tvTotalSales);
		tvTotalDiff = (TextView) billCustomerTargetsFragment
				.findViewById(R.id.tvTotalDiff);
		tvTotalPercent = (TextView) billCustomerTargetsFragment
				.findViewById(R.id.tvTotalPercent);

		cbHideAchievedProducts
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
												 boolean isCheck) {
						// GPRS distributors read targets against the verification store, others
						// against their own store.
						String storeGuid = "";
						if (GlobalClass.Distributor_2.CanUseGPRS) {
							storeGuid = GlobalClass.Distributor_2.VerificationStore;
						} else {
							storeGuid = GlobalClass.Distributor_2.StoreGuid;
						}
						AccountingPeriod period = AccountingPeriod
								.GetCurrentPriod(getActivity());
						// The list is reloaded from storage, not filtered in memory, so the
						// hide-achieved flag is applied by GetCustomerTargetsList.
						BillActivity.targetsList = CustomerTarget
								.GetCustomerTargetsList(getActivity(),
										period.Guid, storeGuid,
										GlobalClass.CurrentCustomer.CustomerGuid,
										cbHideAchievedProducts.isChecked());
						FillListView();
					}
				});
		cbAddTargetSurplus
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
											 boolean isCheck) {
						// The surplus box reloads the list just as the hide box does; the surplus
						// setting itself only changes how FillListView adds up sales.
						String storeGuid = "";
						if (GlobalClass.Distributor_2.CanUseGPRS) {
							storeGuid = GlobalClass.Distributor_2.VerificationStore;
						} else {
							storeGuid = GlobalClass.Distributor_2.StoreGuid;
						}
						AccountingPeriod period = AccountingPeriod
								.GetCurrentPriod(getActivity());
						BillActivity.targetsList = CustomerTarget
								.GetCustomerTargetsList(getActivity(),
										period.Guid, storeGuid,
										GlobalClass.CurrentCustomer.CustomerGuid,
										cbHideAchievedProducts.isChecked());
						FillListView();
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {

				// Finds out whether the tapped material is already an item on the current bill,
				// matching on material GUID.
				boolean flag = false;
				if (GlobalClass.CurrentBill.Items.size() > 0) {
					for (BillItem item : GlobalClass.CurrentBill.Items) {
						if (BillActivity.targetsList
								.get(position).MatGuid
								.equals(item.ItemProduct.MaterialGuid)) {
							flag = true;
							break;
						}
					}
					if (flag) {
						ModifyProduct(position);
					} else {
						AddProduct(position);
					}
				} else {
					AddProduct(position);
				}

			}
		});
		return billCustomerTargetsFragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		((BillActivity) getActivity()).billCustomerTargetsFragment = this;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only a recreated activity passes a saved state; the view is then taken from the fragment
		// the activity kept.
		if (savedInstanceState != null) {
			billCustomerTargetsFragment = ((BillActivity) getActivity()).billCustomerTargetsFragment
					.getView();
		}
	}

	/**
	 * Does nothing unless ShowAddProductActivity is set.
	 */
	public void AddProduct(int position) {
		Product product = Product.Get(getActivity(),
				BillActivity.targetsList.get(position).MatGuid);
		if (GlobalClass.ShowAddProductActivity) {
			Intent intent = new Intent(getActivity(), AddProductActivity.class);
			intent.putExtra("barcodeScanedUnit", -1);
			intent.putExtra("selectedProduct", product);
			// The target figures are passed along so that the add screen can show them next to the
			// quantity input.
			intent.putExtra("selectedBillType", ((BillActivity) getActivity()).selectedBillType);

			intent.putExtra("distStock", BillActivity.targetsList.get(position).DistStock);
			intent.putExtra("custStock", BillActivity.targetsList.get(position).CustStock);
			intent.putExtra("custTarget", BillActivity.targetsList.get(position).CustTarget);
			intent.putExtra("sales", BillActivity.targetsList.get(position).AverageSales);
			// The promotion count is only sent when the distributor checks bill offers.
			if (GlobalClass.Distributor_2.CheckBillOffers)
				intent.putExtra("proCount", ((BillActivity) getActivity()).customerPromotionsList.size());

			// The activity, not the fragment, starts the screen with request code 2, so
			// BillActivity receives the result.
			getActivity().startActivityForResult(intent, 2);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Fills the list only when the fragment is already shown and the user has moved to its
		// page, and only the first time.
		if (isVisible()) {
			if (isVisibleToUser) {
				if (!flagListIsFilled) {
					FillListView();
					flagListIsFilled = true;
				}
			}
		}

	}
	private void FillListView() {
		// The indeterminate dialog stays up until the UI-thread block below dismisses it.
		final ProgressDialog progress = ProgressDialog.show(getActivity(),
				getResources().getString(R.string.please_wait),
				getString(R.string.calculating), true);
		Thread trd = new Thread(new Runnable() {

			@Override
			public void run() {
				double totalTargets = 0.0;
				double totalDistStock = 0.0;
				double totalCustStock = 0.0;
				double totalSales = 0.0;
				// The checkbox is read on this worker thread for each target while the totals are
				// added up.
				for (CustomerTarget target : BillActivity.targetsList) {
					totalDistStock += target.DistStock;
					totalCustStock += target.CustStock;
					totalTargets += target.CustTarget;
					// Sales above a product's target only count when surplus is included
					if (cbAddTargetSurplus.isChecked()) {
						totalSales += target.AverageSales;
					} else {
						// Without surplus, sales are capped per product at its target: target 10
						// with sales 15 adds 10, but with surplus checked it adds 15.
						if (target.AverageSales > target.CustTarget) {
							totalSales += target.CustTarget;
						} else {
							totalSales += target.AverageSales;
						}
					}
				}

				// The adapter is built here, but it is only attached on the UI thread below.
				adapter = new CustomerTargetAdapter(getActivity(),
						BillActivity.targetsList);
				double totalPercentage = 0.0;
				double totalDiff = 0.0;
				// Zero total targets would divide by zero, so both figures fall back to 0. With
				// sales 8 and targets 10 the percentage is 80 and the difference is -2.
				if (totalTargets > 0) {
					totalPercentage = (totalSales * 100.0) / totalTargets;
					totalDiff = totalSales - totalTargets;
				} else {
					totalPercentage = 0;
					totalDiff = 0;
				}

				// Copies into finals so that the UI-thread Runnable can capture the totals.
				final double finalTotalTargets = totalTargets;
				final double finalTotalDistStock = totalDistStock;
				final double finalTotalCustStock = totalCustStock;
				final double finalTotalSales = totalSales;
				final double finalTotalDiff = totalDiff;
				final double finalTotalPercentage = totalPercentage;

				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							tvTotalTarget.setText(String.valueOf(GlobalClass
									.round(finalTotalTargets, 2)));
							tvTotalDistStock.setText(String.valueOf(GlobalClass
									.round(finalTotalDistStock, 2)));
							tvTotalCustStock.setText(String.valueOf(GlobalClass
									.round(finalTotalCustStock, 2)));
							tvTotalSales.setText(String.valueOf(GlobalClass
									.round(finalTotalSales, 2)));
							tvTotalDiff.setText(String.valueOf(GlobalClass
									.round(finalTotalDiff, 2)));
							// The percent sign is put in front of the rounded number, so 80 is
							// shown as %80.0.
							tvTotalPercent.setText("%"+String.valueOf(GlobalClass
									.round(finalTotalPercentage, 2)));

							// An exception here would skip the dismissal below, leaving the
							// progress dialog open; it is reported and its stack trace printed.
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();

							if (progress != null && progress.isShowing()) {
								progress.dismiss();
							}
						} catch (Exception e) {
							GlobalClass.StaticCore.SendRepotEx(e);
							e.printStackTrace();
						}
					}
				});

			}
		});
		trd.start();
	}

	/**
	 * Used when the material is already on the bill, and it passes the same extras as AddProduct.
	 */
	private void ModifyProduct(int position) {
		if (GlobalClass.ShowAddProductActivity) {
			Intent intent = new Intent(getActivity(), AddProductActivity.class);

			Product product = Product.Get(getActivity(),
					BillActivity.targetsList.get(position).MatGuid);

			intent.putExtra("barcodeScanedUnit", -1);
			intent.putExtra("selectedProduct", product);
			intent.putExtra("selectedBillType", ((BillActivity) getActivity()).selectedBillType);

			intent.putExtra("distStock", BillActivity.targetsList.get(position).DistStock);
			intent.putExtra("custStock", BillActivity.targetsList.get(position).CustStock);
			intent.putExtra("custTarget", BillActivity.targetsList.get(position).CustTarget);
			intent.putExtra("sales", BillActivity.targetsList.get(position).AverageSales);
			if (GlobalClass.Distributor_2.CheckBillOffers)
				intent.putExtra("proCount", ((BillActivity) getActivity()).customerPromotionsList.size());

			// Unlike AddProduct, this starts the screen without asking for a result, so no result
			// comes back to BillActivity.
			startActivity(intent);
		}
	}

}
