// Stand-in for the HybridMediaPlayer library's HybridMediaPlayer (hybridmediaplayer), which no registry here
// serves: a media player with the listener interfaces its screens register.
package hybridmediaplayer;

import android.content.Context;
import android.view.SurfaceView;

public abstract class HybridMediaPlayer {

    protected OnPreparedListener onPreparedListener;
    protected OnErrorListener onErrorListener;
    protected OnCompletionListener onCompletionListener;

    public interface OnPreparedListener {
        void onPrepared(HybridMediaPlayer player);
    }

    public interface OnErrorListener {
        void onError(Exception e, HybridMediaPlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(HybridMediaPlayer player);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public abstract void setDataSource(String path);

    public abstract void prepare();

    public abstract void play();

    public abstract void pause();

    public abstract void stop();

    public abstract void release();

    public abstract void seekTo(int msec);

    public abstract int getDuration();

    public abstract int getCurrentPosition();

    public abstract boolean isPlaying();

    public abstract void setPlaybackParams(float speed, float pitch);

    public abstract void setPlayerView(Context context, SurfaceView surfaceView);

    public abstract void setSupportingSystemEqualizer(boolean supporting);
}
