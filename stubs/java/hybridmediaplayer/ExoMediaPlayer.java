// Stand-in for the HybridMediaPlayer library's ExoMediaPlayer (hybridmediaplayer), which no registry here
// serves; it plays over android.media.MediaPlayer. prepare() is asynchronous: the listeners, which the
// screens set after prepare(), are called later on the main thread.
package hybridmediaplayer;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.audiofx.AudioEffect;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ExoMediaPlayer extends HybridMediaPlayer {

    public interface OnPositionDiscontinuityListener {
        void onPositionDiscontinuity(int positionMs);
    }

    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnPositionDiscontinuityListener onPositionDiscontinuityListener;
    private Exception dataSourceError;
    private boolean prepared;
    private boolean supportingSystemEqualizer;
    // Speed set while paused; applied when playback starts (setting it on a paused MediaPlayer would start it).
    private PlaybackParams pendingParams;

    public ExoMediaPlayer(Context context) {
        this.context = context;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(ExoMediaPlayer.this);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                reportError(new Exception("MediaPlayer error " + what + ", " + extra));
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(ExoMediaPlayer.this);
                }
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (onPositionDiscontinuityListener != null) {
                    onPositionDiscontinuityListener.onPositionDiscontinuity(getCurrentPosition());
                }
            }
        });
    }

    public void setOnPositionDiscontinuityListener(OnPositionDiscontinuityListener listener) {
        this.onPositionDiscontinuityListener = listener;
    }

    /**
     * MediaPlayer accepts a data source only in its idle state, and nothing here calls reset(), so
     * a second source throws IllegalStateException, which prepare() then reports, while the
     * library's player takes a new source.
     */
    public void setDataSource(String path) {
        try {
            mediaPlayer.setDataSource(path);
            dataSourceError = null;
        } catch (Exception e) {
            // Reported by prepare(), once the screen has set its error listener.
            dataSourceError = e;
        }
    }

    public void prepare() {
        if (dataSourceError != null) {
            final Exception error = dataSourceError;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    reportError(error);
                }
            });
            return;
        }
        mediaPlayer.prepareAsync();
    }

    /**
     * Before preparation finishes this returns with no effect, so a play() right after prepare()
     * is lost, while the library's ExoPlayer-based player keeps the request and starts once it is
     * ready.
     */
    public void play() {
        if (!prepared) {
            return;
        }
        mediaPlayer.start();
        if (pendingParams != null) {
            mediaPlayer.setPlaybackParams(pendingParams);
            pendingParams = null;
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        if (prepared) {
            mediaPlayer.stop();
            prepared = false;
        }
    }

    public void release() {
        if (supportingSystemEqualizer) {
            setSupportingSystemEqualizer(false);
        }
        prepared = false;
        mediaPlayer.release();
    }

    /**
     * A seek before preparation finishes is dropped, while ExoPlayer keeps a seek made before it
     * is ready.
     */
    public void seekTo(int msec) {
        if (prepared) {
            mediaPlayer.seekTo(msec);
        }
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void setPlaybackParams(float speed, float pitch) {
        PlaybackParams params = new PlaybackParams().setSpeed(speed).setPitch(pitch);
        if (isPlaying()) {
            mediaPlayer.setPlaybackParams(params);
        } else {
            pendingParams = params;
        }
    }

    // The video goes to the view's surface once that surface exists.
    public void setPlayerView(Context context, SurfaceView surfaceView) {
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mediaPlayer.setDisplay(null);
            }
        });
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            mediaPlayer.setDisplay(holder);
        }
    }

    // Opens (or closes) the player's audio session to the system's equalizer apps.
    public void setSupportingSystemEqualizer(boolean supporting) {
        supportingSystemEqualizer = supporting;
        Intent intent = new Intent(supporting ? AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION
                : AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, mediaPlayer.getAudioSessionId());
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
        context.sendBroadcast(intent);
    }

    private void reportError(Exception e) {
        if (onErrorListener != null) {
            onErrorListener.onError(e, this);
        }
    }
}
