package com.airpush.injector.internal.ads.adchoice;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * The AdChoice button: a word on a solid colour, shown in a corner of the ad's container.
 */
public class AdChoiceView extends TextView {

    /**
     * @param corner - the container's corner constant; the container places the view there
     */
    public AdChoiceView(Context context, final AdChoiceEventsListener listener, int corner) {
        super(context);
        setText("AdChoices");
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0x1A, 0x5C, 0x99));
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOpenDialog();
            }
        });
    }

    public interface AdChoiceEventsListener {
        void onOpenDialog();
    }
}
