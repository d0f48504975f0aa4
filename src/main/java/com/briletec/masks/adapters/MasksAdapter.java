/*
 * Adapter that shows each mask's photo, uppercased title and short description. Photos are
 * resolved from the image name and cached by mask id, so each drawable is loaded at most once per
 * adapter. Every bound row plays the flip_card animation after a random delay, which staggers the
 * cards.
 */
package com.briletec.masks.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.briletec.animations.AnimationUtilsEx;
import com.briletec.controls.TextViewEx;
import com.briletec.masks.R;
import com.briletec.masks.model.Mask;

import java.util.ArrayList;

public class MasksAdapter extends ArrayAdapter<Mask> {

    /**
     * Upper bound in milliseconds for the random start delay. Math.random() of 0.42 gives 126 ms,
     * and the truncated value always falls between 0 and 299.
     */
    static final int START_OFFSET = 300;
    /**
     * Keyed by mask id rather than image name, so two masks sharing a picture still get separate
     * entries. The cache lives as long as the adapter.
     */
    private final SparseArray<Drawable> photosCache = new SparseArray<>();

    public MasksAdapter(Context context, ArrayList<Mask> items) {
        super(context, -1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Holder holder;

        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_mask, parent, false);

            holder = new Holder();
            holder.ivPhoto = (ImageView) v.findViewById(R.id.iv_photo);
            holder.tvTitle = (TextViewEx) v.findViewById(R.id.tv_title);
            holder.tvShortDescription = (TextViewEx) v.findViewById(R.id.tv_short_description);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }

        Mask item = getItem(position);

        // A cache hit skips both the getIdentifier lookup and the drawable load.
        Drawable photo = photosCache.get(item.getId());
        if (photo == null) {
            int resId = getContext().getResources().getIdentifier(
                    item.getImageName().replace(".png", ""), "drawable", getContext().getPackageName());
            photo = getContext().getResources().getDrawable(resId);
            photosCache.put(item.getId(), photo);
        }
        holder.ivPhoto.setImageDrawable(photo);
        holder.tvTitle.setText(item.getName().toUpperCase());
        holder.tvShortDescription.setText(item.getShortDescription());

        Animation anim = AnimationUtilsEx.loadAnimation(getContext(), R.anim.flip_card);
        anim.setStartOffset((int) (Math.random() * START_OFFSET));
        // Starts on every bind, including recycled rows, so a card flips again each time it
        // scrolls back into view.
        v.startAnimation(anim);

        return v;
    }

    private class Holder {

        ImageView ivPhoto;
        TextViewEx tvTitle;
        TextViewEx tvShortDescription;
    }
}
