/*
 * Plays one video, given by the video_url and video_name extras, full screen on a secure surface
 * through ExoMediaPlayer. playSong sets the source and registers listeners; once the player is
 * prepared, playback starts, the controls appear, and mUpdateTimeTask refreshes the time labels
 * and seek bar every 100 ms on mHandler. Controls hide ten seconds after the last touch via
 * mRunnableControl on mHandlerControl, and dragging the seek bar pauses the refresh and then
 * seeks. A partial wake lock is held while the activity is in front. Completion or the download
 * button finishes the activity, and onDestroy stops both handlers and releases the player.
 */
package com.rallaren.diac;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallaren.utils.Utilities;

import hybridmediaplayer.ExoMediaPlayer;
import hybridmediaplayer.HybridMediaPlayer;

public class MusicPlayerActivity extends Activity implements SeekBar.OnSeekBarChangeListener {
    /**
     * btnPlayPause toggles playback and swaps its icon; btnStart is a separate resume button.
     */
    private Button btnFastSpeed, btnBackSpeed, btnStart, btnPlayPause;
    private LinearLayout retry_layout;
    private TextView songCurrentDurationLabel, songTotalDurationLabel, txtSpeed;
    Button btnDownload;
    ProgressBar bufferProgress;
    private ExoMediaPlayer mediaPlayer;
    private SurfaceView playerView;
    private SeekBar songProgressBar;
    private TableLayout playerControlLay;
    private Utilities utils;
    protected PowerManager.WakeLock mWakeLock;
    /**
     * Drives the periodic progress refresh; it is kept apart from mHandlerControl so each chain
     * can be removed on its own.
     */
    private Handler mHandler = new Handler();
    TextView txtTitle;
    String videoUrl, videoName;
    /**
     * Speed step: 1, 2, 3 and 4 map to 1x, 1.25x, 1.5x and 2x, so a back press from 2x goes to
     * 1.5x.
     */
    int speed = 1;
    Handler mHandlerControl = new Handler();
    /**
     * Created in playSong; it hides the control table when it runs and is posted again on every
     * touch.
     */
    Runnable mRunnableControl;
    boolean showControl = true;


    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_player);
        Log.d("Dlog", "Alex-oncreate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU on while the screen is in front: it is released in
        // onPause and taken again in onResume; FLAG_KEEP_SCREEN_ON below keeps the display on.
        mWakeLock = mPowerManager.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "sleeplock");
        // Turned off so the repeated acquire calls, in onCreate and then onResume, do not stack
        // and a single release frees the lock.
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire();
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        bufferProgress = (ProgressBar) findViewById(R.id.bufferProgress);
        btnStart = (Button) findViewById(R.id.btnStart);
        // These views start hidden; onPrepared reveals the controls and the download button once
        // the stream is ready.
        btnStart.setVisibility(View.GONE);
        btnPlayPause = (Button) findViewById(R.id.btnPlay);
        playerControlLay = (TableLayout) findViewById(R.id.playerControlLay);
        retry_layout = (LinearLayout) findViewById(R.id.retry_layout);
        btnBackSpeed = (Button) findViewById(R.id.btnBackSpeed);
        btnFastSpeed = (Button) findViewById(R.id.btnFastSpeed);
        txtSpeed = (TextView) findViewById(R.id.txtSpeed);
        txtSpeed.setVisibility(View.GONE);
        songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
        songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
        btnDownload = (Button) findViewById(R.id.btnDownload);
        btnDownload.setVisibility(View.GONE);
        playerView = (SurfaceView) findViewById(R.id.playerView);
        // setSecure keeps the video surface out of screenshots and non-secure displays, in step
        // with FLAG_SECURE on the window.
        playerView.setSecure(true);

        playerControlLay.setVisibility(View.GONE);
        bufferProgress.setVisibility(View.GONE);
        retry_layout.setVisibility(View.GONE);
        mediaPlayer = new ExoMediaPlayer(this);
        utils = new Utilities();
        // The activity itself receives the seek bar's drag callbacks below.
        songProgressBar.setOnSeekBarChangeListener(this);

        txtTitle = (TextView) findViewById(R.id.txtTitle);

        try {
            Bundle extras = getIntent().getExtras();
            videoUrl = extras.getString("video_url");
            videoName = extras.getString("video_name");
            if (videoUrl != null && videoUrl.length() > 10) {
                txtTitle.setText(videoName);
                playSong(videoUrl);
            } else {
                Toast.makeText(getApplicationContext(), "Invalid video File!!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }
        // Visible only after a pause by btnPlayPause or onPause; a tap resumes playback and hides
        // it again.
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mediaPlayer != null) {
                    mediaPlayer.play();
                    btnStart.setVisibility(View.GONE);
                    btnPlayPause.setBackgroundResource(R.drawable.icon_pause);
                }
            }
        });


        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Chooses by the current state: pausing shows btnStart and the play icon, while
                // resuming hides btnStart and shows the pause icon.
                if (mediaPlayer.isPlaying()) {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                        btnStart.setVisibility(View.VISIBLE);
                        btnPlayPause.setBackgroundResource(R.drawable.icon_play);
                    }
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.play();
                        btnStart.setVisibility(View.GONE);
                        btnPlayPause.setBackgroundResource(R.drawable.icon_pause);
                    }
                }
            }
        });

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses first so playback stops before the download screen opens; finish then
                // destroys this activity, and its onDestroy releases the player.
                if (mediaPlayer.isPlaying()) {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                        btnStart.setVisibility(View.VISIBLE);
                        btnPlayPause.setBackgroundResource(R.drawable.icon_play);
                    }
                }
                Intent i = new Intent(MusicPlayerActivity.this, DownloadingActivity.class);
                i.putExtra("file_url", videoUrl);
                i.putExtra("file_title", videoName);
                i.putExtra("file_type", "VIDEO");
                // The player has no thumbnail URL, so an empty one is sent; file_type marks the
                // download as a video.
                i.putExtra("file_thumb_url", "");
                startActivity(i);
                finish();
            }
        });


        btnFastSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each press moves up one step; the step is capped at 4, which plays at 2x.
                if (speed == 1) {
                    mediaPlayer.setPlaybackParams(1.25f, 1);
                    txtSpeed.setText("1.25X");
                    txtSpeed.setVisibility(View.VISIBLE);
                    speed++;
                } else if (speed == 2) {
                    mediaPlayer.setPlaybackParams(1.5f, 1);
                    txtSpeed.setText("1.5X");
                    txtSpeed.setVisibility(View.VISIBLE);
                    speed++;
                } else if (speed == 3) {
                    mediaPlayer.setPlaybackParams(2, 1);
                    txtSpeed.setText("2X");
                    txtSpeed.setVisibility(View.VISIBLE);
                    speed++;
                }
            }
        });

        btnBackSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // At step 1 or 2 a back press resets playback to 1x and hides the speed label.
                if (speed <= 2) {
                    mediaPlayer.setPlaybackParams(1, 1);
                    txtSpeed.setText("1X");
                    txtSpeed.setVisibility(View.GONE);
                    speed = 1;
                } else if (speed == 3) {
                    mediaPlayer.setPlaybackParams(1.25f, 1);
                    txtSpeed.setText("1.25X");
                    txtSpeed.setVisibility(View.VISIBLE);
                    speed--;
                } else if (speed == 4) {
                    mediaPlayer.setPlaybackParams(1.5f, 1);
                    txtSpeed.setText("1.5X");
                    txtSpeed.setVisibility(View.VISIBLE);
                    speed--;
                }

            }
        });

        // Any touch shows the controls and restarts the ten-second hide timer; returning false
        // leaves the event unconsumed.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                playerControlLay.setVisibility(View.VISIBLE);
                mHandlerControl.removeCallbacks(mRunnableControl);
                mHandlerControl.postDelayed(mRunnableControl, 10000);
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void playSong(String url) {
        try {

            // The buffering spinner stays up until onPrepared or onError hides it.
            bufferProgress.setVisibility(View.VISIBLE);
            mediaPlayer.setDataSource(url);
            mediaPlayer.setPlayerView(this, playerView);
            mediaPlayer.setSupportingSystemEqualizer(true);

            // The first hide is timed from this point, not from when onPrepared shows the
            // controls.
            mRunnableControl = new Runnable() {
                public void run() {
                    showControl = false;
                    playerControlLay.setVisibility(View.GONE);
                }
            };
            mHandlerControl.postDelayed(mRunnableControl, 10000);

        } catch (Exception e) {
            System.out.print(e.getMessage());
        }

        mediaPlayer.setOnPositionDiscontinuityListener(new ExoMediaPlayer.OnPositionDiscontinuityListener() {
            @Override
            public void onPositionDiscontinuity(int i) {
            }
        });

        mediaPlayer.prepare();

        mediaPlayer.setOnPreparedListener(new HybridMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(HybridMediaPlayer hybridMediaPlayer) {
                btnPlayPause.setBackgroundResource(R.drawable.icon_pause);
                // The range is fixed at 0 to 100; mUpdateTimeTask writes values from
                // utils.getProgressPercentage, and onStopTrackingTouch turns the bar value back
                // into a position with utils.progressToTimer.
                songProgressBar.setProgress(0);
                songProgressBar.setMax(100);
                updateProgressBar();
                mediaPlayer.play();
                btnStart.setVisibility(View.GONE);

                playerControlLay.setVisibility(View.VISIBLE);
                bufferProgress.setVisibility(View.GONE);
                retry_layout.setVisibility(View.GONE);
                btnDownload.setVisibility(View.VISIBLE);
            }
        });

        // On failure the controls and spinner hide and the retry layout shows, along with a toast.
        mediaPlayer.setOnErrorListener(new HybridMediaPlayer.OnErrorListener() {
            @Override
            public void onError(Exception e, HybridMediaPlayer hybridMediaPlayer) {
                playerControlLay.setVisibility(View.GONE);
                bufferProgress.setVisibility(View.GONE);
                retry_layout.setVisibility(View.VISIBLE);

                Toast.makeText(getApplicationContext(),
                        "You might not set the URI correctly!", Toast.LENGTH_LONG).show();
            }
        });

        mediaPlayer.setOnCompletionListener(new HybridMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(HybridMediaPlayer hybridMediaPlayer) {

                // Finishing at the end of playback leads to onDestroy, which stops and releases
                // the player.
                playerControlLay.setVisibility(View.GONE);
                finish();
            }
        });
    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        try {
            // Posts the first refresh after 100 ms; mUpdateTimeTask then posts itself again on
            // each run.
            mHandler.postDelayed(mUpdateTimeTask, 100);
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }

    }

    // Refreshes the time labels and seek bar every 100 ms
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                // Both positions are read on each run and formatted for the labels by utils.
                long totalDuration = mediaPlayer.getDuration();
                long currentDuration = mediaPlayer.getCurrentPosition();

                songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration));
                songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentDuration));
                int progress = utils.getProgressPercentage(currentDuration, totalDuration);
                songProgressBar.setProgress(progress);
                // The task posts itself again only after a successful update, so an exception ends
                // the refresh chain until updateProgressBar is called again.
                mHandler.postDelayed(this, 100);
            } catch (Exception ex) {
                System.out.print(ex.getMessage());
            }
        }
    };


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

    }

    /**
     * When user starts moving the progress handler
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the refresh so it does not move the thumb while the user drags.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * When user stops moving the progress handler
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removed again so the updateProgressBar call below leaves a single refresh chain running.
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = mediaPlayer.getDuration();
        // Converts the bar value into a playback position through utils.progressToTimer, using the
        // total duration.
        int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        mediaPlayer.seekTo(currentPosition);
        // update timer progress again
        updateProgressBar();
    }

    @Override
    public void onDestroy() {
        Log.d("Dlog", "Alex-ondestroy");
        super.onDestroy();
        // Stops the progress refresh and the pending control hide, and releases the wake lock
        // (not reference counted, so this does nothing if onPause already released it).
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandlerControl.removeCallbacks(mRunnableControl);
        mWakeLock.release();
        mediaPlayer.stop();
        mediaPlayer.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Dlog", "Alex-onresume");
        // Takes back the wake lock that onPause released.
        mWakeLock.acquire();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("Dlog", "Alex-onstart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("Dlog", "Alex-onpause");
        // The lock is released whether or not anything is playing. If a video is playing it is
        // paused and the UI switches to its resume state, and onResume does not restart playback.
        mWakeLock.release();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                btnStart.setVisibility(View.VISIBLE);
                btnPlayPause.setBackgroundResource(R.drawable.icon_play);
            }
        }
    }
}
