package com.rentalin.owlwallpaper;

import java.util.Timer;
import java.util.TimerTask;

public class TemporizadorAds {

    private Timer timer;
    private int segundos = 0;

    public TemporizadorAds() {

        timer = new Timer();

    }

    /**
     * Resets the count and starts a new Timer whose first tick is immediate. With that zero delay,
     * getSegundos reads 1 almost at once. Calling this twice without Detener leaves the earlier
     * timer still ticking the same counter.
     */
    public void Contar() {

        segundos = 0;
        timer = new Timer();
        timer.schedule(new Contador(), 0, 1000);

    }

    /**
     * Cancels only the most recent timer. The count stays readable after stopping.
     */
    public void Detener() {
        timer.cancel();

    }

    /**
     * Not synchronized with the timer thread, so the value read may lag behind.
     */
    public int getSegundos() {

        return segundos;
    }

    // Adds one to the elapsed seconds on every tick of the timer.
    class Contador extends TimerTask {

        @Override
        public void run() {
            segundos++;

        }


    }
}
