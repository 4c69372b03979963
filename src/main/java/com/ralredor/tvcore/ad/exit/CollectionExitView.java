/*
 * Shows exit recommendations in a six-cell grid, handles remote-control navigation and clicks, and
 * tracks downloads started from a cell. bindData takes the list built by
 * ExitRecommendManager.buildItems and the adapter renders each cell. The selected cell of a
 * focused grid, and any cell whose item is downloading, shows an icon and a prompt button. A click
 * asks listener.handleClick, and only the result 3 starts listener.downloadAd with a
 * DownloadCallback that drives that cell's progress bar. The item's downloading flag is the state
 * shared between the click handler, the adapter and the callbacks, and hide detaches every
 * callback from its views.
 */
package com.ralredor.tvcore.ad.exit;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralredor.appengine.download.DownloadListener2;
import com.ralredor.tvcore.R;
import com.ralredor.tvcore.ad.model.ExitRecommend;
import com.ralredor.tvcore.glide.RoundedCornersTransformation;
import com.ralredor.tvcore.ui.BaseViewHolderAdapter;
import com.ralredor.tvcore.util.AppManager;
import com.ralredor.tvcore.util.ScaleUtils;
import com.ralredor.uicompat.scale.ScaleHelper;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 退出精选集广告布局
 */
public class CollectionExitView extends AbstractExitView {
    private ExitAdapter adapter;
    private GridView gridView;
    /**
     * Callbacks for downloads started here. The set is created on the first download and emptied
     * by hide once each callback is detached.
     */
    private Set<DownloadCallback> downloadTasks;

    public CollectionExitView(Context context, ExitAdManager.ExitAdListener callback) {
        super(R.layout.collection_exit_ad, context, callback);
    }

