/*
 * An ImageButton with just the constructor that layout inflation calls, so it can be used in XML
 * layouts.
 */
package no.melnebex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ASImageButton extends ImageButton {

    public ASImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
