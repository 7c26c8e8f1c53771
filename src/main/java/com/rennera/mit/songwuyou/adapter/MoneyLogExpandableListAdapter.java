/*
 * Reuses MoneyExpandableListAdapter unchanged for withdrawal months. The List<MoneyLogForMonth>
 * passes through the parent's wildcard parameter.
 */
package com.rennera.mit.songwuyou.adapter;

import android.content.Context;

import com.rennera.mit.songwuyou.bean.MoneyLogForMonth;

import java.util.List;

/**
 * Withdrawal records grouped by month: a group row per month with its total, a child row per record.
 */
public class MoneyLogExpandableListAdapter extends MoneyExpandableListAdapter {

    public MoneyLogExpandableListAdapter(Context context, List<MoneyLogForMonth> datas) {
        super(context, datas);
    }
}
