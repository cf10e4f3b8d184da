/*
 * A Button, inflatable from layout XML through its two-argument constructor, with the platform's
 * click sound switched off.
 */
package com.evrazo.superbrain;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class GameButton extends Button {
    public GameButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSoundEffectsEnabled(false);
    }
}
