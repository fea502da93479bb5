/*
 * Shows groups of editable phone fields in an expandable list, one EditText per child value. Group
 * headers come from each model's title and are inflated with the inflater given to setInflater;
 * child rows are inflated from the context instead. Each child fills its EditText from its model
 * value, or from the customer's phones for the first two children. The typed text is written back
 * into the model when the field loses focus.
 */
package com.soltenix.ameendistribution.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.ExpandableListViewEditTextValues;
import com.soltenix.ameendistribution.data.ExpandableListViewHeaderListItemModel;

import java.util.ArrayList;

public class PhoneExpandableListAdapter extends BaseExpandableListAdapter {

    Context mContext;
    /**
     * Group models; each one's getArrayList holds its children, which getChildView casts to
     * ExpandableListViewEditTextValues.
     */
    ArrayList<ExpandableListViewHeaderListItemModel> listGroupItem ;
    public LayoutInflater minflater;
    /**
     * Both holder fields are shared by all calls and overwritten on each bind, so they only ever
     * hold the most recently bound row's holder.
     */
    GroupViewHolder groupViewHolder;
    ChildViewHolder childViewHolder;
    Customer customer;

    public PhoneExpandableListAdapter(Context mContext, ArrayList<ExpandableListViewHeaderListItemModel> listGoups,Customer customer) {
        this.mContext = mContext;
        this.listGroupItem = listGoups;
        this.customer = customer;
    }

    /**
     * Must be called before the list draws its first group, since getGroupView inflates with
     * minflater and it is null until set here.
     */
    public void setInflater(LayoutInflater minflater) {
        this.minflater = minflater;
    }

    @Override
    public int getGroupCount() {
        return listGroupItem.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return listGroupItem.get(groupPosition).getArrayList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listGroupItem.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listGroupItem.get(groupPosition).getArrayList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions while hasStableIds reports true, so an id stays tied to an item
        // only while the group and child lists keep their order.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if(view == null){
            groupViewHolder = new GroupViewHolder();
            view = minflater.inflate(R.layout.expandable_list_view_group_view_holder,null);
            view.setTag(groupViewHolder);
        }else{
            groupViewHolder = (GroupViewHolder) view.getTag();
        }

        // The title view is looked up on every bind rather than once after inflating, so the
        // holder is refilled each time.
        groupViewHolder.tvTitle = (TextView) view.findViewById(R.id.group_holder);

        groupViewHolder.tvTitle.setText(listGroupItem.get(groupPosition).getTitle());

        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View view = convertView;
        // The cast requires every child object to be an ExpandableListViewEditTextValues, or it
        // throws ClassCastException.
        ExpandableListViewEditTextValues values = (ExpandableListViewEditTextValues) getChild(groupPosition, childPosition);

        if(view == null){
            childViewHolder = new ChildViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.expandable_list_view_chield_row,null);
            childViewHolder.et = (EditText) view.findViewById(R.id.phone_list);
            view.setTag(childViewHolder);
        }else{
            childViewHolder = (ChildViewHolder) view.getTag();
        }
        // The hint number and the text follow the row being shown, also in a recycled view.
        childViewHolder.et.setHint(mContext.getResources().getString(R.string.phone) + String.valueOf(childPosition + 1) );
        childViewHolder.et.setText(values.getValue());
        //set phone to first 2
        if (customer != null ){
            // Children 0 and 1 are filled from customer's Phone and Phone2 instead. They are
            // refilled on every bind, replacing any stored value.
            if(childPosition == 0) {
                childViewHolder.et.setText(customer.Phone);
            }else if (childPosition == 1) {
                childViewHolder.et.setText(customer.Phone2);
            }
        }

        // A new listener replaces the old one on each bind, so a recycled EditText writes to the
        // row it currently shows. Text is saved only on focus loss. For children 0 and 1 with a
        // customer, the phone shown there is stored into the model at that point.
        childViewHolder.et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    EditText et1 = (EditText) v;
                    // Looked up again by the captured positions instead of reusing the outer
                    // values, so it reads the list as it stands when focus is lost.
                    ExpandableListViewEditTextValues values = (ExpandableListViewEditTextValues) listGroupItem.get(groupPosition).getArrayList().get(childPosition);
                    values.setValue(et1.getText().toString());
                }
            }
        });

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is selectable.
        return true;
    }

    private class GroupViewHolder{
        public TextView tvTitle;
    }
    private class ChildViewHolder{
        public EditText et;
    }
}
