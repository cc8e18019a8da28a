/*
 * Drives MainActivity's options menu and the dialogs it opens, and checks the activity or e-mail
 * intent that each button starts. The Rate dialog's picture follows the language set before start,
 * and its two buttons lead either to the store page or to a suggestion e-mail. Each Contact button
 * sends an e-mail with its own subject. Choosing a language stores it, zeroes the loaded-data
 * flags in Globalsvariables and restarts MainActivity, whose pages then load in that language. The
 * mail helper clicks a button of the latest dialog and asserts that the started intent is a send
 * action.
 */
package com.rentalin.owlwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rentalin.owlwallpaper.activities.ActivityAbout;
import com.rentalin.owlwallpaper.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class MenusTest extends AppTest {

    /** Clicks a button of the latest dialog and returns the e-mail it asks for. */
    private static Intent mail(MainActivity main, int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Robolectric hands out and removes the oldest started intent, so each call gets the one
        // that this click started.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        return intent;
    }

    @Test
    public void aboutOpensTheAboutScreen() throws Exception {
        MainActivity main = startApp();
        shadowOf(main).clickMenuItem(R.id.action_about);
        Activity about = next(main);
        assertSame(ActivityAbout.class, about.getClass());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.txtversion)).getText().toString());
    }

    @Test
    public void rateShowsTheLanguagesPictureThenTheStorePageOrAnEmail() throws Exception {
        // Set before start, so the Rate dialog reads the Portuguese setting when it is built.
        Globalsvariables.getInstance().setLanguage("pt");
        MainActivity main = startApp();
        shadowOf(main).clickMenuItem(R.id.action_rate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView top = (ImageView) dialog.findViewById(R.id.image_top);
        // Compared by constant state, because two loads of one drawable are separate objects with
        // the same state.
        assertEquals(main.getDrawable(R.drawable.background_rate_pt).getConstantState(), top.getDrawable().getConstantState());
        dialog.findViewById(R.id.bt_rate_si).performClick();
        assertEquals("market://details?id=com.rentalin.owlwallpaper", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());

        // The first dialog closed after its button, so the menu is opened again for the second
        // button.
        shadowOf(main).clickMenuItem(R.id.action_rate);
        assertEquals("Suggestions (Owl Wallpaper)", mail(main, R.id.bt_rate_no).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void contactAsksForAnEmailWithEachButtonsSubject() throws Exception {
        MainActivity main = startApp();
        int[] buttons = {R.id.bt_send_mail_des_app, R.id.bt_send_mail_con_pub, R.id.bt_send_mail_gen};
        String[] subjects = {"App development (Owl Wallpaper)", "Advertising (Owl Wallpaper)", "Inquiry (Owl Wallpaper)"};
        for (int i = 0; i < buttons.length; i++) {
            // The dialog is opened anew for each button, so the latest dialog always holds the
            // button being clicked.
            shadowOf(main).clickMenuItem(R.id.action_contact);
            Intent intent = mail(main, buttons[i]);
            assertEquals(subjects[i], intent.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals("info@contact.example", intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        }
    }

    @Test
    public void choosingAnotherLanguageRestartsMainWithThatLanguagesRows() throws Exception {
        MainActivity main = startApp();
        // A page has loaded before the switch, so the zero sum below is checked after data was
        // loaded, not on a fresh start.
        showPage(main, 4);
        shadowOf(main).clickMenuItem(R.id.action_language);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // English is checked because resetApp sets the language to "en" before each test.
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio_en)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.radio_es)).setChecked(true);
        dialog.findViewById(R.id.bt_ok).performClick();

        Globalsvariables g = Globalsvariables.getInstance();
        assertEquals("es", g.getLanguage());
        assertEquals(0, g.getData_categories() + g.getData_ads() + g.getData_recent() + g.getData_favorites());
        assertTrue(main.isFinishing());
        // next builds the MainActivity that the restart asked for, from its intent.
        MainActivity restarted = (MainActivity) next(main);
        assertEquals("Búhos", rows(showPage(restarted, 1)).get(0));
        // The Spanish Apps page has only two rows, fewer than ten, so it has no ad slot.
        assertEquals(Arrays.asList("07 https://play.google.com/store/apps/details?id=com.rentalin.frasesdeamistad",
                "16 https://play.google.com/store/apps/details?id=com.rentalin.frasesdebuenosdias"), rows(showPage(restarted, 4)));
    }
}
