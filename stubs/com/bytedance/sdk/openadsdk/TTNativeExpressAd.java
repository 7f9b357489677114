// Stand-in for Pangle's TTNativeExpressAd: render() makes a placeholder view of the asked size; it
// reports its show when attached to a window and a click when tapped.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class TTNativeExpressAd {
    private final Context context;
    private final AdSlot adSlot;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context, AdSlot adSlot) {
        this.context = context;
        this.adSlot = adSlot;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String msg, int code);
        void onRenderSuccess(View view, float width, float height);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        if (listener == null) {
            return;
        }
        final TextView view = new TextView(context);
        view.setText("AD");
        view.setMinimumWidth((int) adSlot.expressWidth);
        view.setMinimumHeight((int) adSlot.expressHeight);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) listener.onAdShow(v, 0);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClicked(v, 0);
            }
        });
        // Success is reported synchronously, before render() returns, whereas Pangle renders its
        // express view asynchronously.
        listener.onRenderSuccess(view, adSlot.expressWidth, adSlot.expressHeight);
    }

    public void destroy() {
        listener = null;
    }
}
