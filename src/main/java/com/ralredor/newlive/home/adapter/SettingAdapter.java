/*
 * List adapter that shows one row per Setting in the listitem_setting layout. createViewHolder
 * looks up each row's child views once, and bindViewHolder casts the holder back and fills it from
 * the Setting at that position. The list reference is shared with the caller and can be swapped
 * through setSettings. getItem and getCount both read that list, so a null list gives an empty
 * adapter.
 */
package com.ralredor.newlive.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.newlive.entity.Setting;
import com.ralredor.tvcore.ui.BaseViewHolderAdapter;

import java.util.ArrayList;

public class SettingAdapter extends BaseViewHolderAdapter {

	/**
	 * The list reference is kept as given, not copied, and may be null.
	 */
	private ArrayList<Setting> settings;

    @Override
    public Object getItem(int position) {
        return getSetting(position);
    }

    /**
     * Caches the child views of one inflated row so binding does not repeat findViewById lookups.
     */
    private class SettingViewHolder implements ViewHolder
	{
		TextView nameView;
        TextView extraView;
		TextView optionView;
		ImageView rightIconView;
		View lineView;
        ImageView newTipView;
	}

	public SettingAdapter(Context context, ArrayList<Setting> settings)
    {
        super(context);
		this.settings = settings;
	}
	
	@Override
	public int getCount() {
        return (settings == null ? 0 : settings.size());
	}

    /**
     * Only the upper bound is checked. For example, with 3 settings, position 3 fails 2 >= 3 and
     * returns null, which bindViewHolder then skips.
     */
    public Setting getSetting(int position) {

        if (settings != null)
        {
            if (settings.size() - 1 >= position)
                return settings.get(position);
        }

        return null;
    }

    @Override
    protected void bindViewHolder(View obtainView, ViewHolder viewHolder, int position) {

        Setting setting = getSetting(position);

        if (setting != null)
        {
            SettingViewHolder settingViewHolder = (SettingViewHolder) viewHolder;
            // Concatenating with an empty string always passes a String to setText, so a null name
            // shows as the text null.
            settingViewHolder.nameView.setText(setting.getName() + "");
            // GONE removes the extra label from the layout when there is no extra text, so it
            // takes no space.
            if (!TextUtils.isEmpty(setting.getExtra())) {
                settingViewHolder.extraView.setText(setting.getExtra());
                settingViewHolder.extraView.setVisibility(View.VISIBLE);
            } else {
                settingViewHolder.extraView.setVisibility(View.GONE);
            }
            // As with the name, a null option string shows as the text null.
            settingViewHolder.optionView.setText(setting.getOptionStr() + "");

            if (!setting.isIconVisible()){
                settingViewHolder.rightIconView.setVisibility(View.GONE);
            } else {
                settingViewHolder.rightIconView.setVisibility(View.VISIBLE);
            }

            if (!setting.isNewVisible()) {
                settingViewHolder.newTipView.setVisibility(View.GONE);
            } else {
                settingViewHolder.newTipView.setVisibility(View.VISIBLE);
            }


            // The last row hides its divider with INVISIBLE rather than GONE, so it keeps its
            // space and all rows stay the same height. For example, with 4 settings only position
            // 3 hides it.
            if (position == settings.size() - 1)
                settingViewHolder.lineView.setVisibility(View.INVISIBLE);
            else
                settingViewHolder.lineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.listitem_setting;
    }

    /**
     * Field names must match the ids in listitem_setting. A missing id leaves a null field that
     * bindViewHolder would dereference.
     */
    @Override
    protected ViewHolder createViewHolder(View inflate) {

        SettingViewHolder settingViewHolder = new SettingViewHolder();
        settingViewHolder.nameView = (TextView) inflate.findViewById(R.id.tv_setting_name);
        settingViewHolder.extraView = (TextView) inflate.findViewById(R.id.tv_setting_name_extra);
        settingViewHolder.optionView = (TextView) inflate.findViewById(R.id.tv_setting_option);
        settingViewHolder.rightIconView = (ImageView) inflate.findViewById(R.id.iv_setting_right_icon);
        settingViewHolder.lineView = inflate.findViewById(R.id.view_setting_line);
        settingViewHolder.newTipView = (ImageView) inflate.findViewById(R.id.iv_item_new_tip);
        return settingViewHolder;
    }

    /**
     * Only swaps the reference and does not refresh the views itself.
     */
    public void setSettings(ArrayList<Setting> settings) {
        this.settings = settings;
    }
}
