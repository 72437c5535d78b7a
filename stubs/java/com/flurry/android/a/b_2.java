// Stand-in for Flurry's FlurryAdInterstitial under the shrunk name the Supersonic adapter imports (Flurry's SDK
// is not served): a(listener) = setListener, b() = fetchAd, c() = displayAd, d() = isReady, a() = destroy,
// e() = getAdSpace. With no ad server here, a fetch succeeds for a non-empty ad space once the agent is
// initialised and the device is online (else FETCH error 2, 4 or 1). A display shows the ad as a full-screen
// dialog with a Close button (RENDER error 17 if not fetched); tapping the ad is a click; Close completes the ad
// and closes it, Back only closes it. Callbacks come on the main thread.
package com.flurry.android.a;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.e;

public final class b_2 {
    private final Context mContext;
    private final String mAdSpace;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private c mListener;
    private boolean mReady;
    private boolean mDestroyed;
    private Dialog mTakeover;
    private boolean mPlayedToEnd;

    public b_2(Context context, String adSpace) {
        mContext = context;
        mAdSpace = adSpace;
    }

    public void a(c listener) {
        mListener = listener;
    }

    public void b() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mListener == null) return;
                if (!e.isSessionActive()) {
                    mListener.onError(b_2.this, a_2.FETCH, 2);
                } else if (mAdSpace == null || mAdSpace.isEmpty()) {
                    mListener.onError(b_2.this, a_2.FETCH, 4);
                } else if (!online()) {
                    mListener.onError(b_2.this, a_2.FETCH, 1);
                } else {
                    // Unlike Flurry's interstitial, which requests an ad from Flurry's servers,
                    // nothing is fetched: passing the local checks marks the ad fetched at once.
                    mReady = true;
                    mListener.onFetched(b_2.this);
                }
            }
        });
    }

    public void c() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mListener == null) return;
                if (!mReady) {
                    mListener.onError(b_2.this, a_2.RENDER, 17);
                } else if (!(mContext instanceof Activity)) {
                    mListener.onError(b_2.this, a_2.RENDER, 3);
                } else {
                    mReady = false;
                    showTakeover();
                    mListener.onRendered(b_2.this);
                    mListener.onDisplay(b_2.this);
                }
            }
        });
    }

    public boolean d() {
        return mReady && !mDestroyed;
    }

    public void a() {
        mDestroyed = true;
        mReady = false;
        if (mTakeover != null && mTakeover.isShowing()) {
            mTakeover.setOnDismissListener(null);
            mTakeover.dismiss();
        }
        mTakeover = null;
    }

    public String e() {
        return mAdSpace;
    }

    private boolean online() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private void showTakeover() {
        mTakeover = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView ad = new TextView(mContext);
        // The takeover holds only the ad space's name as text, with no creative from an ad server
        // as Flurry shows.
        ad.setText("Ad: " + mAdSpace);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onClicked(b_2.this);
            }
        });
        layout.addView(ad);
        Button close = new Button(mContext);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayedToEnd = true;
                mTakeover.dismiss();
            }
        });
        layout.addView(close);
        mTakeover.setContentView(layout);
        mTakeover.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mListener == null) return;
                if (mPlayedToEnd) mListener.onVideoCompleted(b_2.this);
                mListener.onClose(b_2.this);
            }
        });
        mTakeover.show();
    }
}
