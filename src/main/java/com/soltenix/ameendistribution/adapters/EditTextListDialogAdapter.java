/*
 * Supplies a RecyclerView with a fixed number of rows, each an EditText plus a barcode button.
 * Typed text is recorded in SerialNumber, keyed by row position. Each holder's EditText is
 * appended to the public editTexts list when the holder is created. A barcode tap stores the row
 * in last_position, exposed by getLast_position, and starts a scan on the activity with
 * scanRequestCode.
 */
package com.soltenix.ameendistribution.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;

import java.util.ArrayList;
import java.util.HashMap;

public class EditTextListDialogAdapter extends RecyclerView.Adapter<EditTextListDialogAdapter.ViewHolder> {

    private Activity mContext;
    /**
     * Row count returned by getItemCount, fixed at construction.
     */
    int numOfET=0;
    /**
     * Stays -1 until a barcode button has been tapped.
     */
    public int last_position=-1;
    private int scanRequestCode;
    public ArrayList<EditText> editTexts;
    /**
     * Maps a row position to the latest text of that row's EditText; rows never edited have no
     * entry.
     */
    public HashMap<Integer, String> SerialNumber;

    public class ViewHolder extends RecyclerView.ViewHolder {
        EditText editText;
        ImageButton BarCode;

        public ViewHolder(View view) {
            super(view);
            this.editText = (EditText) view.findViewById(R.id.editText);
            this.BarCode=(ImageButton)view.findViewById(R.id.IBBarCode);
            // Each new holder registers its EditText here, in the order the holders are created.
            editTexts.add(editText);
        }
    }

    public EditTextListDialogAdapter(Activity context, int NumOfEditTexts,  int scanRequestCode) {
        this.mContext = context;
        this.numOfET=NumOfEditTexts;
        this.scanRequestCode=scanRequestCode;
        this.editTexts=new ArrayList<>();
        this.SerialNumber=new HashMap<>();
    }

    @Override
    public EditTextListDialogAdapter.ViewHolder onCreateViewHolder( ViewGroup parent,
                                                     int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View itemView = inflater.inflate(R.layout.recycler_edit_text_item, parent, false);

        // Return a new holder instance
        EditTextListDialogAdapter.ViewHolder viewHolder = new EditTextListDialogAdapter.ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder( final EditTextListDialogAdapter.ViewHolder holder,  final int position) {
        // Each change overwrites the row's SerialNumber entry with the whole current text, so
        // clearing the field stores an empty string rather than removing the key.
        holder.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SerialNumber.put(position,s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        holder.BarCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is recorded before the scanner starts, so the result returned for
                // scanRequestCode can be routed to that row.
                last_position=position;
                // The scan is launched on the activity given at construction, not on the parent's
                // context.
                GlobalClass.scan(mContext,scanRequestCode);
            }
        });
    }

    public int getLast_position(){
        return this.last_position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public int getItemCount() {
        return this.numOfET;
    }
}
