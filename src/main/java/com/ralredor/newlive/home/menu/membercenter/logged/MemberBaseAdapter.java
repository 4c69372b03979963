/*
 * Base adapter for member grids: it holds the item list and a task map, looks up items and their
 * tasks by position, and loads a holder's image only when its URL has changed. Setting either the
 * items or the task map redraws the whole list.
 */
package com.ralredor.newlive.home.menu.membercenter.logged;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ralredor.newlive.R;
import com.ralredor.newlive.home.menu.membercenter.grid.entity.MemberAdItem;
import com.ralredor.newlive.task.entity.TaskInfo;
import com.ralredor.tvcore.glide.RoundedCornersTransformation;

import java.util.HashMap;
import java.util.List;

public abstract class MemberBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<MemberAdItem> items;
    protected Context context;
    protected HashMap<String, TaskInfo> taskMap;

    public MemberBaseAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<MemberAdItem> memberAdEntities) {
        this.items = memberAdEntities;
        notifyDataSetChanged();
    }

    public void setTaskMap(HashMap<String, TaskInfo> taskMap) {
        this.taskMap = taskMap;
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions and an unset list give null rather than throwing.
     */
    public MemberAdItem getItem(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Only items whose attribute type is 5 map to a task, looked up in taskMap by the attribute
     * code; every other item gives null.
     */
    public TaskInfo getTaskInfo(MemberAdItem item) {
        if (item == null || item.getAttribute() == null || item.getAttribute().getType() != 5
                || taskMap == null) {
            return null;
        }
        return taskMap.get(item.getAttribute().getCode());
    }

    /**
     * The holder remembers the last URL it loaded, with "default" standing for an empty one, so
     * rebinding the same value skips the request. Example: a holder at "a.png" bound to "a.png"
     * does nothing. Bound to "", it becomes "default" and is cleared and reloaded. Bound to ""
     * again, it is skipped.
     */
    protected void loadImage(final BaseMemberViewHolder holder, final String imageUrl) {
        boolean needChanged = false;
        if (TextUtils.isEmpty(imageUrl)) {
            if (!"default".equals(holder.imageUrl)) {
                holder.imageUrl = "default";
                needChanged = true;
            }
        } else {
            if (!imageUrl.equals(holder.imageUrl)) {
                holder.imageUrl = imageUrl;
                needChanged = true;
            }
        }
        if (needChanged) {
            // Clears the old bitmap at once, so a recycled holder does not show the previous
            // item's picture while the posted load waits.
            holder.image.setImageBitmap(null);
            holder.image.post(new Runnable() {
                @Override
                public void run() {
                    // Skips the memory cache and caches the transformed resource on disk. The
                    // placeholder and the error image are both the default member background, and
                    // all corners are rounded.
                    RequestOptions options = new RequestOptions()
                            .skipMemoryCache(true)
                            .placeholder(R.drawable.bg_member_default)
                            .error(R.drawable.bg_member_default)
                            .transform(new RoundedCornersTransformation(12.0F, 0, RoundedCornersTransformation.Corner.ALL))
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                    Glide.with(context)
                            .load(imageUrl)
                            .apply(options)
                            .into(holder.image);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    protected class BaseMemberViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        String imageUrl;

        /**
         * image is not assigned here, so subclasses must set it before loadImage runs. imageUrl
         * starts as null, so the first bind always loads.
         */
        BaseMemberViewHolder(View itemView) {
            super(itemView);
        }
    }
}
