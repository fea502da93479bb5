/*
 * Lets the user tick no-sale reasons or activities for the visit in GlobalClass.CurrentVisit and
 * add customer and distributor notes. The "type" intent extra selects which of the two is shown,
 * with 0 meaning no-sale. onCreate builds a multiple-choice list from UnsaleAndActivity.GetList.
 * onStart re-ticks the entries already recorded in the visit's Details, and Save replaces every
 * detail of this type with one new detail per ticked entry. The changed flag is set by list taps
 * and note edits, and it decides whether closing asks for confirmation. A countdown timer shared
 * through GlobalClass and TimeCountDown statics is rebuilt in onCreate, started in onResume and
 * torn down in onPause.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.TimeCountDown;
import com.soltenix.ameendistribution.data.UnsaleAndActivity;
import com.soltenix.ameendistribution.data.VisitDetail;
import com.soltenix.ameendistribution.enums.VisitType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class UnsalesAndActivityActivity extends Activity {

	ListView listView;
	EditText etCustomerNotes;
	EditText etDistributorNotes;

	/**
	 * Read from the intent extra "type", defaulting to 0. It picks the list, title and background,
	 * and it is stored on each saved detail so that Save replaces only details of this kind.
	 */
	int type;

	/**
	 * Entries are kept in list order, so ListView position k maps to index k here; onStart and
	 * Save both rely on this.
	 */
	ArrayList<UnsaleAndActivity> unsaleAndActivityList;

	/**
	 * Unsaved-edit flag: it becomes true after any list tap or note edit and is cleared only by a
	 * successful Save.
	 */
	protected boolean changed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unsale_and_activity_activity);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

		listView = (ListView) findViewById(R.id.listView1);
		etCustomerNotes = (EditText) findViewById(R.id.etCustomerNotes);
		etDistributorNotes = (EditText) findViewById(R.id.etDistributorNotes);

		// Any tap counts as a change, even one that toggles an item back to its earlier state.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				changed = true;
			}
		});
		// One watcher serves both note fields. It fires on programmatic setText too, which is why
		// onStart restores the flag afterwards.
		TextWatcher notesWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				changed = true;
			}
		};
		etCustomerNotes.addTextChangedListener(notesWatcher);
		etDistributorNotes.addTextChangedListener(notesWatcher);

		Intent i = getIntent();
		type = i.getIntExtra("type", 0);

        // Any timer left from an earlier screen is cancelled and its beep player released before a
        // new one is bound to this screen's tvTimer. This keeps a single TimeCountDown and
        // MediaPlayer in the shared statics.
        if (TimeCountDown.useTimer) {
            if (GlobalClass.timer == null) {
                GlobalClass.timer = new TimeCountDown(
                        TimeCountDown.startTime, 1000, (TextView) findViewById(R.id.tvTimer));
                TimeCountDown.mediaPlayer = MediaPlayer.create
                        (this, R.raw.beep);
                TimeCountDown.anim = new AlphaAnimation(1.0f, 1.0f);
            } else {
                GlobalClass.timer.cancel();
                GlobalClass.timer = null;
                if (TimeCountDown.mediaPlayer != null) {
                    TimeCountDown.mediaPlayer.release();
                }
                GlobalClass.timer = new TimeCountDown(
                        TimeCountDown.startTime, 1000, (TextView) findViewById(R.id.tvTimer));
                TimeCountDown.mediaPlayer = MediaPlayer.create
                        (this, R.raw.beep);
                TimeCountDown.anim = new AlphaAnimation(1.0f, 1.0f);
            }

            GlobalClass.timer.start();
        }

        // Type 0 is shown as no-sale on pink; every other value is shown as activities on sky
        // blue.
        if (type == 0) {

			setTitle(getResources().getString(R.string.no_sale));

			mainLayout.setBackgroundResource(R.color.LightPink);
		} else {

			setTitle(getResources().getString(R.string.activities));

			mainLayout.setBackgroundResource(R.color.Sky);
		}

		unsaleAndActivityList = UnsaleAndActivity.GetList(this, type);

		// When GetList returns null, the list gets no adapter and stays empty.
		if (unsaleAndActivityList != null) {
			List<String> items = new ArrayList<String>();
			for (int o = 0; o < unsaleAndActivityList.size(); o++) {

				items.add(unsaleAndActivityList.get(o).Name);
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_multiple_choice, items);

			listView.setAdapter(adapter);
			// Multiple choice mode is what lets getCheckedItemPositions in Save report the ticked
			// rows.
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 0 is save and id 1 is close; onOptionsItemSelected switches on these ids.
		MenuItem menuItem = menu.add(0, 0, 0, getResources()
				.getString(R.string.ok));
		menuItem.setIcon(R.drawable.ic_menu_save);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem CancelItem = menu.add(0, 1, 1, getResources().getString(
				R.string.close));
		CancelItem.setIcon(R.drawable.ic_menu_cancel);
		CancelItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
		case 0:

			ShowSaveConfirmationDialog();

			break;
		case 1: // Cancel item;
			// Closing without edits leaves at once; with edits, the user must first confirm losing
			// them.
			if (changed) {
				ShowDiscardConfirmationDialog();
			} else {
				onBackPressed();
			}
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	protected void onStart() {

		// setText below fires the notes watcher, which would mark the screen dirty just for
		// showing stored data. The flag is therefore saved here and restored after loading.
		boolean wasChanged = changed;
		if (GlobalClass.CurrentVisit != null) {
			if (GlobalClass.CurrentVisit.Details != null) {

				int count = unsaleAndActivityList.size();

				if (count > 0) {

					for (int k = 0; k < count; k++) {

						// Details are matched only by ObjectGuid, not by Type. The inner loop
						// stops at the first match for each entry, but the note fields are
						// overwritten for every matched entry, so the notes shown come from the
						// last matched entry in list order.
						for (int i = 0; i < GlobalClass.CurrentVisit.Details
								.size(); i++) {

							if (GlobalClass.CurrentVisit.Details.get(i).ObjectGuid
									.equals(unsaleAndActivityList.get(k).Guid)) {

								// setItemChecked does not invoke the item click listener, so
								// ticking here does not set changed.
								listView.setItemChecked(k, true);
								etCustomerNotes
										.setText(GlobalClass.CurrentVisit.Details
												.get(i).CustNotes);

								etDistributorNotes
										.setText(GlobalClass.CurrentVisit.Details
												.get(i).DistNotes);

								break;
							}
						}

					}

				}

			}
		}

		changed = wasChanged;
		super.onStart();
	}

	private void ShowSaveConfirmationDialog() {

		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
				this);

		alert.setTitle(getResources().getString(R.string.confirm));
		alert.setMessage(getResources().getString(R.string.save_confirmation));
		alert.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						// Save's result is not used: the dialog closes and the screen stays open
						// either way.
						Save();
					}
				});

		alert.setNegativeButton(getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		android.app.AlertDialog dialog = alert.create();
		// Asks for the soft keyboard to be visible while the dialog is up.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	private void ShowDiscardConfirmationDialog() {

		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
				this);

		alert.setTitle(getResources().getString(R.string.confirm));
		alert.setMessage(getResources().getString(
				R.string.discard_entry_confirmation));
		alert.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						// Leaves without saving; the edits live only in the views and are never
						// written to the visit.
						onBackPressed();
					}
				});

		alert.setNegativeButton(getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		android.app.AlertDialog dialog = alert.create();
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	/**
	 * Needs GlobalClass.CurrentVisit to be set. Any exception, including a missing visit, is
	 * reported through SendRepotEx and returns false with changed left true.
	 */
	private boolean Save() {

		if (!SaveCheck()) {
			return false;
		}

		try {

			SparseBooleanArray checked = listView.getCheckedItemPositions();

			int size = 0;

			if (checked != null) {

				// SparseBooleanArray keeps an entry with value false for a row that was ticked and
				// then unticked, so size counts entries, not ticked rows.
				size = checked.size(); // number of name-value pairs in the
										// array
			}

			if (GlobalClass.CurrentVisit.Details != null) {
				// Existing details of this type are removed first, walking backward so that each
				// removal does not shift indices still to be visited. If nothing is ticked, the
				// visit ends up with no details of this type.
				for (int i = GlobalClass.CurrentVisit.Details.size() - 1; i >= 0; i--) {

					if (GlobalClass.CurrentVisit.Details.get(i).Type == type) {

						GlobalClass.CurrentVisit.Details.remove(i);

					}
				}
			}

			if (size > 0) {

				// The list is created only when there is something to add.
				if (GlobalClass.CurrentVisit.Details == null) {
					GlobalClass.CurrentVisit.Details = new ArrayList<VisitDetail>();
				}

				// Example: rows A, B and C, with A and C ticked and B ticked then unticked, give
				// keys 0, 1 and 2 with values true, false and true. Two details are added, for A
				// and C.
				for (int i = 0; i < size; i++) {
					int key = checked.keyAt(i);
					boolean value = checked.get(key);
					if (value) {

						VisitDetail newDetail = new VisitDetail();

						// Every added detail gets the same two notes, taken from the shared
						// fields.
						newDetail.CustNotes = etCustomerNotes.getText()
								.toString();
						newDetail.DistNotes = etDistributorNotes.getText()
								.toString();

						newDetail.Flag = 1;
						// Each detail gets a fresh random Guid, while ObjectGuid links it back to
						// the chosen entry.
						newDetail.Guid = UUID.randomUUID().toString();
						newDetail.ObjectGuid = unsaleAndActivityList.get(key).Guid;
						newDetail.Type = type;
						newDetail.VisitGuid = GlobalClass.CurrentVisit.Guid;

						GlobalClass.CurrentVisit.Details.add(newDetail);

						// The ISUnSales value is appended at most once, whichever type this screen
						// shows.
						if (!GlobalClass.temptypeOfVisit
								.contains(VisitType.ISUnSales.getValue())) {
							GlobalClass.temptypeOfVisit = GlobalClass.temptypeOfVisit
									+ VisitType.ISUnSales.getValue();
						}
					}
				}
			}

			changed = false;
			Toast.makeText(this, getResources().getString(R.string.done),
					Toast.LENGTH_SHORT).show();

			return true;
		} catch (Exception ex) {
			GlobalClass.StaticCore.SendRepotEx(ex);
			return false;
		}

	}

	/**
	 * Always passes, so Save goes straight to writing.
	 */
	private boolean SaveCheck() {

		return true;
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Recreates the timer when onPause has dropped it, then starts it. Right after onCreate
        // the timer already exists, so it is only started.
        if (TimeCountDown.useTimer) {
            if (GlobalClass.timer == null) {
                GlobalClass.timer = new TimeCountDown(
                        TimeCountDown.startTime, 1000, (TextView) findViewById(R.id.tvTimer));
                TimeCountDown.mediaPlayer = MediaPlayer.create
                        (this, R.raw.beep);
                TimeCountDown.anim = new AlphaAnimation(1.0f, 1.0f);
            }
            GlobalClass.timer.start();
        }

		try {
			TextView tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
			if (GlobalClass.CurrentCustomer != null) {
				tvCustomerName.setText(GlobalClass.CurrentCustomer.getName());
			}

			TextView tvCurrentDate = (TextView) findViewById(R.id.tvDate);
			// Today's date as yyyy-MM-dd, in the device's default time zone.
			tvCurrentDate.setText(new SimpleDateFormat("yyyy-MM-dd")
					.format(new Date()));
		} catch (Exception e) {
			GlobalClass.StaticCore.SendRepotEx(e);
			e.printStackTrace();
		}

	}

    @Override
    public void onPause() {
        // Cancels the timer and releases the beep player, then nulls all three statics so that
        // onResume builds them anew.
        if (TimeCountDown.useTimer) {
            if (GlobalClass.timer != null) {
                GlobalClass.timer.cancel();
                GlobalClass.timer = null;
                if (TimeCountDown.mediaPlayer != null) {
                    TimeCountDown.mediaPlayer.release();
                }
                TimeCountDown.mediaPlayer = null;
                TimeCountDown.anim = null;
            }

        }
        super.onPause();
    }
}
