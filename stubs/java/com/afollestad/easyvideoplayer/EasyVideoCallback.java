// Stand-in for EasyVideoPlayer's EasyVideoCallback (com.afollestad.easyvideoplayer; not served on Maven Central).
package com.afollestad.easyvideoplayer;

import android.net.Uri;

public interface EasyVideoCallback {
    void onStarted(EasyVideoPlayer player);

    void onPaused(EasyVideoPlayer player);

    void onPreparing(EasyVideoPlayer player);

    void onPrepared(EasyVideoPlayer player);

    void onBuffering(int percent);

    void onError(EasyVideoPlayer player, Exception e);

    void onCompletion(EasyVideoPlayer player);

    /** Called by players that offer a retry control; this stand-in has none. */
    void onRetry(EasyVideoPlayer player, Uri source);

    /** Called by players that offer a submit control; this stand-in has none. */
    void onSubmit(EasyVideoPlayer player, Uri source);
}
