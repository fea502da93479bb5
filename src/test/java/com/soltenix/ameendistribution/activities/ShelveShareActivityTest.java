/*
 * Tests the shelf-share screen opened from a visit. pick chooses a company and a product template
 * in two spinners and then a percentage from a value list, and rows reads the companies list back
 * as text. The tests check that a later pick for the same company and template replaces the
 * earlier one, and that save (menu item 0, confirmed) stores rows locally and posts them when
 * online. They also check that close (menu item 1) asks before dropping unsaved picks, and that a
 * failed upload leaves rows unsynced. GUIDs are compared by their last two characters, which
 * substring(34) leaves from a 36-character UUID.
 */
package com.soltenix.ameendistribution.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.ListView;
import android.widget.Spinner;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.ShelveShare;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Record the shelf share of each company and product template in the visit. */
@RunWith(RobolectricTestRunner.class)
public class ShelveShareActivityTest {

    @Test
    public void pickSharesAndSaveOnline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The online tests pass true here; the offline test passes false, and its saved row stays
        // unsynced.
        ShelveShareActivity share = InVisit.open(InVisit.start(app, true), R.id.btnShelveShare, ShelveShareActivity.class);
        assertEquals(Arrays.asList("Our company  |  Soft drinks 0.0%  |  Snacks 0.0%  |  ",
                "Competitor  |  Soft drinks 0.0%  |  Snacks 0.0%  |  "), rows(share));
        // 35% for company 1 and template 1 is overwritten by the later 40% for the same pair, so
        // the rows show 40.0 and 0.0 elsewhere.
        pick(share, 1, 1, "35%");
        pick(share, 0, 0, "50%");
        pick(share, 1, 1, "40%");
        assertEquals(Arrays.asList("Our company  |  Soft drinks 50.0%  |  Snacks 0.0%  |  ",
                "Competitor  |  Soft drinks 0.0%  |  Snacks 40.0%  |  "), rows(share));

        // Menu item 0 is save, and it only runs after the positive button of its confirmation
        // dialog.
        shadowOf(share).clickMenuItem(0);
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(share.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        List<String> stored = new ArrayList<>();
        for (ShelveShare s : ShelveShare.GetShelveShareListOfVisit(app, GlobalClass.CurrentVisit.Guid)) {
            // Each row is flattened to "company group visibility number customerMatches synced" so
            // one list comparison checks all fields.
            stored.add(s.CompanyGuid.substring(34) + " " + s.GroupGuid.substring(34) + " " + s.Visibility + " " + s.Number
                    + " " + s.CustomerGuid.equals(InVisit.CUSTOMER) + " " + s.Synced);
        }
        // The expected order is the order GetShelveShareListOfVisit returns, company 02 before 01.
        assertEquals(Arrays.asList("02 02 40.0 2.0 true true", "01 01 50.0 1.0 true true"), stored);
        List<String> onServer = new ArrayList<>();
        JSONArray sent = InVisit.savedOnServer("SaveShelveShare");
        for (int i = 0; i < sent.length(); i++) {
            JSONObject s = sent.getJSONObject(i);
            // The server log may hold shares from other visits, so only this visit's entries are
            // kept.
            if (s.getString("visitGuid").equals(GlobalClass.CurrentVisit.Guid))
                onServer.add(s.getString("companyGuid").substring(34) + " " + s.getString("groupGuid").substring(34) + " "
                        + s.getString("visibility") + " " + s.getString("number") + " " + s.getString("customerGuid").equals(InVisit.CUSTOMER));
        }
        // A null comparator sorts the strings in natural order, so the check does not depend on
        // the upload order.
        onServer.sort(null);
        assertEquals(Arrays.asList("01 01 50.0 1.0 true", "02 02 40.0 2.0 true"), onServer);
    }

