/*
 * Base adapter for alphabetical lists. Subclasses give each item's name and sort letters. getView
 * shows a letter header on any row whose section differs from the row above. A section is the char
 * code of the first sort letter, so getPositionForSection can map a letter to the first row that
 * has it by scanning from the top. Rows use item_sort_name, with a ViewHolder caching tv_letter
 * and tv_name.
 */
package com.rennera.mit.songwuyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennera.mit.songwuyou.R;

import java.util.List;

/**
 * Rows sorted by index letter. The first row of each letter shows that letter above the name.
 */
public abstract class LetterSortAdapter<T> extends BaseAdapter {

    private final Context mContext;
    /**
     * updateListView replaces this reference without copying, so the caller's list object is what
     * the rows show.
     */
    private List<T> list;

    public LetterSortAdapter(Context context, List<T> list) {
        mContext = context;
        this.list = list;
    }

    /**
     * Shows the given list, which the caller has already sorted by letter.
     */
    public void updateListView(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_sort_name, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        T item = list.get(position);
        TextView tv_letter = holder.getView(R.id.tv_letter);
        // 该行是它字母的第一行时显示字母 (the list is sorted, so comparing with the row above is enough)
        int section = getSectionForPosition(position);
        // Worked example, with rows lettered A, A, B: row 0 shows "A". Row 1 hides its header,
        // since row 0 has the same section, 65. Row 2 shows "B", because 66 differs from 65. A row
        // with no letter has section -1 and never shows one.
        if (section != -1 && (position == 0 || getSectionForPosition(position - 1) != section)) {
            tv_letter.setVisibility(View.VISIBLE);
            // The whole sort string is shown, although only its first character decides the
            // section.
            tv_letter.setText(getSortLetters(item));
        } else {
            // GONE must be set every time, because a recycled row may have shown a letter before.
            tv_letter.setVisibility(View.GONE);
        }
        holder.setText(R.id.tv_name, getName(item));
        return view;
    }

    /**
     * The first character of the row's sort letter, or -1 when it has none.
     */
    public int getSectionForPosition(int position) {
        String letters = getSortLetters(list.get(position));
        // charAt gives a char, widened to its code; for example "B" gives 66. The -1 for a missing
        // letter cannot clash, because char codes are never negative.
        return letters == null || letters.isEmpty() ? -1 : letters.charAt(0);
    }

    /**
     * 该字母首次出现的位置; -1 when no row has that letter.
     */
    public int getPositionForSection(int section) {
        // This is a linear scan that calls getSortLetters once per row. Looking up a letter that
        // no row has costs one lookup for every row.
        for (int i = 0; i < getCount(); i++) {
            if (getSectionForPosition(i) == section) {
                return i;
            }
        }
        return -1;
    }

    protected abstract String getName(T item);

    protected abstract String getSortLetters(T item);
}
