/*
 * Drives an ExpandableListView of money records. Each MoneyForMonth is a group, and its details
 * list gives the children. Group rows use item_money_group with the month and a total line. Child
 * rows use item_money_child with title, time and amount. Each row keeps a ViewHolder in its tag.
 * The list is typed with "? extends" so the withdrawal subclass can pass a List<MoneyLogForMonth>.
 */
package com.rennera.mit.songwuyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.rennera.mit.songwuyou.R;
import com.rennera.mit.songwuyou.bean.MoneyDetail;
import com.rennera.mit.songwuyou.bean.MoneyForMonth;

import java.util.List;

/**
 * Money flows grouped by month: a group row per month with its total, a child row per record.
 * It keeps the caller's list; the caller changes that list and calls notifyDataSetChanged.
 */
public class MoneyExpandableListAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater mInflater;
    /**
     * The wildcard type makes the list read-only here; the adapter never adds to it.
     */
    private final List<? extends MoneyForMonth> datas;

    public MoneyExpandableListAdapter(Context context, List<? extends MoneyForMonth> datas) {
        mInflater = LayoutInflater.from(context);
        this.datas = datas;
    }

    @Override
    public int getGroupCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A month whose details are null has no children and shows only its group row.
        List<MoneyDetail> details = datas.get(groupPosition).getDetails();
        return details == null ? 0 : details.size();
    }

    @Override
    public MoneyForMonth getGroup(int groupPosition) {
        return datas.get(groupPosition);
    }

    @Override
    public MoneyDetail getChild(int groupPosition, int childPosition) {
        // getChildView calls this only for positions counted by getChildrenCount, where details is
        // non-null.
        return datas.get(groupPosition).getDetails().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups. With hasStableIds false, the list does not rely on them
        // to keep rows apart.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_money_group, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // The tag holds the ViewHolder set when the group row was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        MoneyForMonth month = getGroup(groupPosition);
        holder.setText(R.id.tv_month, month.getMonthDate());
        // The total is joined to the label by string concatenation, whatever type getAllMoney
        // returns.
        holder.setText(R.id.tv_all_money, "合计：" + month.getAllMoney());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_money_child, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MoneyDetail detail = getChild(groupPosition, childPosition);
        holder.setText(R.id.tv_title, detail.getTitle());
        holder.setText(R.id.tv_time, detail.getTime());
        // The amount is shown as the server sent it, sign included; nothing is formatted here.
        holder.setText(R.id.tv_money, detail.getMoney());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false means the list's child click listener is not invoked for these rows.
        return false;
    }
}
