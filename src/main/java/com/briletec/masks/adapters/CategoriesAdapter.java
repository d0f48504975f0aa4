/*
 * List adapter for the top-level categories. Each row shows the category name, uppercased and with
 * the localized masks word removed, with an icon above the text and a background drawable, both
 * picked by row position. Positions 0 to 3 map to the face, hair, body and eyes drawables. Views
 * are inflated once and then recycled through a tag-held Holder.
 */
package com.briletec.masks.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.briletec.controls.TextViewEx;
import com.briletec.masks.R;
import com.briletec.masks.model.Category;

import java.util.ArrayList;

public class CategoriesAdapter extends ArrayAdapter<Category> {

    private final String masksPrefix;

    public CategoriesAdapter(Context context, ArrayList<Category> items) {
        // Resource id -1 because getView inflates its own layout, so the base class never builds
        // rows itself.
        super(context, -1, items);
        // The trailing space removes the word together with its separator. If the string reads
        // Masks, the name Masks Face becomes FACE.
        masksPrefix = context.getString(R.string.masks) + " ";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Holder holder;

        // Only a fresh view is inflated and has its child looked up; a recycled view already
        // carries its Holder as the tag.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_category, parent, false);

            holder = new Holder();
            holder.tvCategory = (TextViewEx) v.findViewById(R.id.tv_category);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }

        Category item = getItem(position);
        holder.tvCategory.setText(item.getName().replace(masksPrefix, "").toUpperCase());
        // The icon is set as the top compound drawable, so it sits above the label.
        holder.tvCategory.setCompoundDrawablesWithIntrinsicBounds(null,
                getContext().getResources().getDrawable(getImage(position)),
                null,
                null
        );
        v.setBackgroundResource(getColor(position));

        return v;
    }

    /**
     * Returns a background drawable id, not a colour, and the result is applied with
     * setBackgroundResource; positions outside 0 to 3 get -1.
     */
    private int getColor(int position) {
        int drawableId = -1;
        switch (position) {
            case 0:
                drawableId = R.drawable.button_category_face;
                break;
            case 1:
                drawableId = R.drawable.button_category_hair;
                break;
            case 2:
                drawableId = R.drawable.button_category_body;
                break;
            case 3:
                drawableId = R.drawable.button_category_eyes;
                break;
        }
        return drawableId;
    }

    private int getImage(int position) {
        int drawableId = -1;
        switch (position) {
            case 0:
                drawableId = R.drawable.main_category_face;
                break;
            case 1:
                drawableId = R.drawable.main_category_hair;
                break;
            case 2:
                drawableId = R.drawable.main_category_body;
                break;
            case 3:
                drawableId = R.drawable.main_category_eyes;
                break;
        }
        return drawableId;
    }

    private class Holder {

        TextViewEx tvCategory;
    }
}
