/*
 * Plays a locally stored, encrypted media file full-screen. onCreate builds the UI, reads the
 * intent extras and, if video_url is long enough, calls playSong, which decrypts the file named by
 * file_name into a temporary file and gives its path to an ExoMediaPlayer. When the player reports
 * it is prepared, playback starts and mUpdateTimeTask polls the position every 100 ms to update
 * the time labels and seek bar; dragging the seek bar suspends that polling until the touch ends.
 * A shared mRunnableControl, created in playSong, hides the control table ten seconds after setup
 * or after the last touch on the video surface. Completion finishes the activity, and onDestroy
 * cancels both runnables and releases the wake lock and the player.
 */
package com.rallaren.diac;

import android.app.Activity;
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

import com.rallaren.fileutils.EncryptDecryptUtils;
import com.rallaren.fileutils.FileUtils;
import com.rallaren.utils.Utilities;

import hybridmediaplayer.ExoMediaPlayer;
import hybridmediaplayer.HybridMediaPlayer;

import java.io.File;

public class DownloadedMusicPlayerActivity extends Activity implements
        SeekBar.OnSeekBarChangeListener {

    /**
     * Screen-dim wake lock acquired in onCreate and released in onDestroy, so it is held for the
     * whole life of the activity.
     */
    protected PowerManager.WakeLock mWakeLock;
    String videoUrl, videoName, fileName, fileExtension, fileBasename;
    /**
     * Main-thread handler that runs mUpdateTimeTask; updateProgressBar posts the task on it and
     * the seek-bar callbacks remove it.
     */
    private Handler mHandler = new Handler();
    /**
     * Speed step: 1, 2, 3 and 4 mean 1X, 1.25X, 1.5X and 2X; forward stops at 4 and back stops
     * at 1.
     */
    int speed = 1;
    /**
     * Kept separate from mHandler so that cancelling the control-hiding runnable never cancels the
     * progress updates, and the other way round.
     */
    Handler mHandlerControl = new Handler();

    // Media Player
    private ExoMediaPlayer mediaPlayer;
    // Bufferring Progress
    ProgressBar bufferProgress;
    // Buttons
    private Button btnStart;
    private Button btnPlayPause;
    private Button btnBackSpeed, btnFastSpeed;
    TextView txtTitle;
    private TextView txtSpeed;
    Button btnDownload;
    // Progress Bar
    private SeekBar songProgressBar;
    private TextView songTotalDurationLabel;
    private TextView songCurrentDurationLabel;
    // Table Layout Player Control
    private TableLayout playerControlLay;
    // Player View
    private SurfaceView playerView;
    // Retry Layout
    private LinearLayout retry_layout;

    // Media Utilities
    private Utilities utils;
    /**
     * Cleared by mRunnableControl when it hides the controls.
     */
    boolean showControl = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hiding Title bar of this activity screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Making Full Screeen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //Setting Player XML
        setContentView(R.layout.activity_player);
        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays;
        // playerView.setSecure below does the same for the video surface.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
        // Keeps the screen on and lets this window turn the screen on and show over the keyguard
        // while the activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        bufferProgress = (ProgressBar) findViewById(R.id.bufferProgress);
        btnStart = (Button) findViewById(R.id.btnStart);
        btnStart.setVisibility(View.GONE);

        btnPlayPause = (Button) findViewById(R.id.btnPlay);
        btnBackSpeed = (Button) findViewById(R.id.btnBackSpeed);
        txtSpeed = (TextView) findViewById(R.id.txtSpeed);
        btnFastSpeed = (Button) findViewById(R.id.btnFastSpeed);

        playerControlLay = (TableLayout) findViewById(R.id.playerControlLay);
        retry_layout = (LinearLayout) findViewById(R.id.retry_layout);
        // All player buttons
        songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
        songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
        btnDownload = (Button) findViewById(R.id.btnDownload);
        btnDownload.setVisibility(View.GONE);
        playerView = (SurfaceView) findViewById(R.id.playerView);
        playerView.setSecure(true);

        // The controls, buffering spinner and retry panel all start hidden; playSong shows the
        // spinner, and the prepared or error callback then decides which of the other two appears.
        playerControlLay.setVisibility(View.GONE);
        bufferProgress.setVisibility(View.GONE);
        retry_layout.setVisibility(View.GONE);

        // Creating hybrid media player instance for exo media player
        mediaPlayer = new ExoMediaPlayer(DownloadedMusicPlayerActivity.this);
        // Creating utilities object for progress bar
        utils = new Utilities();
        // Attaching on seek bar progress change listener
        songProgressBar.setOnSeekBarChangeListener(this);
        txtTitle = findViewById(R.id.txtTitle);

        // If the intent carries no extras, getExtras returns null and the resulting exception is
        // only printed, so the player is never prepared and nothing plays.
        try {
            Bundle extras = getIntent().getExtras();
            videoUrl = extras.getString("video_url");
            videoName = extras.getString("video_name");
            fileName = extras.getString("file_name");
            fileExtension = extras.getString("file_extension");
            fileBasename = extras.getString("file_basename");
            // Only the length of video_url is checked: a value of 10 characters or fewer shows a
            // toast instead of starting playback. The media actually played comes from the
            // decrypted file_name file in playSong.
            if (videoUrl != null && videoUrl.length()>10) {
                // Prepare resource
                txtTitle.setText(videoName);
                playSong(videoUrl);
            } else {
                Toast.makeText(getApplicationContext(),"Invalid video File!!", Toast.LENGTH_LONG).show();
            }
        }
        catch(Exception e)
        {
            System.out.print(e.getMessage());
        }

        // This button is used to start the playback only in cases where it is
        // not automatically started
        btnStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Used as a resume button: the play/pause handler shows it after pausing and it
                // hides itself again once playback restarts.
                if (mediaPlayer != null) {
                    // Starting media player
                    mediaPlayer.play();
                    btnStart.setVisibility(View.GONE);
                    btnPlayPause.setBackgroundResource(R.drawable.icon_pause);
                }
            }
        });

        // Button play pause to play/pause media
        btnPlayPause.setOnClickListener(new View.OnClickListener() {

            // Toggles on the player's own isPlaying state rather than a stored flag, and swaps the
            // button icon to match; pausing also reveals btnStart.
            @Override
            public void onClick(View view) {
                // check for already playing
                if (mediaPlayer.isPlaying()) {
                    if (mediaPlayer != null) {
                        // Pausing media player
                        mediaPlayer.pause();
                        btnStart.setVisibility(View.VISIBLE);
                        btnPlayPause.setBackgroundResource(R.drawable.icon_play);
                    }
                } else {
                    // Check whether media player is instantiate or null
                    if (mediaPlayer != null) {
                        // Starting media player
                        mediaPlayer.play();
                        btnStart.setVisibility(View.GONE);
                        btnPlayPause.setBackgroundResource(R.drawable.icon_pause);
                    }
                }
            }
        });

        // Steps up the speed table one entry per press; starting at speed 1, three presses give
        // 1.25X, 1.5X and 2X and leave speed at 4.
        btnFastSpeed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // At speed 4 (2X) the button does nothing, so repeated presses never go beyond 2X.
                if (speed == 1) {
                    mediaPlayer.setPlaybackParams(1.25f, 1f);
                    txtSpeed.setText("1.25X");
                    txtSpeed.setVisibility(View.VISIBLE);
                    speed++;

                } else if (speed == 2) {
                    mediaPlayer.setPlaybackParams(1.5f, 1f);
                    txtSpeed.setText("1.5X");
                    txtSpeed.setVisibility(View.VISIBLE);
                    speed++;

                } else if (speed == 3) {
                    mediaPlayer.setPlaybackParams(2f, 1f);
                    txtSpeed.setText("2X");
                    txtSpeed.setVisibility(View.VISIBLE);
                    speed++;

                }
            }
        });

        btnBackSpeed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Back from step 1 or 2 resets to normal speed and hides the label; from 3 or 4
                // it drops one step, e.g. 4 goes to 1.5X.
                if (speed <= 2) {
                    mediaPlayer.setPlaybackParams(1f, 1f);
                    txtSpeed.setText("1X");
                    speed = 1;
                    txtSpeed.setVisibility(View.GONE);
                } else if (speed == 3) {
                    mediaPlayer.setPlaybackParams(1.25f, 1f);
                    txtSpeed.setText("1.25X");
                    txtSpeed.setVisibility(View.VISIBLE);
                    speed--;

                } else if (speed == 4) {
                    mediaPlayer.setPlaybackParams(1.5f, 1f);
                    txtSpeed.setText("1.5X");
                    txtSpeed.setVisibility(View.VISIBLE);
                    speed--;

                }
            }
        });

        // Each touch shows the controls and restarts the ten-second hide timer; removing the
        // pending runnable before posting keeps at most one hide queued. Returning false leaves
        // the touch unconsumed.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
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
    /**
     * Reads the stored file for the given name, decodes the bytes with the key from
     * EncryptDecryptUtils and returns the result; any exception is logged and null is returned
     * instead, so callers get null rather than an exception.
     */
    private byte[] decrypt(String fileName)
    {
        byte[] decodedText = null;
        try
        {
            String filePath = FileUtils.getFilePath(this, fileName);
            byte[] bytes = FileUtils.readFile(filePath);
            decodedText = EncryptDecryptUtils.decode(EncryptDecryptUtils.getInstance(this).getSecretKey(), bytes);
        }
        catch (Exception e)
        {
            Log.e("decrypt Error: ", "File Decryption failed.\nException: " + e.getMessage());
        }
        return decodedText;
    }
    /**
     * The playback source is the decrypted copy of fileName, not the songUri argument. If anything
     * inside the try fails, the error is printed and the listeners and prepare call below still
     * run.
     */
    public void playSong(String songUri) {
        try {
            // Decrypted copy of the downloaded file
            File video = FileUtils.createTempFile(this, decrypt(fileName), fileBasename, fileExtension);
            // Loading progress/(loading) bar
            bufferProgress.setVisibility(View.VISIBLE);
            mediaPlayer.setDataSource(video.getAbsolutePath());
            // Binds video output to the SurfaceView, which was marked secure in onCreate.
            mediaPlayer.setPlayerView(DownloadedMusicPlayerActivity.this, playerView);
            mediaPlayer.setSupportingSystemEqualizer(true);

            // Hides the player controls after a delay
            mRunnableControl = new Runnable() {
                @Override
                public void run() {
                    showControl = false;
                    playerControlLay.setVisibility(View.GONE);
                }
            };
            mHandlerControl.postDelayed(mRunnableControl, 10000);
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }

        mediaPlayer
                .setOnPositionDiscontinuityListener(new ExoMediaPlayer.OnPositionDiscontinuityListener() {

                    @Override
                    public void onPositionDiscontinuity(int positionMs) {

                    }
                });
        // Preparing player
        mediaPlayer.prepare();

        // Runs once preparation succeeds: resets the seek bar, starts the 100 ms polling, starts
        // playback, shows the controls and hides the spinner and retry panel.
        mediaPlayer.setOnPreparedListener(new HybridMediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(HybridMediaPlayer player) {
                // Changing button image to pause button
                btnPlayPause.setBackgroundResource(R.drawable.icon_pause);
                // set Progress bar values
                songProgressBar.setProgress(0);
                // The bar works in percent: mUpdateTimeTask sets it from
                // utils.getProgressPercentage, and onStopTrackingTouch turns the 0 to 100 value
                // back into milliseconds with the total duration.
                songProgressBar.setMax(100);
                // Updating progress bar
                updateProgressBar();

                // Starting media player
                mediaPlayer.play();
                // Hiding start button
                btnStart.setVisibility(View.GONE);

                playerControlLay.setVisibility(View.VISIBLE);
                // Hiding buffering progress
                bufferProgress.setVisibility(View.GONE);
                retry_layout.setVisibility(View.GONE);

            }

        });

        // On a player error the controls and spinner are hidden and the retry panel is shown with
        // a toast; the activity stays open.
        mediaPlayer.setOnErrorListener(new HybridMediaPlayer.OnErrorListener() {

            @Override
            public void onError(Exception e, HybridMediaPlayer player) {
                playerControlLay.setVisibility(View.GONE);
                bufferProgress.setVisibility(View.GONE);
                retry_layout.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(),
                        "You might not set the URI correctly!",
                        Toast.LENGTH_LONG).show();
            }
        });

        // Reaching the end of the media closes the player screen.
        mediaPlayer.setOnCompletionListener(new HybridMediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(HybridMediaPlayer player) {
                playerControlLay.setVisibility(View.GONE);
                DownloadedMusicPlayerActivity.this.finish();
            }
        });
    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
    	// The first update runs after 100 ms; from then on mUpdateTimeTask reposts itself.
    	try{
        mHandler.postDelayed(mUpdateTimeTask, 100);
    	}
    	catch(Exception e) {
        	System.out.print(e.getMessage());
         }
    }
    /**
     * Assigned in playSong; stays null if onCreate never reaches playSong.
     */
    Runnable mRunnableControl;
    /**
     * Background Runnable thread
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
        	try{
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();

            // Displaying Total Duration time
            songTotalDurationLabel.setText(""
                    + utils.milliSecondsToTimer(totalDuration));
            // Displaying time completed playing
            songCurrentDurationLabel.setText(""
                    + utils.milliSecondsToTimer(currentDuration));

            // Updating progress bar
            int progress = utils.getProgressPercentage(currentDuration,
                    totalDuration);
            songProgressBar.setProgress(progress);

            // Running this thread after 100 milliseconds
            mHandler.postDelayed(this, 100);
        	}
        	catch(Exception e) {
            	System.out.print(e.getMessage());
             }
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromTouch) {

    }

    /**
     * Stops the polling so the running task does not move the thumb while the user drags it.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removing again before updateProgressBar posts a new task keeps only one polling loop
        // running; without it two loops could update the bar in parallel.
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = mediaPlayer.getDuration();
        // Converts the percentage under the thumb back to a position in milliseconds using the
        // current total duration.
        int currentPosition = utils.progressToTimer(seekBar.getProgress(),
                totalDuration);

        // forward or backward to certain seconds
        mediaPlayer.seekTo(currentPosition);

        // update timer progress again
        updateProgressBar();
    }

    /**
     * Releases the wake lock so the screen can dim and lock again.
     */
    @Override
    public void onDestroy() {
        // Making permission to auto lock
        mWakeLock.release();
        super.onDestroy();

        // Both runnables are cancelled before the player is stopped and released, so no queued
        // task reads from a released player.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandlerControl.removeCallbacks(mRunnableControl);
        mediaPlayer.stop();

        mediaPlayer.release();
    }
}
