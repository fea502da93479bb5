/*
 * Lists every promotion returned by Promotion.GetPromotionsList. Each one is flattened into a
 * string map whose keys match the extras that PromotionsDetailsActivity reads, and the list goes
 * to PromotionsListAdapter along with the caller's priceType. onResume and onPause also drive the
 * countdown timer held in static fields of GlobalClass and TimeCountDown. The timer is rebuilt
 * against this screen's tvTimer on each resume and torn down on each pause.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.adapters.PromotionsListAdapter;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.TimeCountDown;
import com.soltenix.ameendistribution.data.Promotion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PromotionsListActivity extends Activity {
    ListView lvPromotion;
    List<HashMap<String, String>> promotionItemsList;
    PromotionsListAdapter adapter;
    int priceType;

    View Header;
    LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotions_list_activity);

        GlobalClass.StaticCore.overrideActivityFonts(this, getWindow().getDecorView().getRootView());

        // priceType defaults to 0 when the extra is absent, and it is used only by the adapter.
        priceType = getIntent().getIntExtra("priceType", 0);
        lvPromotion = (ListView) findViewById(R.id.lvPromotionsList);
        promotionItemsList = new ArrayList<>();
        lvPromotion.setItemsCanFocus(true);
        registerForContextMenu(lvPromotion);


        FillPromotionListView(this);


        // Fullscreen is applied after the list has been filled, so the status bar is hidden for
        // this activity's window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * Builds the maps and attaches the adapter. The header is added before setAdapter, because
     * older ListView versions throw when a header is added after an adapter. Each call inflates
     * and adds another header.
     */
    private void FillPromotionListView(Context context) {
        Header = View.inflate(context, R.layout.promotions_list_header, null);
        promotionItemsList.clear();
        ArrayList<Promotion> promotions = Promotion.GetPromotionsList(context, -1, "");
        // Start and end dates are stored as yyyy-MM-dd text, using the default locale's digits.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < promotions.size(); i++) {
            HashMap<String, String> item = new HashMap<>();
            item.put("ProGuid", promotions.get(i).ProGuid);
            item.put("Name", promotions.get(i).Name);
            item.put("StartDate", String.valueOf(format.format(promotions.get(i).StartDate)));
            item.put("EndDate", String.valueOf(format.format(promotions.get(i).EndDate)));
            // Numbers and flags are stored as String.valueOf text, and the details screen parses
            // ProBudget and ProQty back with Float.valueOf.
            item.put("CondQty", String.valueOf(promotions.get(i).getCondQty()));
            item.put("FreeQty", String.valueOf(promotions.get(i).getFreeQty()));
            item.put("ProBudget", String.valueOf(promotions.get(i).ProBudget));
            item.put("ProQty", String.valueOf(promotions.get(i).ProQty));
            item.put("ProNumber", String.valueOf(promotions.get(i).ProNumber));
            item.put("CondType", String.valueOf(promotions.get(i).CondType));
            item.put("FreeType", String.valueOf(promotions.get(i).FreeType));
            item.put("ChkExactlyQty", String.valueOf(promotions.get(i).ChkExactlyQty));
            item.put("ImagePath", promotions.get(i).ImagePath);
            item.put("CondUnity", String.valueOf(promotions.get(i).CondUnity));
            item.put("FreeUnity", String.valueOf(promotions.get(i).FreeUnity));
            promotionItemsList.add(item);
        }


        adapter = new PromotionsListAdapter(PromotionsListActivity.this, promotionItemsList, priceType);
        lvPromotion.addHeaderView(Header);
        lvPromotion.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem menuItem = menu.add(0, 0, 0, getResources().getString(R.string.close));
        menuItem.setIcon(R.drawable.cancel);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing happens unless the timer feature is on. A timer is created only when none
        // exists, with a 1000 ms tick from the shared startTime, along with a fresh beep player
        // and animation. The timer is started on every resume.
        if (TimeCountDown.useTimer) {
            if (GlobalClass.timer == null) {
                GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000L, (TextView) findViewById(R.id.tvTimer));

                TimeCountDown.mediaPlayer = MediaPlayer.create(PromotionsListActivity.this, R.raw.beep);

                TimeCountDown.anim = new AlphaAnimation(1.0f, 1.0f);


            }
            GlobalClass.timer.start();
        }
    }

    @Override
    public void onPause() {
        // Cancels the timer and releases the media player, then clears all three static fields.
        // The next onResume finds timer null and builds a new one bound to the views of whichever
        // activity resumes.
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
        // The superclass pause runs last, after the timer resources have been freed.
        super.onPause();
    }
}
