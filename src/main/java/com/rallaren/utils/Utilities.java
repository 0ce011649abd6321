/*
 * Converts millisecond durations to m:ss or h:m:ss text and maps between a position and a
 * percentage of a total, working in whole seconds.
 */
package com.rallaren.utils;

public class Utilities {

    public String milliSecondsToTimer(long milliseconds){

        String finalTimerString = "";
        String secondsString = "";

        // For 3725000 ms: hours 1, remainder 125000 gives minutes 2 and seconds 5, so "1:2:05";
        // minutes are not zero-padded.
        int hours = (int)( milliseconds / (1000*60*60));
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);

        if(hours > 0){
            finalTimerString = hours + ":";
        }

        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        return finalTimerString;
    }

    public int getProgressPercentage(long currentDuration, long totalDuration){
        Double percentage = (double) 0;

        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // Both values are truncated to whole seconds first, so 1500 of 3000 ms gives 1/3 and
        // returns 33; a total under 1000 ms divides by zero.
        percentage =(((double)currentSeconds)/totalSeconds)*100;

        return percentage.intValue();
    }

    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        totalDuration = totalDuration / 1000;
        // Progress 50 of 90500 ms: 90 s total, 45 s, returned as 45000.
        currentDuration = (int) ((((double)progress) / 100) * totalDuration);

        return currentDuration * 1000;
    }
}
