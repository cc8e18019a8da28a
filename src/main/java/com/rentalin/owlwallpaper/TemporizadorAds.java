package com.rentalin.owlwallpaper;

import java.util.Timer;
import java.util.TimerTask;

public class TemporizadorAds {

    private Timer timer;
    private volatile int segundos = 0;

    public TemporizadorAds() {

        timer = new Timer();

    }

    /**
     * Stops the earlier timer, resets the count and starts a new Timer whose first tick is
     * immediate. With that zero delay, getSegundos reads 1 almost at once.
     */
    public void Contar() {

        timer.cancel();
        segundos = 0;
        timer = new Timer();
        timer.schedule(new Contador(), 0, 1000);

    }

    /**
     * Cancels the running timer. The count stays readable after stopping.
     */
    public void Detener() {
        timer.cancel();

    }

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
