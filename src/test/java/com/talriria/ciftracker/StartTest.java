/*
 * Covers start-up. The launcher activity sends an unregistered user to Registration and shows a
 * registered user its menu, whose three buttons each open a screen and finish the menu. Both back
 * and btn_back ask before leaving. The balance sheet screen is only checked to build its content.
 */
package com.talriria.ciftracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The start: the launcher screen, first run and later runs, and the menu. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

    /** Also the README's start command: it leaves a picture of the first screen in target/. */
    @Test
    public void firstRunShowsTheRegistrationForm() throws Exception {
        // The launch intent is looked up by package, so the test follows the manifest's launcher
        // entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.talriria.ciftracker");
        Activity menu = Robolectric.buildActivity(MenuActivity.class, launch).setup().get();
        assertEquals(MenuActivity.class.getName(), launch.getComponent().getClassName());
        // Without a registration, the menu forwards to Registration and finishes itself.
        Intent next = nextStarted(menu);
        assertEquals(Registration.class.getName(), next.getComponent().getClassName());
        assertTrue(menu.isFinishing());

        Registration registration = Robolectric.buildActivity(Registration.class, next).setup().get();
        Spinner districts = registration.findViewById(R.id.spn_dist);
        // The picture is taken only once the district list holds its three entries.
        waitFor(() -> districts.getCount() == 3);
        View screen = registration.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // target is created first because FileOutputStream does not create missing directories.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void registeredUserSeesTheMenuWhoseButtonsOpenTheScreens() {
        register();
        int[] buttons = {R.id.btn_cifTracker, R.id.btn_otsDetails, R.id.btn_otsPayment};
        Class<?>[] screens = {CIFTrackerActivity.class, CIFOTSDetailsActivity.class, CIFOTSPaymentActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // Each click finishes the menu, so a new one is built for every button.
            MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
            menu.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(menu).getComponent().getClassName());
            assertTrue(menu.isFinishing());
        }
    }

    @Test
    public void backAsksBeforeLeaving() {
        register();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Back only raises the dialog, and the negative button keeps the menu open.
        menu.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ask);
        assertTrue(!menu.isFinishing());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(!menu.isFinishing());
        // btn_back asks the same way, and the positive button finishes the menu.
        menu.findViewById(R.id.btn_back).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void balanceSheetOpens() {
        CIFBalenceSheetActivity sheet = Robolectric.buildActivity(CIFBalenceSheetActivity.class).setup().get();
        // Only checks that the screen sets a content view.
        assertNotNull(shadowOf(sheet).getContentView());
    }
}
