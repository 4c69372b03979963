/*
 * Wheel model listing the play streams of the current channel. The constructor turns the
 * PlayRequest list into an array of labels once, and getCount, getView and row binding read only
 * that array. Labels show the stream URL plus any user agent in parentheses, except for imported
 * channels or null entries, which get a numbered string resource. The drop-down and blank views
 * use the head layout with the header text, the blank one hidden by alpha 0. Because labels are
 * built only in the constructor, later changes to the list do not reach the wheel.
 */
package com.ralredor.newlive.core.ui.widget.setview.adapter;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.tvcore.channel.LiveController;
import com.ralredor.tvcore.player.PlayRequest;
import com.ralredor.uicompat.scale.ScaleHelper;

import java.util.List;

public class StreamWheelItem<T> extends WheelItem {

    private String[] names;
    private List<PlayRequest> streams;
    private String headerText;

    public StreamWheelItem(Context context, List<PlayRequest> streams, String headerText, int index, boolean cyclic) {
        super(context);
        this.streams = streams;
        this.headerText = headerText;
        // index marks the row drawn black while the item is selected; cyclic is read by the wheel
        // through the inherited accessor.
        this.index = index;
        this.cyclic = cyclic;
        // Must run after streams is assigned and the superclass has set the context, since labels
        // use both.
        buildNames();
    }


    @Override
    public int getCount() {
        // Counts the built labels, so a null or empty stream list gives zero rows.
        return names != null ? names.length : 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup arg2) {

        ViewHolder holder;
        // An index outside 0..count-1 returns null instead of a view.
        if (index >= 0 && index < getCount()) {
            if (convertView == null) {
                convertView = inflater.inflate(getItemLayoutId(), arg2, false);
                ScaleHelper.getInstance().apply(convertView);
                holder = createViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                // The tag is cast back to a ViewHolder, so a reused view must have been built by
                // this method.
                holder = (ViewHolder) convertView.getTag();
            }
            bindItemView(convertView, holder, index);
        } else {
            convertView = null;
        }
        return convertView;
    }

    @Override
    public View getBlankView(View convertView, ViewGroup arg2) {
        if (convertView == null) {
            convertView = inflater.inflate(getBlankLayoutId(), arg2, false);
            ScaleHelper.getInstance().apply(convertView);
        }
        // Alpha is reset on each call so a reused view stays hidden.
        convertView.setAlpha(0);
        return convertView;
    }

    @Override
    public View getDropDownView(View convertView, ViewGroup arg2) {
        ViewHolder holder;

        if (convertView == null) {
            // Same head layout as getBlankView, but left visible and bound to the header text.
            convertView = inflater.inflate(getBlankLayoutId(), arg2, false);
            ScaleHelper.getInstance().apply(convertView);
            holder = createDropDownHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindViewHolder(convertView, holder);
        return convertView;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_set_view_stream_wheel;
    }

    @Override
    protected ViewHolder createViewHolder(View rootView) {
        StreamHolder holder = new StreamHolder();
        holder.textView = (TextView) rootView.findViewById(R.id.tv_dialog_setting_favorite_states);
        holder.iconView = (ImageView) rootView.findViewById(R.id.iv_dialog_setting_favorite_states);
        return holder;
    }

    @Override
    protected void bindItemView(View rootView, ViewHolder viewHolder, int index) {
        StreamHolder holder = (StreamHolder) viewHolder;
        // Only the row at the inherited index turns black, and only while selected; the rest use
        // the wheel text color.
        if (isSelected() && index == this.index) {
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.black));
        } else {
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.wheel_text_color));
        }

        holder.textView.setText(getStreamName(index));
        // The row layout has an icon slot, which stream rows always hide.
        holder.iconView.setVisibility(View.GONE);
    }

    @Override
    protected int getBlankLayoutId() {
        return R.layout.item_set_view_text_wheel_head;
    }

    @Override
    protected ViewHolder createDropDownHolder(View rootView) {
        StreamHeadHolder holder = new StreamHeadHolder();
        holder.textView = (TextView) rootView.findViewById(R.id.tv_wheel_name);
        return holder;
    }

    @Override
    protected void bindViewHolder(View rootView, ViewHolder viewHolder) {
        StreamHeadHolder holder = (StreamHeadHolder) viewHolder;

        CharSequence cs = getHeaderText();
        if (cs == null) {
            cs = "";
        }
        holder.textView.setText(cs);
    }

    private String getStreamName(int index) {
        // Returns null for an index outside the array; TextView.setText then shows empty text.
        return names != null && index >= 0 && index < names.length ? names[index] : null;
    }

    private CharSequence getHeaderText() {
        return this.headerText == null ? null : this.headerText;
    }

    private void buildNames() {
        // Reset first so a null or empty list leaves names null and getCount at zero.
        this.names = null;
        if (streams != null && streams.size() > 0) {
            this.names = new String[streams.size()];

            for (int i = 0; i < names.length; ++i) {
                PlayRequest request = streams.get(i);

                // Imported channels and missing entries get a numbered label instead of the stream address
                if(request != null && (LiveController.getCurrentChannel() == null
                        || !LiveController.getCurrentChannel().isImport())){
                    // A URL u with user agent A becomes "u(A)"; with an empty or null user agent
                    // the label is u alone.
                    names[i] = request.getUrl() + (TextUtils.isEmpty(request.getUserAgent()) ? "" : ("(" + request.getUserAgent() + ")"));
                }else{
                    // The resource is formatted with the 1-based position as a string, so the
                    // first stream is labelled with "1" and the third with "3".
                    names[i] = context.getString(R.string.setting_current_channel_stream, (i + 1) + "");
                }
            }
        }
    }

    private class StreamHolder implements ViewHolder {
        private TextView textView;
        private ImageView iconView;
    }

    private class StreamHeadHolder implements ViewHolder {
        private TextView textView;
    }

}
