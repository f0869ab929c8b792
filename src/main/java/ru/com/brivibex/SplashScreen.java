/*
 * Shows the splash layout for up to one second on a background thread, then finishes and opens
 * FamilyTreeActivityCom; touching the screen wakes the waiting thread early.
 */
package ru.com.brivibex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;

public class SplashScreen extends Activity {

    private static Thread mSplashThread;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.splash);
        final SplashScreen mySplashScreen = this;

        mSplashThread =  new Thread() {
            @Override
            public void run() {
                try {
                    // The thread waits on its own monitor, which is the same object onTouchEvent
                    // locks on through mSplashThread.
                    synchronized(this) {
                        // Wait given period of time or exit on touch

                        wait(1000);
                    }
                } catch(InterruptedException ex) {
                }

                finish();

                // Run next activity
                Intent intent = new Intent();
                intent.setClass(mySplashScreen, FamilyTreeActivityCom.class);
                startActivity(intent);
            }
        };

        mSplashThread.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Returning false keeps any options menu from being shown on the splash screen.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press notifies the waiting thread, ending the one-second wait at once.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            synchronized(mSplashThread){
                mSplashThread.notifyAll();
            }
        }
        return true;
    }

}
