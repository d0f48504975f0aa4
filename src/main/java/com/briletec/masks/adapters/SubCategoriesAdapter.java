/*
 * Adapter for subcategory rows, each showing the uppercased name and a lock icon. The lock appears
 * when checkAvailable returns false. Rows are recycled through a tag-held Holder.
 */
package com.briletec.masks.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.briletec.controls.TextViewEx;
import com.briletec.masks.R;
import com.briletec.masks.model.Category;

import java.util.ArrayList;

public class SubCategoriesAdapter extends ArrayAdapter<Category> {

    public SubCategoriesAdapter(Context context, ArrayList<Category> items) {
        super(context, -1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Holder holder;

        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_sub_category, parent, false);

            holder = new Holder();
            holder.tvSubCategory = (TextViewEx) v.findViewById(R.id.tv_sub_category);
            holder.ivLock = (ImageView) v.findViewById(R.id.iv_lock);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }

        Category item = getItem(position);
        // Visibility is set on every bind in both directions, so a recycled row that last showed a
        // locked item does not keep its lock.
        holder.ivLock.setVisibility(item.checkAvailable() ? View.GONE : View.VISIBLE);
        holder.tvSubCategory.setText(item.getName().toUpperCase());

        return v;
    }

    private class Holder {

        TextViewEx tvSubCategory;
        ImageView ivLock;
    }
}
