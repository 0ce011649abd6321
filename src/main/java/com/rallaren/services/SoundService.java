/*
 * Plays a bundled music track on a loop as a started service. The player is created in onCreate,
 * started on each start request, and stopped and released when the service is destroyed.
 */
package com.rallaren.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.rallaren.diac.R;

public class SoundService extends Service {
    MediaPlayer player;
    public IBinder onBind(Intent arg0)
    {
        return null;
    }
    public void onCreate()
    {
        player = MediaPlayer.create(this, R.raw.bg_game_music);
        player.setLooping(true); // Set looping
    }
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        player.start();
        // If the system kills the service it is not restarted, so the music stays off until
        // something starts the service again.
        return START_NOT_STICKY;
    }
    public void onDestroy()
    {
            player.stop();
            player.release();
            stopSelf();

        super.onDestroy();
    }
}
