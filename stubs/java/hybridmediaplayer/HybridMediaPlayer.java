// Stand-in for the HybridMediaPlayer library's HybridMediaPlayer (hybridmediaplayer), which no registry here
// serves: a media player with the listener interfaces its screens register.
package hybridmediaplayer;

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
}
