/*
 * Robolectric tests of the main screen: its starting state, the calculate button's dependence on
 * both names, and the hand-off to the finger test. They also cover restart, the app list dialog,
 * the exit overlay with its reminder alarm, the About menu and the EU consent dialog. Activities
 * are started through the app's launch intent, and state is seeded or checked through default
 * SharedPreferences. The consent tests set the shadowed TelephonyManager's country and phone type
 * before each launch, because the dialog depends on them. start and launch are also used by the
 * finger and prank tests.
 */
package com.syveno.v2.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Starts the launcher activity as a tap on the app's icon does. */
    static ActivityController<MainActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager's launch intent for this app, so the manifest's launcher entry is
        // what starts.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static MainActivity launch() {
        return start().get();
    }

    static void click(View view) {
        view.performClick();
        // Idles the main looper after the click so posted work, such as a dialog dismissing, has
        // run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText name(MainActivity a, int id) {
        return (EditText) a.findViewById(id);
    }

    @Test
    public void mainScreenOpensWithTitleEmptyNamesAndCalculateOff() {
        MainActivity a = launch();

        assertEquals(app.getString(R.string.love_test), ((TextView) a.findViewById(R.id.titleText)).getText().toString());
        assertEquals("", name(a, R.id.name1).getText().toString());
        assertTrue(name(a, R.id.name2).isEnabled());
        assertFalse(a.findViewById(R.id.resultCalcResultButton).isEnabled());
        for (int id : new int[]{R.id.resultFaceBookShare, R.id.resultRestart, R.id.button_prank_settings})
            assertTrue(a.findViewById(id).isShown());
        assertTrue(a.findViewById(R.id.ad_main_view) instanceof AdView);
        assertEquals(View.GONE, a.findViewById(R.id.exit_dialog).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.facebook_share_dialog).getVisibility());
    }

    @Test
    public void calculateIsOnOnlyWhileBothNamesHaveText() {
        MainActivity a = launch();
        View calc = a.findViewById(R.id.resultCalcResultButton);

        name(a, R.id.name1).setText("Anna");
        assertFalse(calc.isEnabled());
        name(a, R.id.name2).setText("Ben");
        assertTrue(calc.isEnabled());
        name(a, R.id.name1).setText("");
        assertFalse(calc.isEnabled());
    }

    @Test
    public void calculateSavesNamesAndStartsFingerTestDespiteAds() {
        MainActivity a = launch();
        name(a, R.id.name1).setText("Anna");
        name(a, R.id.name2).setText("Ben");

        a.findViewById(R.id.resultCalcResultButton).performClick();

        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The finger test is started for a result with FINGER_TEST_REQUEST, which is how
        // MainActivity later receives the score.
        assertEquals(MainActivity.FINGER_TEST_REQUEST, started.requestCode);
        assertEquals(FingerTestActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("Anna", started.intent.getStringExtra("fingerName1"));
        assertEquals("Ben", started.intent.getStringExtra("fingerName2"));
        // The fromReminder extra is set even when the app was not opened from a reminder.
        assertTrue(started.intent.hasExtra("fromReminder"));
        // Pressing calculate also saves the names to preferences.
        assertEquals("Anna", prefs.getString("fingerName1", null));
        assertEquals("Ben", prefs.getString("fingerName2", null));
    }

    @Test
    public void restartClearsStoredResultsAndNames() {
        // Seeded as after a finished test; at launch, main shows the stored names and locks the
        // first field.
        prefs.edit().putInt("finger", 80).putInt("image", 5).putString("fingerName1", "Anna").putString("fingerName2", "Ben")
                .putInt("lastFingerTest_left", 1).putInt("lastFingerTest_right", 2).putInt("lastFingerTest_result", 80).commit();
        MainActivity a = launch();
        assertEquals("Anna", name(a, R.id.name1).getText().toString());
        assertFalse(name(a, R.id.name1).isFocusable());

        a.findViewById(R.id.resultRestart).performClick();

        for (String key : new String[]{"finger", "image", "fingerName1", "fingerName2", "lastFingerTest_left", "lastFingerTest_result"})
            assertFalse(key, prefs.contains(key));
        assertEquals("", name(a, R.id.name1).getText().toString());
        assertEquals("", name(a, R.id.name2).getText().toString());
        assertTrue(name(a, R.id.name1).isFocusable());
        assertTrue(name(a, R.id.name2).isEnabled());
        // The status returns to its opening text.
        assertEquals(app.getString(R.string.how_do_you_fit), ((TextView) a.findViewById(R.id.resultStatus)).getText().toString());
    }

    @Test
    public void shareButtonListsOurAppsAndARowOpensItsMarketPage() {
        MainActivity a = launch();

        a.findViewById(R.id.resultFaceBookShare).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.our_apps), shadowOf(dialog).getTitle().toString());
        ListView list = (ListView) dialog.findViewById(R.id.appWall);
        String[] names = app.getResources().getStringArray(R.array.app_names);
        // One list row per entry in app_names.
        assertEquals(names.length, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(names[0], ((TextView) row.findViewById(R.id.app_wall_item_name)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.app_wall_item_icon)).getDrawable());

        list.performItemClick(row, 0, 0);
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // A row opens the market page for the matching entry of app_packages.
        assertEquals(Uri.parse("market://details?id=" + app.getResources().getStringArray(R.array.app_packages)[0]), market.getData());

        // no app for market links: the row does nothing, and the app stays up
        shadowOf(app).checkActivities(true);
        list.performItemClick(row, 0, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(dialog.isShowing());

        // The positive button closes the dialog.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backShowsExitOverlayWhoseButtonsSetTheReminderAndLeave() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Each pair is a button and the days until the reminder; 0 means a second back press
        // instead of a button, which also sets 30 days.
        int[][] buttonDays = {{R.id.reminderThreeDaysButton, 3}, {R.id.reminderWeekButton, 7}, {R.id.exitButton, 30}, {0, 30}};
        for (int[] bd : buttonDays) {
            MainActivity a = launch();
            // The first back only shows the exit overlay.
            a.onBackPressed();
            assertEquals(View.VISIBLE, a.findViewById(R.id.exit_dialog).getVisibility());
            assertFalse(a.isFinishing());

            long before = System.currentTimeMillis();
            if (bd[0] != 0)
                a.findViewById(bd[0]).performClick();
            else
                a.onBackPressed();

            assertTrue(a.isFinishing());
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            assertEquals(AlarmManager.RTC, alarm.type);
            // For 3 days the alarm is expected 259,200,000 ms after before, and it must fall
            // within two hours of that.
            long expected = before + bd[1] * DAY;
            assertTrue("days " + bd[1], Math.abs(alarm.triggerAtTime - expected) < 2 * 60 * 60 * 1000);
            // The alarm's pending intent targets ReminderAlarmReceiver, which posts the reminder.
            assertEquals(ReminderAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void aboutMenuItemShowsTheAboutText() throws Exception {
        MainActivity a = launch();
        Menu menu = new RoboMenu(a);
        // Preparing the menu twice still leaves one item, so a repeated prepare adds no duplicate.
        a.onPrepareOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        assertEquals(1, menu.size());
        assertEquals("About", menu.getItem(0).getTitle().toString());
        a.onOptionsItemSelected(menu.getItem(0));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("About", shadowOf(dialog).getTitle().toString());
        try (InputStream about = app.getResources().openRawResource(R.raw.about)) {
            // The whole raw about resource, decoded as UTF-8, must equal the dialog's message.
            assertEquals(new String(about.readAllBytes(), StandardCharsets.UTF_8), shadowOf(dialog).getMessage().toString());
        }

        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
    }

    private static ShadowTelephonyManager phone() {
        return shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
    }

    /**
     * The activity from the last launchAndFindConsent, kept so tests can check whether it is
     * finishing.
     */
    private MainActivity current;

    /** Launches the app; returns the consent dialog it shows, or null. */
    private AlertDialog launchAndFindConsent() {
        // Forgets earlier dialogs so one left over from a previous launch is not taken for this
        // one.
        ShadowDialog.reset();
        current = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only a dialog titled EU Consent counts.
        return dialog != null && "EU Consent".contentEquals(shadowOf(dialog).getTitle()) ? dialog : null;
    }

    @Test
    public void euConsentShowsUntilOkIsPressedAndCancelLeaves() {
        // A German SIM puts the device in the consent region.
        phone().setSimCountryIso("de");

        AlertDialog consent = launchAndFindConsent();
        assertEquals(app.getString(R.string.cookies_default_message), shadowOf(consent).getMessage().toString());
        // Cancel closes the app.
        click(consent.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(current.isFinishing());

        // Accepting with the neutral button keeps the app open and records isFirstRun as false in
        // localPreferences.
        click(launchAndFindConsent().getButton(DialogInterface.BUTTON_NEUTRAL));
        assertFalse(current.isFinishing());
        assertFalse(app.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).getBoolean("isFirstRun", true));

        // With isFirstRun false, the dialog no longer appears.
        assertNull(launchAndFindConsent());
    }

    @Test
    public void consentFollowsTheRegionOfSimOrNetwork() {
        phone().setSimCountryIso("us");
        // A US SIM is outside the consent region.
        assertNull(launchAndFindConsent());

        // no SIM code: the network's country counts, except on CDMA
        phone().setSimCountryIso("");
        phone().setNetworkCountryIso("fr");
        assertNotNull(launchAndFindConsent());
        phone().setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        assertNull(launchAndFindConsent());

        // no radio: the region is unknown, which asks for consent
        phone().setNetworkCountryIso("");
        phone().setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertNotNull(launchAndFindConsent());
    }
}
