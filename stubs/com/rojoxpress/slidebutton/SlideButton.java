/*
 * Stand-in for the SlideButton library, which no registry serves: a SeekBar that calls
 * SlideButtonListener.onSlide() when the user lets go of it at its end, then springs back.
 */
package com.rojoxpress.slidebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SlideButton extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface SlideButtonListener {
        void onSlide();
    }

    private SlideButtonListener listener;

    public SlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
    }

    public void setSlideButtonListener(SlideButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (getProgress() == getMax() && listener != null) {
            listener.onSlide();
        }
        setProgress(0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
}
