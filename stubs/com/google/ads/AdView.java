// Stand-in for the ad service's banner view (an ad service is not rebuilt here): a solid bar with
// the word "Ad". A request is answered with b.a() on the UI thread once a listener is set, and a
// tap on the bar answers b.b().
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class AdView extends TextView implements View.OnClickListener {
    private boolean requested;
    private b listener;

    public AdView(Activity activity, f size, String unitId) {
        super(activity);
        setText("Ad");
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.YELLOW);
        setGravity(Gravity.CENTER);
        setTextSize(20);
        setOnClickListener(this);
    }

    public final void a(c request) {
        requested = true;
        answer();
    }

    public final void a(b listener) {
        this.listener = listener;
        answer();
    }

    private void answer() {
        if (requested && listener != null) {
            final b l = listener;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    l.a();
                }
            });
        }
    }

    @Override
    public final void onClick(View v) {
        if (listener != null) {
            listener.b();
        }
    }
}
