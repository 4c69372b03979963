package com.ralredor.newlive.home.menu.settingcenter;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralredor.newlive.R;
import com.ralredor.newlive.entity.Setting;
import com.ralredor.newlive.entity.SwitchSetting;
import com.ralredor.newlive.home.adapter.SettingAdapter;
import com.ralredor.newlive.home.adapter.SettingOptionAdapter;
import com.ralredor.newlive.home.menu.MenuContentFragment;
import com.ralredor.tvcore.config.AppSettings;

import java.util.ArrayList;

/**
 * Menu page "settings": one row per AppSettings value (auto start, display mode, start in the
 * favourites). OK on a row opens its options beside it; OK on an option stores it in AppSettings
 * and goes back to the rows. Left on the rows gives focus back to the menu.
 */
public class SettingCenterFragment extends MenuContentFragment {
    private ListView settingList;
    private ListView optionList;
    private SettingAdapter settingAdapter;
    private ArrayList<Setting> settings;

    public static SettingCenterFragment newInstance() {
        Bundle args = new Bundle();
        SettingCenterFragment fragment = new SettingCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_setting_center, container, false);
            settingList = findView(rootView, R.id.lv_setting);
            optionList = findView(rootView, R.id.lv_setting_option);
            settings = new ArrayList<>();
            settingAdapter = new SettingAdapter(context, settings);
            settingList.setAdapter(settingAdapter);
            settingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    showOptions(settingAdapter.getSetting(position));
                }
            });
            settingList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        backToMenu();
                        return true;
                    }
                    return false;
                }
            });
            optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Setting setting = ((SettingOptionAdapter) optionList.getAdapter()).getSetting();
                    setting.setOptionIndex(position);
                    saveSetting(setting);
                    hideOptions();
                }
            });
            optionList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_BACK)
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        hideOptions();
                        return true;
                    }
                    return false;
                }
            });
        }
        // The rows are read again on every show, so they follow values changed elsewhere.
        loadSettings();
        return rootView;
    }

    @Override
    public void onFragmentFocus() {
        settingList.requestFocus();
    }

    private void loadSettings() {
        settings.clear();

        SwitchSetting autoStart = new SwitchSetting(context, AppSettings.getInstance().isAutoStart()
                ? SwitchSetting.Switch.ON : SwitchSetting.Switch.OFF);
        autoStart.setName(context, R.string.setting_auto_start);
        settings.add(autoStart);

        Setting displayMode = new Setting();
        displayMode.setName(context, R.string.setting_display_mode);
        displayMode.setOptions(context, R.array.setting_options_display_mode);
        displayMode.setOptionIndex(AppSettings.getInstance().getDisplayMode());
        settings.add(displayMode);

        SwitchSetting autoFavorite = new SwitchSetting(context, AppSettings.getInstance().getAutoInFavorite() == 1
                ? SwitchSetting.Switch.ON : SwitchSetting.Switch.OFF);
        autoFavorite.setName(context, R.string.setting_auto_favorite);
        settings.add(autoFavorite);

        settingAdapter.notifyDataSetChanged();
    }

    /**
     * The setting's id is the string of its name, which tells which AppSettings value it holds.
     */
    private void saveSetting(Setting setting) {
        switch (setting.getId()) {
            case R.string.setting_auto_start:
                AppSettings.getInstance().setAutoStart(((SwitchSetting) setting).getSwitch() == SwitchSetting.Switch.ON);
                break;
            case R.string.setting_display_mode:
                AppSettings.getInstance().setDisplayMode(setting.getOptionIndex());
                break;
            case R.string.setting_auto_favorite:
                AppSettings.getInstance().setAutoInFavorite(((SwitchSetting) setting).getSwitch().getSwitch());
                break;
            default:
                break;
        }
        settingAdapter.notifyDataSetChanged();
    }

    private void showOptions(Setting setting) {
        if (setting == null) {
            return;
        }
        optionList.setAdapter(new SettingOptionAdapter(context, setting));
        optionList.setVisibility(View.VISIBLE);
        optionList.setSelection(setting.getOptionIndex());
        optionList.requestFocus();
    }

    private void hideOptions() {
        optionList.setVisibility(View.GONE);
        settingList.requestFocus();
    }
}
