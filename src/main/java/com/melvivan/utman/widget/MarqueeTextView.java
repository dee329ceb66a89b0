/*
 * Keeps a TextView's marquee running by reporting it as focused, and lets bus events of type 0
 * pause and resume it. While stopped is false, isFocused returns true and window-focus changes are
 * ignored. An event sets the flag and passes a focus change straight to TextView. The bus
 * subscription is made in the constructor, disposed on detach, and made again on attach when
 * needed.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.RxBus;
import com.melvivan.utman.beans.BusEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class MarqueeTextView extends AppCompatTextView {
    /**
     * While false, the view reports focus and window-focus callbacks are dropped.
     */
    private boolean stopped = false;

    private Disposable busSubscription;

    public MarqueeTextView(Context context) {
        super(context);
        subscribeBus();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        subscribeBus();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        subscribeBus();
    }

    private void subscribeBus() {
        // Events are delivered on the main thread because the handler changes view state.
        busSubscription = RxBus.getInstance().observe(BusEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(busEvent -> onBusEvent(busEvent));
    }

    private void onBusEvent(BusEvent busEvent) {
        MelvivanLog.info("MarqueeTextView", "RxBus stop:%s", busEvent.isStop());

        if (busEvent.getType() == 0) {
            stopped = busEvent.isStop();

            if (stopped) {
                // Calls super directly because this class's override would drop the resume call,
                // which arrives while stopped is false.
                super.onWindowFocusChanged(false);
            } else {
                super.onWindowFocusChanged(true);
            }
        }
    }

    /**
     * Reporting focus while not stopped keeps TextView's marquee going without real focus.
     */
    @Override
    public boolean isFocused() {
        if (stopped) {
            return super.isFocused();
        } else {
            return true;
        }
    }

    /**
     * Only clears the flag; no focus change is passed to TextView here.
     */
    public void resumeMarquee() {
        stopped = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor has already subscribed, so a new subscription is made only after a
        // detach has disposed the old one.
        if (busSubscription == null || busSubscription.isDisposed()) {
            subscribeBus();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (busSubscription != null) {
            busSubscription.dispose();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (stopped) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }
}
