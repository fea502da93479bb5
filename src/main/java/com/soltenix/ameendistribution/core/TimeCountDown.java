/*
 * Counts down and shows the remaining time as mm:ss in a TextView. Once a quarter of the average
 * visit period remains, the text turns red and blinks, and a sound plays near the one-minute mark.
 * At the end the text shows "Time Out", blinking. The remaining time, text, animation and player
 * are static, so all instances share them.
 */
package com.soltenix.ameendistribution.core;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class TimeCountDown extends CountDownTimer implements Serializable
{
    /**
     * Read from GlobalClass.Distributor_2 when the instance is created. Example: a 20-minute
     * average gives 20*60*1000/4 = 300000 ms, so the warning starts at 5:00 remaining.
     */
    float criticalTime=(float) (GlobalClass.Distributor_2.AverageVisitPeriod*60*1000)/4f;

    SimpleDateFormat format = new SimpleDateFormat("mm:ss");
    {
        // UTC keeps a millisecond count from shifting by the local offset. mm shows only the
        // minutes field, so spans of an hour or more wrap.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    public static long startTime ;
    public static boolean useTimer ;
    TextView TextViewTimer;
    public static String text;
    public static Animation anim ;
    public static MediaPlayer mediaPlayer;
    /**
     * Takes minutes and sets no TextView, so its ticks and finish change nothing on screen.
     */
    public TimeCountDown(long startTime, long interval)
    {
        super(startTime*60*1000, interval);
    }
    public TimeCountDown(long startTime, long interval,TextView tv)
    {
        // Here startTime is already in milliseconds.
        super(startTime, interval);
        TextViewTimer=tv;
    }
    @Override
    public void onFinish()
    {
        if(TextViewTimer!=null)
        {
            anim= new AlphaAnimation(0.0f, 1.0f); anim.setDuration(120); anim.setStartOffset(20);startTime=0;anim.setRepeatMode(Animation.REVERSE); anim.setRepeatCount(Animation.INFINITE);
            TextViewTimer.setTextColor(Color.parseColor("#FF1111"));
            TextViewTimer.setText("Time Out");
            TextViewTimer.startAnimation(anim);
        }
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
        if(TextViewTimer!=null)
        {
            startTime=millisUntilFinished;
            text = format.format(millisUntilFinished);
            TextViewTimer.setText(text);
            if(millisUntilFinished<=criticalTime)
            {
                TextViewTimer.setTextColor(Color.parseColor("#FF1111"));
                anim= new AlphaAnimation(0.0f, 1.0f); anim.setDuration(120); anim.setStartOffset(20);anim.setRepeatMode(Animation.REVERSE); anim.setRepeatCount(Animation.INFINITE);
                // Set to -1 so the condition never holds again, which turns the text red and
                // builds the animation only once.
                criticalTime=-1f;
            }
            // A 2000 ms window around one minute, so a tick inside it starts the sound; a null
            // player throws, and the exception is reported rather than rethrown.
            if(millisUntilFinished<=60000 && millisUntilFinished>=58000 )
            {
                try{  mediaPlayer.start();
                }catch (Exception ex){GlobalClass.StaticCore.SendRepotEx(ex);}
            }
            // Once anim is set, it is restarted on every later tick.
            if(anim!=null)
                TextViewTimer.startAnimation(anim);
        }
    }
}