    @Override
    protected void initViews() {
        gridView = (GridView) rootView.findViewById(R.id.gv_exit_ad);

        // initViews is called from the super constructor, so adapter is always null on this first
        // pass and is created here.
        if (adapter == null) {
            adapter = new ExitAdapter(context);
        }

        gridView.setAdapter(adapter);
        gridView.setVerticalSpacing(ScaleHelper.getInstance().scaleHeight((int) context.getResources().getDimension(R.dimen.p_30)));
        gridView.setHorizontalSpacing(ScaleHelper.getInstance().scaleWidth((int) context.getResources().getDimension(R.dimen.p_30)));

        // The handler treats the six cells as two rows of three, 0-2 and 3-5. Left on cell 0
        // hands the focus back to the exit dialog. Left and right move between cells 2 and 3 across
        // the row break.
        // Up on the top row and down on the bottom row are consumed so focus stays in the grid.
        gridView.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (gridView.getSelectedItemPosition() == 0) {
                            callback.onAdExit();
                            return true;
                        } else if (gridView.getSelectedItemPosition() == 3) {
                            gridView.setSelection(2);
                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (gridView.getSelectedItemPosition() == 2) {
                            gridView.setSelection(3);
                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (gridView.getSelectedItemPosition() == 0 || gridView.getSelectedItemPosition() == 1 || gridView.getSelectedItemPosition() == 2) {
                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (gridView.getSelectedItemPosition() == 3 || gridView.getSelectedItemPosition() == 4 || gridView.getSelectedItemPosition() == 5) {
                            return true;
                        }
                    }
                }

                return false;
            }
        });

        gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Every cell is rebound on selection change, because bindViewHolder shows the icon and
            // prompt only on the selected position while the grid has focus.
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { adapter.notifyDataSetChanged(); }
            @Override public void onNothingSelected(AdapterView<?> parent) { adapter.notifyDataSetChanged(); }
        });

        gridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                // When focus leaves the grid, the rebind hides the icon and prompt on every cell
                // that is not downloading.
                adapter.notifyDataSetChanged();

            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // itemAt returns null for an out-of-range position. Filler cells from buildItems
                // have a null recommend, so clicking one does nothing.
                CollectionItem item = adapter.itemAt(position);
                if (item == null ||
                        item.recommend == null ||
                        parent.getChildAt(position) == null) {
                    return;
                }

                // getViewHolder builds a new holder over the clicked cell's views instead of
                // reusing the adapter's holder, so only its view fields are used here.
                ExitAdapter.ViewHolder holder = adapter.getViewHolder(parent.getChildAt(position));
                // Only the result 3 goes on to a download. Any other value means the listener has
                // already dealt with the click.
                int action = listener.handleClick(item.recommend);
                if (action != 3) {
                    return;
                }

                // Setting the flag before the rebind makes bindViewHolder show the progress bar
                // and download text on this cell. The bar starts at 0.
                item.downloading = true;
                holder.progressBar.setProgress(0);
                adapter.notifyDataSetChanged();

                // 下载回调
                if (downloadTasks == null) downloadTasks = new HashSet<DownloadCallback>();
                com.ralredor.tvcore.ad.exit.CollectionExitView.DownloadCallback callback = new DownloadCallback(holder, item);
                // Keeping the callback lets hide detach it later, so progress arriving after the
                // panel closes no longer touches the cell's views.
                downloadTasks.add(callback);
                listener.downloadAd(item.recommend, callback);
            }
        });
    }

    @Override
    protected void bindData(Object obj) {
        // obj must be a List of CollectionItem. The cast is unchecked, so a list of another
        // element type fails only when an item is read.
        List<CollectionItem> datas = (List<CollectionItem>) obj;
        this.adapter.setItems(datas);

        // show calls bindData before adding the view to its container. The posted rebind therefore
        // runs after the panel is attached.
        this.gridView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean isAvailable() {
        // Always reports the panel as available. Posting delays the selection and focus request
        // until the queued layout work has run. requestFocusFromTouch also takes focus when the
        // device is in touch mode.
        gridView.post(new Runnable() {
            @Override public void run() {
                gridView.setSelection(0);
                gridView.requestFocus();
                gridView.requestFocusFromTouch();
            }
        });

        return true;
    }

    @Override
    public void hide() {
        // super.hide needs show to have run first. After detach, onProgress and onFailure skip
        // their work, but onSuccess still runs.
        super.hide();

        if (downloadTasks != null) {
            for (DownloadCallback item : downloadTasks) {
                if (item != null) item.detach();
            }

            downloadTasks.clear();
        }
    }

    class ExitAdapter extends BaseViewHolderAdapter {
        private List<CollectionItem> items;
        private int cornerRadius;

        protected ExitAdapter(Context context) {
            super(context);
            cornerRadius = (int) context.getResources().getDimension(R.dimen.p_10);
            // The p_10 dimension is rounded by ScaleUtils.nearestScaledSize and used as the icon
            // corner radius in bindIcon.
            cornerRadius = ScaleUtils.nearestScaledSize(cornerRadius);
        }

        public void setItems(List<CollectionItem> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        protected void bindViewHolder(View convertView, BaseViewHolderAdapter.ViewHolder viewHolder, int position) {
            CollectionItem item = itemAt(position);
            if (item == null) return;

            boolean needUpdateBackground = false;
            com.ralredor.tvcore.ad.exit.CollectionExitView.ExitAdapter.ViewHolder holder = (ViewHolder) viewHolder;
            // The holder remembers the last background URL, so the frequent rebinds on every
            // selection change reload an image only when the URL differs. An empty bgUrl is
            // recorded as "default". For example, a filler cell loads on its first bind and is
            // skipped afterwards.
            if (TextUtils.isEmpty(item.bgUrl)) {
                if (!"default".equals(holder.backgroundUrl)) {
                    holder.backgroundUrl = "default";
                    needUpdateBackground = true;
                }
            } else if (!item.bgUrl.equals(holder.backgroundUrl)) {
                holder.backgroundUrl = item.bgUrl;
                needUpdateBackground = true;
            }

            if (needUpdateBackground) {
                final CollectionItem temp = item;
                final com.ralredor.tvcore.ad.exit.CollectionExitView.ExitAdapter.ViewHolder temp2 = holder;
                // The old bitmap is cleared at once so a recycled cell does not briefly show
                // another cell's background while the posted load waits.
                holder.backgroundImage.setImageBitmap(null);
                holder.backgroundImage.post(new Runnable() {
                    @Override
                    public void run() {

                        // Memory caching is skipped, so each load reads the rounded, transformed
                        // result from Glide's disk resource cache or fetches it again.
                        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().skipMemoryCache(true)
                                .placeholder(R.drawable.bg_collection_item_default)
                                .error(R.drawable.bg_collection_item_default)
                                .transform(new RoundedCornersTransformation(12f, 0, RoundedCornersTransformation.Corner.ALL))
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

                        Glide
                                .with(context)
                                .load(temp.bgUrl)
                                .apply(options)
                                .into(temp2.backgroundImage);
                    }
                });
            }

            // 有下载任务正在进行
            if (item.downloading) {
                this.bindIcon(item, holder);

                holder.promptButton.setText(R.string.collection_exit_download);
                holder.promptButton.setBackgroundResource(R.color.white_0);
                holder.promptButton.setTextColor(context.getResources().getColor(R.color.black_80));

                holder.progressBar.setVisibility(View.VISIBLE);
                holder.promptButton.setVisibility(View.VISIBLE);
            } else if (item.recommend != null && gridView.hasFocus() && gridView.getSelectedItemPosition() == position) {
                this.bindIcon(item, holder);

                holder.progressBar.setVisibility(View.GONE);
                holder.promptButton.setBackgroundResource(R.drawable.bg_collection_corner);
                holder.promptButton.setTextColor(context.getResources().getColor(R.color.white));

                boolean installed = AppManager.isAppInstalled(context, item.recommend.getJumpApkName());
                // The install text appears only for jump type 2 when the package is absent. For
                // example, jump type 2 with the package installed reads launch, and jump type 1
                // always reads launch.
                if (installed || item.recommend.getJumpType() != 2) {
                    holder.promptButton.setText(R.string.collection_exit_launch);
                } else {
                    holder.promptButton.setText(R.string.collection_exit_install);
                }

                // With jump type 0 the icon is still shown but the button is hidden.
                if (item.recommend.getJumpType() == 0) {
                    holder.promptButton.setVisibility(View.GONE);
                } else {
                    holder.promptButton.setVisibility(View.VISIBLE);
                }
            } else {
                // Unselected cells that are not downloading keep only their background.
                holder.iconImage.setVisibility(View.GONE);
                holder.promptButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }
        }

        private void bindIcon(CollectionItem item, ViewHolder holder) {
            // The holder's iconUrl works like backgroundUrl. An empty URL clears the image and the
            // cache, the same URL skips the reload, and a new URL clears the image and loads it.
            // The icon is made visible in every case.
            if (TextUtils.isEmpty(item.recommend.getIconUrl())) {
                holder.iconUrl = null;
                holder.iconImage.setImageBitmap(null);
            } else if (!item.recommend.getIconUrl().equals(holder.iconUrl)) {
                holder.iconUrl = item.recommend.getIconUrl();
                holder.iconImage.setImageBitmap(null);
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .skipMemoryCache(true)
                        .transform(new RoundedCornersTransformation(cornerRadius, 0, RoundedCornersTransformation.Corner.ALL))
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                Glide
                        .with(context)
                        .load(item.recommend.getIconUrl())
                        .apply(options)
                        .into(holder.iconImage);
            }

            holder.iconImage.setVisibility(View.VISIBLE);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.item_collection_exit_ad;
        }

        @Override
        protected BaseViewHolderAdapter.ViewHolder createViewHolder(View convertView) {
            ViewHolder holder = new ViewHolder();
            holder.itemView = convertView;
            holder.backgroundImage = (ImageView) convertView.findViewById(R.id.iv_collection_exit_bg);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.iv_collection_exit_icon);
            holder.recommendLayout = (RelativeLayout) convertView.findViewById(R.id.relative_collection_recommend);
            holder.promptButton = (Button) convertView.findViewById(R.id.btn_colletion_ecit_prompt);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_collection_exit_vertical);
            return holder;
        }

        public ViewHolder getViewHolder(View convertView) {
            // Returns a new holder on each call, wrapping the given cell's child views.
            return (ViewHolder) createViewHolder(convertView);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.itemAt(position);
        }

        public CollectionItem itemAt(int index) {
            // Returns null for a null list, an empty list, or an index outside 0..size-1, so every
            // caller checks for null.
            return this.items != null && !this.items.isEmpty() && index >= 0 && index < this.items.size()
                    ? this.items.get(index)
                    : null;
        }

        private class ViewHolder implements BaseViewHolderAdapter.ViewHolder {
            private View itemView;
            private ImageView backgroundImage;
            private ImageView iconImage;
            private RelativeLayout recommendLayout;
            private Button promptButton;
            private ProgressBar progressBar;
            private String backgroundUrl;
            private String iconUrl;
        }
    }

    /**
     * One entry per grid cell. Filler entries from buildItems leave recommend and bgUrl null.
     * downloading is set on click and cleared on success, or on failure while the panel is open.
     */
    public static class CollectionItem {
        public ExitRecommend recommend;
        public String bgUrl;
        public boolean downloading = false;
    }

    /**
     * Ties a download to the cell holder and item that started it. detach drops the holder so
     * later callbacks leave the views alone.
     */
    public class DownloadCallback extends DownloadListener2 {
        private ExitAdapter.ViewHolder holder;
        private CollectionItem item;

        public DownloadCallback(ExitAdapter.ViewHolder holder, CollectionItem item) {
            this.holder = holder;
            this.item = item;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(long cur, long total) {
            // Updates happen only while a holder is attached and callback.isExitAllowed is true.
            // The float cast avoids integer division: 512 of 2048 bytes gives 0.25 * 100 = 25,
            // while long division would stay at 0 until done.
            if (holder != null && callback.isExitAllowed()) {
                int progress = (int) (cur / (float) total * 100);
                // Writing only when the percentage changes skips redundant setProgress calls for
                // the many small chunks that land in the same percent.
                if (holder.progressBar.getProgress() != progress) {
                    holder.progressBar.setProgress(progress);
                }
            }
        }

        @Override
        public void onSuccess(File file) {
            // Unlike the other callbacks this one does not check holder. It clears the flag and
            // hands the file to the listener even after hide.
            item.downloading = false;
            adapter.notifyDataSetChanged();
            listener.onFileReady(file, item.recommend);
        }

        @Override
        public void onFailure(Throwable e) {
            // When the holder was detached or exit is not allowed, no message is shown and the
            // item's downloading flag stays true.
            if (holder != null && callback.isExitAllowed()) {
                Toast.makeText(context, context.getText(R.string.download_fail) + context.getString(R.string.ok_repeat), Toast.LENGTH_SHORT).show();
                item.downloading = false;
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onCancel() {

        }

        public void detach() {
            holder = null;
        }
    }
}
