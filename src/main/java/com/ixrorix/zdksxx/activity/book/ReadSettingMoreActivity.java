/*
 * Settings screen whose three controls save as soon as they change. A radio group stores the
 * page-turn mode index in local shared preferences. One switch saves volume-key flipping through
 * SettingManager, and another stores the keep-screen-on flag, which defaults to true. Only the
 * page-mode change also posts an event on the default EventBus.
 */
package com.ixrorix.zdksxx.activity.book;

import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.ixrorix.zdksxx.R;
import com.ixrorix.zdksxx.activity.BaseActivity;
import com.ixrorix.zdksxx.publics.MessageEvent;
import com.ixrorix.zdksxx.publics.StaticKey;
import com.ixrorix.zdksxx.read.manager.SettingManager;
import com.ixrorix.zdksxx.utils.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;

/** Page turning (0 curl, 1 cover, 2 vertical; the reader re-reads it on 41003), volume-key flipping, screen on. */
public class ReadSettingMoreActivity extends BaseActivity {
    /**
     * An index in this array is the stored mode value, so the button order must stay 0, 1, 2.
     */
    private static final int[] MODES = {R.id.page_mode_0, R.id.page_mode_1, R.id.page_mode_2};

    @Override
    public void setRootView() {
        initRootView(R.layout.activity_read_setting_more);
    }

    @Override
    public void doSomethingOnCreate() {
        setTitle("更多设置");
        final SharedPreferencesUtil sp = SharedPreferencesUtil.getLocalInstance();
        final String modeKey = StaticKey.SharedPreferencesPKey.PagerTurnningSharedPreferencesKey;
        RadioGroup group = (RadioGroup) findViewById(R.id.setting_page_mode);
        int mode = sp.getInt(modeKey, 0);
        // A stored value outside 0 to 2 falls back to the first button; for example, a stored 5
        // checks page_mode_0.
        group.check(MODES[mode >= 0 && mode < MODES.length ? mode : 0]);
        // Attached after the initial check, so restoring the saved mode neither writes it back nor
        // posts 41003.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup g, int checkedId) {
                // An id not in MODES stores nothing and posts nothing.
                for (int i = 0; i < MODES.length; i++) {
                    if (MODES[i] == checkedId) {
                        sp.putInt(modeKey, i);
                        EventBus.getDefault().post(new MessageEvent(41003));
                    }
                }
            }
        });

        Switch volume = (Switch) findViewById(R.id.setting_volume);
        volume.setChecked(SettingManager.getInstance().isVolumeFlipEnable());
        volume.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean isChecked) {
                SettingManager.getInstance().saveVolumeFlipEnable(isChecked);
            }
        });
        Switch light = (Switch) findViewById(R.id.setting_long_light);
        light.setChecked(sp.getBoolean(StaticKey.SharedPreferencesPKey.IS_LONG_LIGHT, true));
        light.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean isChecked) {
                sp.putBoolean(StaticKey.SharedPreferencesPKey.IS_LONG_LIGHT, isChecked);
            }
        });
        showRootView();
    }

    @Override
    public void reLoadData() {
    }
}
