/*
 * Shows mall entries as image-only cards. Each bind looks up the item at the position through the
 * base adapter and hands its picture URL to the inherited loadImage.
 */
package com.ralredor.newlive.home.menu.membercenter.logged;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralredor.newlive.R;
import com.ralredor.newlive.home.menu.membercenter.grid.entity.MemberAdItem;

public class MemberMallAdapter extends MemberBaseAdapter {

    public MemberMallAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_mall_view, null);
        return new MemberMallViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMallItem(holder, position);
    }

    public void bindMallItem(RecyclerView.ViewHolder viewHolder, int position) {
        MemberAdItem item = getItem(position);
        // A null holder or a missing item binds nothing, so the card keeps its previous image.
        if (viewHolder != null && item != null) {
            MemberMallViewHolder holder = (MemberMallViewHolder) viewHolder;
            loadImage(holder, item.getPicUrl());
        }
    }

    private class MemberMallViewHolder extends BaseMemberViewHolder {

        MemberMallViewHolder(View view) {
            super(view);

            // Fills the image field inherited from BaseMemberViewHolder with the mall background
            // view, which loadImage then receives through the holder.
            image = view.findViewById(R.id.iv_bg_mall);
        }
    }
}
