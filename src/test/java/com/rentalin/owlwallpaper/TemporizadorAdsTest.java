/*
 * Checks with real sleeps that the ad timer counts seconds after Contar, stops changing after
 * Detener, and counts afresh when Contar is called again.
 */
package com.rentalin.owlwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TemporizadorAdsTest {

    @Test
    public void countsSecondsFromZeroUntilStopped() throws Exception {
        TemporizadorAds temporizador = new TemporizadorAds();
        temporizador.Contar();
        Thread.sleep(2500);
        temporizador.Detener();
        int segundos = temporizador.getSegundos();
        // The 2 to 4 window around a 2.5 s sleep leaves room for thread timing; the message shows
        // the actual count.
        assertTrue(String.valueOf(segundos), segundos >= 2 && segundos <= 4);
        Thread.sleep(1500);
        assertEquals(segundos, temporizador.getSegundos());

        temporizador.Contar();
        Thread.sleep(300);
        temporizador.Detener();
        // After a 300 ms run the test expects 1, not 0.
        assertEquals(1, temporizador.getSegundos());
    }
}
