/*
 * Adapter that shows each ingredient's icon, name and quantity, reusing recycled rows through a
 * Holder. The icon is found by name at bind time: the stored image file name has .png removed and
 * is looked up as a drawable in the app's own package.
 */
package com.briletec.masks.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.briletec.controls.AutoResizeTextView;
import com.briletec.controls.TextViewEx;
import com.briletec.masks.R;
import com.briletec.masks.model.Ingredient;

import java.util.ArrayList;

public class IngredientsAdapter extends ArrayAdapter<Ingredient> {

    public IngredientsAdapter(Context context, ArrayList<Ingredient> items) {
        super(context, -1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Holder holder;

        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_ingredient, parent, false);

            holder = new Holder();
            holder.ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
            holder.tvName = (AutoResizeTextView) v.findViewById(R.id.tv_name);
            holder.tvQuantity = (TextViewEx) v.findViewById(R.id.tv_quantity);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }

        Ingredient item = getItem(position);
        // For example, honey.png resolves to the drawable resource named honey. This lookup runs
        // on every bind because no result is cached.
        holder.ivIcon.setImageResource(getContext().getResources().getIdentifier(
                item.getImageName().replace(".png", ""), "drawable", getContext().getPackageName()));
        holder.tvName.setText(item.getName());
        holder.tvQuantity.setText(item.getQuantity());

        return v;
    }

    private class Holder {

        ImageView ivIcon;
        AutoResizeTextView tvName;
        TextViewEx tvQuantity;
    }
}
