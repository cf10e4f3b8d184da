/*
 * A TextView built from layout attributes with its system click sound turned off.
 */
package com.evrazo.superbrain;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HighScoreText extends TextView{
	public HighScoreText(Context context, AttributeSet attr){
		super(context, attr);
		setSoundEffectsEnabled(false);
	}
}
