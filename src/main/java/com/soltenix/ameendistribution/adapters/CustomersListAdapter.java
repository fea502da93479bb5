/*
 * Binds a list of customers to rows showing name, balance, last visit and distance from a given
 * location, after sorting the list in place by distance or by name. getView fills each recycled
 * row through a ViewHolder and reattaches an info-dialog listener that offers dialing and map
 * navigation. The static selectedIndex is read on every bind to pick which row is highlighted, so
 * setting it and then refreshing the list moves the highlight. The two comparators are inner
 * classes because they call GetDistanceByMeters or report errors through the shared core.
 */
package com.soltenix.ameendistribution.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Currency;
import com.soltenix.ameendistribution.data.Customer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Rows come from the caller's own list object, so the in-place sort done here is also visible to
 * the caller.
 */
public class CustomersListAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	private ArrayList<Customer> customersList;
	private Location location;
	/**
	 * Static, so it is shared by every instance; -1 matches no position, so no row is highlighted.
	 */
	public static int selectedIndex = -1;

	/**
	 * Sorting runs before this.location is set, so the distance comparator measures from the GPS
	 * helper's last location rather than from the location argument.
	 */
	public CustomersListAdapter(Context context, ArrayList<Customer> customerslist, boolean OrderByDistance, Location location) {
		this.context = context;
		if (OrderByDistance) {
			Collections.sort(customerslist, new CustomerLocationComparator());
		} else {
			Collections.sort(customerslist, new CustomerNameComparator());
		}
		this.customersList = customerslist;
		this.location = location;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Builds two Location objects with an empty provider only to reuse the platform's distanceTo,
	 * which returns the distance in meters as a float.
	 */
	public float GetDistanceByMeters(double lat1, double lng1, double lat2, double lng2) {
		Location loc1 = new Location("");
		loc1.setLatitude(lat1);
		loc1.setLongitude(lng1);

		Location loc2 = new Location("");
		loc2.setLatitude(lat2);
		loc2.setLongitude(lng2);

		return loc1.distanceTo(loc2);
	}

	@Override
	public int getCount() {
		return customersList.size();
	}

	@Override
	public Object getItem(int pos) {
		return customersList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup arg) {

		ViewHolder holder;

		// The first inflation caches the child views in a ViewHolder stored as the row's tag;
		// later binds read them back from the tag instead of searching the view tree again.
		if (v == null) {
			v = inflater.inflate(R.layout.customer_list_row, arg, false);

			holder = new ViewHolder();

			holder.tvName = v.findViewById(R.id.tvCuName);
			holder.tvBalance = v.findViewById(R.id.tvBalance);
			holder.tvVisitState = v.findViewById(R.id.tvVisitState);
			holder.tvDistance = v.findViewById(R.id.tvCuDistance);
			holder.ivInfo = v.findViewById(R.id.ivInfo);
			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.tvName.setText(customersList.get(position).getName());
		Currency cc = Currency.GetDefaultCurrency(context);
		holder.tvBalance.setText(GlobalClass.PriceDecimalFormat.format(customersList.get(position).GetBalance()) + " " + cc.getName());
		if (customersList.get(position).LastVisitType != null) {
			holder.tvVisitState.setText(customersList.get(position).LastVisitType.replace("", " "));
		} else {
			holder.tvVisitState.setText("");
		}
		// Stays 0 when no location was given, so every located customer then shows as 0 meters.
		float distance = 0;
		if (location != null) {
			distance = GetDistanceByMeters(location.getLatitude(), location.getLongitude(), customersList.get(position).Latitude, customersList.get(position).Longtude);
		}
		// A latitude and longitude of exactly 0 are treated as "no location stored" and show a
		// message instead of a distance.
		if (customersList.get(position).Latitude == 0 && customersList.get(position).Longtude == 0) {
			holder.tvDistance.setText(context.getResources().getString(R.string.customer_location_not_exists));
		} else {
			// Distances under 1000 m show as whole meters, for example 850.4 becomes 850; larger
			// ones show as kilometers with two decimals, for example 3456 m gives 3.456 * 100 =
			// 345.6, rounded to 346, divided by 100.0 to get 3.46.
			holder.tvDistance.setText(String.valueOf(distance < 1000 ? Math.round(distance) + " " + context.getResources().getString(R.string.meter) :
					(Math.round(distance / 1000 * 100)) / 100.0 + " " + context.getResources().getString(R.string.kelo_meter)));
		}
		// Both branches set all four backgrounds, so a recycled row that was once highlighted goes
		// back to white.
		if (position == selectedIndex) {
			holder.tvName.setBackgroundColor(ContextCompat.getColor(context, R.color.Gold));
			holder.tvBalance.setBackgroundColor(ContextCompat.getColor(context, R.color.Gold));
			holder.tvVisitState.setBackgroundColor(ContextCompat.getColor(context, R.color.Gold));
			holder.tvDistance.setBackgroundColor(ContextCompat.getColor(context, R.color.Gold));
		} else {
			holder.tvName.setBackgroundColor(ContextCompat.getColor(context, R.color.White));
			holder.tvBalance.setBackgroundColor(ContextCompat.getColor(context, R.color.White));
			holder.tvVisitState.setBackgroundColor(ContextCompat.getColor(context, R.color.White));
			holder.tvDistance.setBackgroundColor(ContextCompat.getColor(context, R.color.White));
		}

		// The listener captures the final position, so the dialog always reads the customer bound
		// to this row at the time of this bind.
		holder.ivInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.customer_dialog_info);
				dialog.setTitle(R.string.customer_info);
				dialog.setCancelable(true);
				TextView tv = dialog.findViewById(R.id.customer_name);
				tv.setText(" " + customersList.get(position).getName());
				tv = dialog.findViewById(R.id.customer_area);
				tv.setText(" " + customersList.get(position).Area);
				tv = dialog.findViewById(R.id.customer_street);
				tv.setText(" " + customersList.get(position).Street);
				tv = dialog.findViewById(R.id.customer_phone);
				TextView mobile = dialog.findViewById(R.id.customer_mobile);
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// When no SIM is present the numbers are shown as plain text; otherwise they are
				// underlined in blue and open the dialer when tapped.
				if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
					tv.setText(" " + customersList.get(position).Phone);
					mobile.setText(" " + customersList.get(position).Mobile);
				} else {
					SpannableString content = new SpannableString(customersList.get(position).Phone);
					content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
					tv.setText(content);
					content = new SpannableString(customersList.get(position).Mobile);
					content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
					mobile.setText(content);

					tv.setTextColor(Color.BLUE);
					mobile.setTextColor(Color.BLUE);
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Null or empty numbers do nothing on tap, so no dialer opens with an
							// empty tel: URI.
							if (customersList.get(position).Phone != null && !customersList.get(position).Phone.isEmpty()) {
								// ACTION_DIAL only fills in the dialer, so the user still has to
								// place the call.
								Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + customersList.get(position).Phone));
								context.startActivity(callIntent);
							}
						}
					});
					mobile.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (customersList.get(position).Mobile != null && !customersList.get(position).Mobile.isEmpty()) {
								Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + customersList.get(position).Mobile));
								context.startActivity(callIntent);
							}
						}
					});
				}
				ImageView ilocation = dialog.findViewById(R.id.ivLocation);
				ilocation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Opens a maps URL with the customer's coordinates as the destination; if
						// that throws, the error is reported and a second URL that searches for
						// the same coordinates is tried.
						try {
							String locationstring = String.format(
									"http://maps.google.com/maps?daddr=" + String.valueOf(customersList.get(position).Latitude) + "," + String.valueOf(customersList.get(position).Longtude));
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(locationstring));
							context.startActivity(intent);
						} catch (Exception ex) {
							GlobalClass.StaticCore.SendRepotEx(ex);
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://maps.google.com/maps?q=" + customersList.get(position).Latitude + "," + customersList.get(position).Longtude));
							context.startActivity(intent);
						}
					}
				});
				dialog.show();
			}
		});

		return v;

	}

	public class CustomerLocationComparator implements Comparator<Customer> {
		@Override
		public int compare(Customer customer, Customer t1) {
			try {
				double distance1 =0 ;
				double distance2 = 0;
				if (GlobalClass.gpsHelper.getmLastLocation() != null) {
					distance1 = GetDistanceByMeters(GlobalClass.gpsHelper.getmLastLocation().getLatitude(), GlobalClass.gpsHelper.getmLastLocation().getLongitude(),
							customer.Latitude, customer.Longtude);
					distance2 = GetDistanceByMeters(GlobalClass.gpsHelper.getmLastLocation().getLatitude(), GlobalClass.gpsHelper.getmLastLocation().getLongitude(), t1.Latitude, t1.Longtude);
				}
				return Double.compare(distance1, distance2);
			} catch (Exception ex) {
				GlobalClass.StaticCore.SendRepotEx(ex);
				return 0;
			}
		}
	}

	public class CustomerNameComparator implements Comparator<Customer> {
		@Override
		public int compare(Customer customer, Customer t1) {
			try {
				// Customers with a null name sort before named ones, two null names are equal, and
				// the remaining ones compare case-insensitively.
				if (customer.getName() == null)
					return t1.getName() != null ? -1 : 0;
				else if (t1.getName() == null)
					return 1;
				return customer.Name.compareToIgnoreCase(t1.Name);
			} catch (Exception ex) {
				GlobalClass.StaticCore.SendRepotEx(ex);
				return 0;
			}
		}
	}

	static class ViewHolder {
		TextView tvName, tvBalance, tvVisitState, tvDistance;
		ImageView ivInfo;
	}

}
