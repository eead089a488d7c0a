// Stand-in for EasyVideoPlayer (com.afollestad.easyvideoplayer; not served on Maven Central).
// A view that plays a video from a Uri with Android's own MediaPlayer onto a TextureView. Tapping it
// starts or pauses playback; a "Play" label shows while it is not playing. Progress, errors and the
// end of playback go to the EasyVideoCallback.
package com.afollestad.easyvideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class EasyVideoPlayer extends FrameLayout {

    private final TextureView textureView;
    private final TextView playLabel;
    private EasyVideoCallback callback;
    private MediaPlayer player;
    private Surface surface;
    private boolean prepared;

    /**
     * This stub reads nothing from attrs, unlike the EasyVideoPlayer library, which takes options
     * such as the source and auto-play from XML attributes.
     */
    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                if (player != null) {
                    player.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (player != null) {
                    player.setSurface(null);
                }
                surface.release();
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        playLabel = new TextView(context);
        playLabel.setText("Play");
        playLabel.setTextColor(Color.WHITE);
        playLabel.setBackgroundColor(0x99000000);
        playLabel.setPadding(24, 12, 24, 12);
        addView(playLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null || !prepared) {
                    return;
                }
                if (player.isPlaying()) {
                    player.pause();
                    playLabel.setVisibility(VISIBLE);
                    if (callback != null) {
                        callback.onPaused(EasyVideoPlayer.this);
                    }
                } else {
                    player.start();
                    playLabel.setVisibility(GONE);
                    if (callback != null) {
                        callback.onStarted(EasyVideoPlayer.this);
                    }
                }
            }
        });
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    /** Stops playback and lets go of the current video. */
    public void reset() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        playLabel.setVisibility(VISIBLE);
    }

    /** Starts loading the video; it plays when tapped once it is prepared. */
    public void setSource(Uri source) {
        // Preparing never starts playback in this stub; only a tap does. The library can start on
        // its own once prepared when auto-play is set.
        reset();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (callback != null) {
                    callback.onPrepared(EasyVideoPlayer.this);
                }
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (callback != null) {
                    callback.onBuffering(percent);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playLabel.setVisibility(VISIBLE);
                if (callback != null) {
                    callback.onCompletion(EasyVideoPlayer.this);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                reportError(new Exception("MediaPlayer error " + what + ", " + extra));
                return true;
            }
        });
        try {
            player.setDataSource(getContext(), source);
            if (surface != null) {
                player.setSurface(surface);
            }
            if (callback != null) {
                callback.onPreparing(this);
            }
            player.prepareAsync();
        } catch (Exception e) {
            reportError(e);
        }
    }

    private void reportError(Exception e) {
        reset();
        if (callback != null) {
            callback.onError(this, e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }
}