    @Test
    public void offlineSaveReopenRepickAndCloseConfirmation() {
        Application app = RuntimeEnvironment.getApplication();
        MoreVisitOperationsActivity more = InVisit.start(app, false);
        ShelveShareActivity share = InVisit.open(more, R.id.btnShelveShare, ShelveShareActivity.class);
        // With nothing picked, close finishes the screen at once, without a dialog.
        shadowOf(share).clickMenuItem(1);
        assertTrue(share.isFinishing());

        share = InVisit.open(more, R.id.btnShelveShare, ShelveShareActivity.class);
        pick(share, 0, 1, "25%");
        shadowOf(share).clickMenuItem(1);
        // After a pick, close asks the discard question instead; the negative button keeps the
        // screen open.
        assertEquals(share.getString(R.string.discard_entry_confirmation), shadowOf((AlertDialog) BackOffice.dialog()).getMessage());
        BackOffice.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(share.isFinishing());
        shadowOf(share).clickMenuItem(0);
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(share.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        // Saved while offline, the row is stored with Synced false.
        assertFalse(ShelveShare.GetShelveShareListOfVisit(app, GlobalClass.CurrentVisit.Guid).get(0).Synced);
        shadowOf(share).clickMenuItem(1);
        assertTrue(share.isFinishing());

        share = InVisit.open(more, R.id.btnShelveShare, ShelveShareActivity.class);
        assertEquals("Our company  |  Soft drinks 0.0%  |  Snacks 25.0%  |  ", rows(share).get(0));
        pick(share, 0, 1, "10%");
        // The new 10% pick is only in the screen; the database keeps 25.0 until a save.
        assertEquals(25.0, ShelveShare.GetShelveShareListOfVisit(app, GlobalClass.CurrentVisit.Guid).get(0).Visibility, 0);
        shadowOf(share).clickMenuItem(1);
        // Confirming the discard finishes the screen, and reopening shows the stored 25% rather
        // than the dropped 10%.
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(share.isFinishing());
        share = InVisit.open(more, R.id.btnShelveShare, ShelveShareActivity.class); // the discarded pick left the saved share
        assertEquals("Our company  |  Soft drinks 0.0%  |  Snacks 25.0%  |  ", rows(share).get(0));
    }

    @Test
    public void saveOnlineWithoutConnectionKeepsRowsUnsynced() {
        Application app = RuntimeEnvironment.getApplication();
        ShelveShareActivity share = InVisit.open(InVisit.start(app, true), R.id.btnShelveShare, ShelveShareActivity.class);
        pick(share, 1, 0, "50%");
        shadowOf(share).clickMenuItem(0);
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // The first save uploads while the server runs, so the second save starts from a synced
        // row.
        assertEquals(share.getString(R.string.done), ShadowToast.getTextOfLatestToast()); // uploaded, then changed
        // With the server the app points at stopped, the next upload fails and the no-connection
        // toast is shown.
        BackOffice.pointAppAt(app).stop();
        pick(share, 1, 0, "100%");
        shadowOf(share).clickMenuItem(0);
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(share.getString(R.string.no_connection_data_will_be_synced_when_connection_available), ShadowToast.getTextOfLatestToast());
        ArrayList<ShelveShare> stored = ShelveShare.GetShelveShareListOfVisit(app, GlobalClass.CurrentVisit.Guid);
        // The failed upload still leaves the new value stored locally, marked unsynced.
        assertEquals(100.0, stored.get(0).Visibility, 0);
        assertFalse(stored.get(0).Synced);
    }

    /** Company and template in the spinners, then btnSelectValue and the value in its list. */
    private static void pick(ShelveShareActivity share, int company, int template, String value) {
        ((Spinner) share.findViewById(R.id.spCompany)).setSelection(company);
        ((Spinner) share.findViewById(R.id.spMatTemplate)).setSelection(template);
        // Opens the value dialog; its list is searched by item text, so value must be one of those
        // texts exactly, for example "25%".
        share.findViewById(R.id.btnSelectValue).performClick();
        ListView values = ((AlertDialog) BackOffice.dialog()).getListView();
        int position = 0;
        // The loop has no bound, so a value missing from the list runs past the adapter's last
        // position.
        while (!value.equals(values.getAdapter().getItem(position).toString()))
            position++;
        InVisit.tap(values, position);
    }

    private static List<String> rows(ShelveShareActivity share) {
        // Runs pending main-looper work so the list shows the latest pick before its texts are
        // read.
        ShadowLooper.idleMainLooper();
        return BackOffice.texts(share.findViewById(R.id.lvCompanies));
    }
}
