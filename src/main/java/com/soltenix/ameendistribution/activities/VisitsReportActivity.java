/*
 * Shows a report of the visits loaded by Visit.GetReportVisitsList, with a spinner to choose the
 * sort and two check boxes that filter by visit state. Totals for count, minutes, active and
 * inactive visits are shown below the list. onResume reloads VisitList and CustomerList and
 * refills the spinner. Each spinner selection or check box change sorts VisitList, copies it, and
 * filters the copy. The copy then goes to a new VisitsReportAdapter and the totals are recomputed.
 * States 0 and 3 count as inactive, and CalaulateDuration counts every other state as active.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.adapters.VisitsReportAdapter;
import com.soltenix.ameendistribution.data.Visit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

public class VisitsReportActivity extends Activity {

    CheckBox showActiveVisit;
    CheckBox showinActiveVisit;

    Spinner sortOption;
    ListView visitList;

    TextView totalVisit;
    TextView totalDuration;
    TextView totalActiveVisit;
    TextView totalInActiveVisit;

    /**
     * The full, unfiltered visit list. Sort options 0, 2 and 3 reorder it in place, but filtering
     * only ever works on a copy of it.
     */
    ArrayList<Visit> VisitList;
    /**
     * Filled by GetReportVisitsList. Its keys are compared with Visit.CustomerGuid, and their
     * insertion order sets the customer sort.
     */
    LinkedHashMap<String, String> CustomerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.visits_report_activity);

        // Init must run after setContentView and before the listeners below, which use the views
        // it looks up.
        Init();

        sortOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                 @Override
                                                 public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                     // GetActiveORInActiveData clears and refills the
                                                     // copy made by GetSortedData, so VisitList itself
                                                     // keeps every visit for the next redraw.
                                                     ArrayList<Visit> visitCopy = GetActiveORInActiveData(GetSortedData(sortOption.getSelectedItemPosition(), VisitList));
                                                     VisitsReportAdapter adb = new VisitsReportAdapter(
                                                             VisitsReportActivity.this,
                                                             CustomerList, visitCopy);
                                                     visitList.setAdapter(adb);
                                                     adb.notifyDataSetChanged();
                                                     CalaulateDuration(visitCopy);
                                                 }

                                                 @Override
                                                 public void onNothingSelected(AdapterView<?> parent) {

                                                 }
                                             }
        );

        // Ticking or unticking either box redraws the list through the same steps as a spinner
        // selection.
        showActiveVisit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                ArrayList<Visit> visitCopy = GetActiveORInActiveData(GetSortedData(sortOption.getSelectedItemPosition(), VisitList));
                VisitsReportAdapter adb = new VisitsReportAdapter(
                        VisitsReportActivity.this,
                        CustomerList, visitCopy);
                visitList.setAdapter(adb);
                adb.notifyDataSetChanged();
                CalaulateDuration(visitCopy);
            }
        });
        showinActiveVisit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ArrayList<Visit> visitCopy = GetActiveORInActiveData(GetSortedData(sortOption.getSelectedItemPosition(), VisitList));
                VisitsReportAdapter adb = new VisitsReportAdapter(
                        VisitsReportActivity.this,
                        CustomerList, visitCopy);
                visitList.setAdapter(adb);
                adb.notifyDataSetChanged();
                CalaulateDuration(visitCopy);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both lists are reloaded on every resume, but the visible list changes only when one of
        // the listeners redraws it.
        CustomerList = new LinkedHashMap<>();
        VisitList = Visit.GetReportVisitsList(VisitsReportActivity.this, CustomerList);

        //fill sorting option into spinner
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.simple_spinner_item
                , this.getResources().getStringArray(R.array.sort_Option));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortOption.setAdapter(adapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem CancelItem = menu.add(0, 1, 1, getResources()
                .getString(R.string.close));
        CancelItem.setIcon(R.drawable.ic_menu_cancel);
        CancelItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            case 1: // Cancel item;
            {
                onBackPressed();

                return true;
            }

        }
        // Returning false leaves other menu ids to default handling.
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Options 0, 2 and 3 sort the given list in place and return a copy of it. Option 1 builds a
     * new list ordered by customer, and any other value returns an empty list.
     */
    public ArrayList<Visit> GetSortedData(int sortType, ArrayList<Visit> visits) {
        ArrayList<Visit> visitCopy = new ArrayList<>();

        switch (sortType) {

            case 0:// sort by Date
            {

                // Earliest StartTime first.
                Collections.sort(visits, new DateComparator());
                visitCopy.addAll(visits);

                break;
            }
            case 1:// sort by customer name
            {
                // Visits are grouped by customer in CustomerList key order, and visits whose
                // CustomerGuid is not a key are left out.
                visitCopy.addAll(CustomerComparator(visits, new ArrayList<String>(CustomerList.keySet())));
                break;
            }
            case 2:// sort by state
            {

                // Collections.sort is stable, so within each state group the previous order of
                // VisitList is kept.
                Collections.sort(visits, new stateComparator());
                visitCopy.addAll(visits);
                break;
            }
            case 3:// sort by Duration
            {

                Collections.sort(visits, new DurationComparator());
                visitCopy.addAll(visits);
                break;
            }
            default: {
                break;
            }
        }
        return visitCopy;
    }

    /**
     * Clears and refills the list it is given and returns it, so callers pass a copy. With states
     * 0, 1, 2 and 3: only the inactive box ticked keeps 0 and 3, and only the active box ticked
     * keeps 1 and 2. Both unticked keeps nothing, and both ticked keeps all four. A state outside
     * 0 to 3 is dropped whenever either box is unticked.
     */
    public ArrayList<Visit> GetActiveORInActiveData(ArrayList<Visit> vis) {
        ArrayList<Visit> active = new ArrayList<>();
        ArrayList<Visit> inActive = new ArrayList<>();
        try {

            if (!showActiveVisit.isChecked()) {
                for (int i = 0; i < vis.size(); i++) {
                    if (vis.get(i).State == 0 || vis.get(i).State == 3) {
                        active.add(vis.get(i));
                    }
                }
                vis.clear();
                vis.addAll(active);
            }

            if (!showinActiveVisit.isChecked()) {
                for (int i = 0; i < vis.size(); i++) {
                    if (vis.get(i).State == 1 || vis.get(i).State == 2) {
                        inActive.add(vis.get(i));
                    }
                }
                vis.clear();
                vis.addAll(inActive);
            }
            if (!showinActiveVisit.isChecked() && !showActiveVisit.isChecked()) {
                vis.clear();
            }
        }catch (Exception ex){

            Log.v("" + ex.getMessage(), "");
        }

        return vis;
    }

    /**
     * Sums each visit's length in whole minutes, truncated per visit. For example, a visit from
     * 10:00:00 to 10:45:30 adds 2,730,000 ms / 60000 = 45. Both StartTime and FinishTime must be
     * set on every visit.
     */
    public void CalaulateDuration(ArrayList<Visit> vis) {
        int activeVisit = 0;
        int inactiveVisit = 0;
        long totalDura = 0;
        for (Visit visit : vis) {
            totalDura = totalDura + ((visit.FinishTime.getTime() - visit.StartTime.getTime()) / 60000);
            if (visit.State == 0 || visit.State == 3) {
                inactiveVisit = inactiveVisit + 1;
            } else {
                activeVisit = activeVisit + 1;
            }

        }
        totalVisit.setText("" + vis.size());
        totalDuration.setText("" + totalDura);
        totalActiveVisit.setText("" + activeVisit);
        totalInActiveVisit.setText("" + inactiveVisit);
    }


    /**
     * Builds a new list rather than comparing. For each key in order, it appends the visits with
     * that CustomerGuid, keeping their order in arg; a visit matching no key is left out.
     */
    public ArrayList<Visit> CustomerComparator(ArrayList<Visit> arg, ArrayList<String> customerNames) {
        ArrayList<Visit> sortList = new ArrayList<Visit>();
        for (String name : customerNames) {
            for (Visit vis : arg) {
                if (name.equals(vis.CustomerGuid)) {
                    sortList.add(vis);
                }
            }
        }
        return sortList;
    }

    /**
     * Looks up the report views, so it must follow setContentView.
     */
    public void Init(){
        showActiveVisit = (CheckBox) findViewById(R.id.daily_visit_report_value_checkBox_show_active_visit);
        showinActiveVisit = (CheckBox) findViewById(R.id.daily_visit_report_value_checkBox_show_inactive_visit);
        sortOption = (Spinner) findViewById(R.id.daily_visit_report_value_sp_sortOption);
        totalVisit = (TextView) findViewById(R.id.daily_visit_report_value_tv_total_visit);
        totalDuration = (TextView) findViewById(R.id.daily_visit_report_value_tv_total_duration);
        totalActiveVisit = (TextView) findViewById(R.id.daily_visit_report_value_tv_total_active_visit);
        totalInActiveVisit = (TextView) findViewById(R.id.daily_visit_report_value_tv_total_inactive_visit);
        visitList = (ListView) findViewById(R.id.daily_visit_report_value_lv_visit_list);
    }

    /**
     * Orders by StartTime, earliest first; a pair that throws, for example on a null time, is
     * treated as equal.
     */
    public class DateComparator implements Comparator<Visit> {
        public int compare(Visit o1, Visit o2) {
            try {
                return (o1.StartTime).before(o2.StartTime) ? -1 : (o1.StartTime).after(o2.StartTime) ? 1 : 0;

            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * Orders by length in whole minutes, shortest first, so visits of 5 min 10 s and 5 min 50 s
     * tie at 5. Any exception is logged and the pair counts as equal.
     */
    public class DurationComparator implements Comparator<Visit> {
        public int compare(Visit o1, Visit o2) {
            try {
                long o1Dura = (o1.FinishTime.getTime() - o1.StartTime.getTime()) / 60000;
                long o2Dura = (o2.FinishTime.getTime() - o2.StartTime.getTime()) / 60000;
                return Double.compare(o1Dura, o2Dura);

            } catch (Exception e) {
                Log.v("o1" , e.getMessage() + "o1");
                return 0;
            }
        }
    }

    /**
     * Case-insensitive string order; a null on either side throws and the pair counts as equal.
     */
    public class CustomerNameComparator implements Comparator<String> {
        public int compare(String o1, String o2) {
            try {
                return o1.compareToIgnoreCase(o2);

            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * Puts active visits, meaning any state but 0 and 3, before inactive ones; within a group, all
     * visits compare equal.
     */
    public class stateComparator implements Comparator<Visit> {
        public int compare(Visit o1, Visit o2) {
            try {
                int o1Int = (o1.State == 0 || o1.State == 3) ? 0 : 1;
                int o2Int = (o2.State == 0 || o2.State == 3) ? 0 : 1;

                if (o1Int > o2Int) {
                    return -1;
                } else if (o1Int < o2Int) {
                    return 1;
                } else {
                    // visits in the same state are equal, keeping the comparator consistent
                    return 0;
                }

            } catch (Exception e) {
                return 0;
            }
        }
    }

}
