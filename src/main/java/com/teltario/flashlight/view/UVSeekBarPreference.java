/*
 * Shows a seek bar dialog for the UV level, mapping seek bar positions that start at 0 onto stored
 * levels that start at minProgress. showDialog loads the saved level into the bar and its
 * percentage label, and the label follows every change. A positive close stores the level in
 * FlashLightSettings, posts a ProgressEvent and notifies the listener. The value is kept only in
 * FlashLightSettings, not in the preference's own storage.
 */
package com.teltario.flashlight.view;

import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltario.flashlight.R;
import com.teltario.flashlight.core.ProgressEvent;
import com.teltario.flashlight.core.settings.FlashLightSettings;

import org.greenrobot.eventbus.EventBus;

/**
 * A {@link android.preference.DialogPreference} that shows a seek bar for picking a percentage.
 */
public class UVSeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    private final String tag = UVSeekBarPreference.class.getSimpleName();
    private SeekBar seekBar = null;
    private TextView alertIndex = null;
    /**
     * This is the offset between seek bar position and level: position 0 is level 1, shown as
     * "1%".
     */
    private final int minProgress = 1;
    private ProgressListener listener = null;
    private FlashLightSettings settings;

    public UVSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        settings = new FlashLightSettings(context);
    }

    public final void setListener(final ProgressListener listener) {
        this.listener = listener;
    }

// -------------------------------------------------------------------------------------------------------------------
// Methods inherited from Preference
// -------------------------------------------------------------------------------------------------------------------

    /**
     * Returns whether this preference can be persisted.
     * 
     * @return Always <code>false</code>.
     */
    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }

// -------------------------------------------------------------------------------------------------------------------
// AlertDialog
// -------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        seekBar = view.findViewById(R.id.uv_seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        alertIndex = view.findViewById(R.id.uv_alert_index);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Saving and posting happen only on OK and only when a listener is set. The level is the
        // position plus 1, so position 49 stores 50.
        if (positiveResult && listener != null) {
            int lumen = seekBar.getProgress() + minProgress;
            settings.setUvLevel(lumen);
            EventBus.getDefault().post(new ProgressEvent(lumen));
            listener.onProgressSelected(seekBar.getProgress() + minProgress);
        }
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);
        // super.showDialog has already bound the dialog view, so seekBar and alertIndex are set
        // here. The label is written directly because setProgress does not report a value that has
        // not changed.
        int progress = settings.getUvLevel() - minProgress;

        if (seekBar != null) {
            seekBar.setProgress(progress);
        }

        if (alertIndex != null) {
            alertIndex.setText(String.valueOf(progress + minProgress) + "%");
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for programmatic changes too, since fromUser is ignored.
        alertIndex.setText(String.valueOf(progress + minProgress) + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }
}
