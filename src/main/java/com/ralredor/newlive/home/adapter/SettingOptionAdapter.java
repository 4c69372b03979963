/*
 * List adapter that shows the options of one Setting as checkbox rows. Each row's text comes from
 * getOptionText, which also backs getItem. The row whose position equals the setting's current
 * option index is drawn checked, so the check mark follows getOptionIndex rather than user taps on
 * the rows.
 */
package com.ralredor.newlive.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.newlive.entity.Setting;
import com.ralredor.tvcore.ui.BaseViewHolderAdapter;

/**
 * 设置选项的adapter
 * @see SettingAdapter
 * @see Setting
 */
public class SettingOptionAdapter extends BaseViewHolderAdapter {

    private Setting setting;

    @Override
    public Object getItem(int position) {
        return getOptionText(position);
    }

    private class OptionViewHolder implements ViewHolder
    {
        TextView nameView;
        CheckBox checkBox;
    }

    public SettingOptionAdapter(Context context, Setting setting) {
        super(context);
        this.setting = setting;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.listitem_checkbox;
    }

	@Override
    public int getCount() {
		// The row count is the setting's option length, which getOptionText also uses as its
		// bound.
		return setting.getOptionLength();
	}

	/**
	 * The option is concatenated with an empty string to form its text. Past the last option it
	 * returns null; for example, with 3 options, position 3 fails 2 >= 3.
	 */
	public String getOptionText(int position) {
        if (setting != null)
        {
            if (setting.getOptionLength() - 1 >= position)
                return setting.getOptions()[position] + "";
        }

        return null;
	}

    @Override
    protected void bindViewHolder(View obtainView, ViewHolder holder, int position) {

        String optionText = getOptionText(position);
        OptionViewHolder optionViewHolder = (OptionViewHolder) holder;
        if (optionViewHolder != null)
        {
            optionViewHolder.nameView.setText(optionText);
            // A row is checked only when its position equals the stored option index, so at most
            // one row is checked at a time.
            optionViewHolder.checkBox.setChecked(position == setting.getOptionIndex());
        }
    }

    @Override
    protected ViewHolder createViewHolder(View inflate) {

        OptionViewHolder viewHolder = new OptionViewHolder();
        // The ids must exist in listitem_checkbox, or the holder fields stay null.
        viewHolder.checkBox = (CheckBox) inflate.findViewById(R.id.cb_checkbox);
        viewHolder.nameView = (TextView) inflate.findViewById(R.id.tv_checkbox_option_name);
        return viewHolder;
    }

    public Setting getSetting() {
        return setting;
    }
}
