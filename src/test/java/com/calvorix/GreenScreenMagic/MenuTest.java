/*
 * Checks the main menu, its launch-time dialogs, the Learning Center list and the help-page
 * activity, without native graphics. Launch counters live in the private "myapp" preferences and
 * the greeting name and colours live in the default preferences; setUp writes both before any
 * activity is built. launch() builds MenuStarting and runs the main looper so posted work, such as
 * dialogs, happens before the assertions. tap() clicks a list row and returns the intent that the
 * click started.
 */
package com.calvorix.GreenScreenMagic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main menu, its dialogs, the Learning Center, the help pages and the ad banners. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private Context context;
	/**
	 * Holds firstTimeUser, version_number and usageCounter, which the tests set to pick the
	 * launch-time behaviour.
	 */
	private SharedPreferences counters;

	@Before
	public void setUp() throws Exception {
		Device.mount();
		context = RuntimeEnvironment.getApplication();
		counters = context.getSharedPreferences("myapp", Context.MODE_PRIVATE);
		// The greeting and list text must come out red on a blue background with this name.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("spUserName", "Ana").putInt("txtColor", Color.RED)
				.putInt("backgroundColor", Color.BLUE).commit();
	}

	private MenuStarting launch() {
		MenuStarting menu = Robolectric.buildActivity(MenuStarting.class).setup().get();
		Device.idle();
		return menu;
	}

	private static Intent tap(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Position and id are both passed as the row index.
		list.performItemClick(list.getChildAt(position), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void mainMenuGreetsInThePreferenceColoursAndOpensEachScreen() {
		// Marks a returning user already on version 2, so neither the first-launch page nor the
		// What's new dialog gets in the way.
		counters.edit().putBoolean("firstTimeUser", false).putInt("version_number", 2).commit();
		MenuStarting menu = launch();
		TextView hello = (TextView) menu.findViewById(R.id.splashHello);
		assertEquals("Hello Ana", hello.getText().toString());
		assertEquals(Color.RED, hello.getCurrentTextColor());
		assertEquals(Color.BLUE, ((ColorDrawable) menu.findViewById(R.id.vStartingMenu).getBackground()).getColor());
		ListView list = (ListView) menu.findViewById(R.id.list);
		assertEquals(Color.RED, ((TextView) list.getChildAt(0)).getCurrentTextColor());

		// Rows in order: Chroma Editor, Main Editor, basic instructions page, Learning Center.
		assertEquals(ChromaEditor.class.getName(), tap(menu, 0).getComponent().getClassName());
		assertEquals(MainEditor.class.getName(), tap(menu, 1).getComponent().getClassName());
		assertEquals(LoadAssetHTML.class.getName(), tap(menu, 2).getComponent().getClassName());
		assertEquals("help/BasicInstructions.html", GV.getHelpPage());
		assertEquals(MenuHelp.class.getName(), tap(menu, 3).getComponent().getClassName());
	}

	@Test
	public void firstLaunchOpensTheBasicInstructionsOnce() {
		// Clearing the page first proves that the first launch itself sets it.
		GV.setHelpPage(null);
		Intent first = shadowOf(launch()).getNextStartedActivity();
		assertEquals(LoadAssetHTML.class.getName(), first.getComponent().getClassName());
		assertEquals("help/BasicInstructions.html", GV.getHelpPage());
		// The second launch starts nothing, so the first launch is recorded.
		assertNull(shadowOf(launch()).getNextStartedActivity());
	}

	@Test
	public void whatsNewShowsOnceAfterAnUpgrade() {
		// Version 1 stored means an upgrade: the dialog shows on this launch, and the second
		// launch shows no new dialog.
		counters.edit().putBoolean("firstTimeUser", false).putInt("version_number", 1).commit();
		launch();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("What's new!", shadowOf(dialog).getTitle().toString());
		assertEquals(context.getString(R.string.whatsNew), shadowOf(dialog).getMessage().toString());
		launch();
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void rateUsShowsOnTheTenthLaunch() {
		// Each launch adds one: 9 becomes 10 here and the rating dialog shows; its positive button
		// opens the store page for this package.
		counters.edit().putBoolean("firstTimeUser", false).putInt("version_number", 2)
				.putInt("usageCounter", 9).commit();
		MenuStarting menu = launch();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.rateUsTitle), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		Intent market = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + context.getPackageName(), market.getDataString());

		launch();
		assertSame(dialog, ShadowDialog.getLatestDialog());
		// The 11th launch shows no dialog.
		assertEquals(11, counters.getInt("usageCounter", 0));

		counters.edit().putInt("usageCounter", 9).commit();
		launch();
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotSame(dialog, again);
		// The neutral button resets the counter to 0, so the count starts over.
		again.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Device.idle();
		assertEquals(0, counters.getInt("usageCounter", -1));
	}

	@Test
	public void learningCenterOpensAnExistingPageForEachItem() throws Exception {
		MenuHelp help = Robolectric.buildActivity(MenuHelp.class).setup().get();
		Device.idle();
		assertEquals(Color.BLUE, ((ColorDrawable) help.findViewById(R.id.helpLayout).getBackground()).getColor());
		String[] items = context.getResources().getStringArray(R.array.help_menu);
		assertTrue(java.util.Arrays.asList(items).contains("Getting Started"));
		ListView list = (ListView) help.findViewById(R.id.list);
		for (int i = 0; i < items.length; i++) {
			assertEquals(Color.RED, ((TextView) list.getChildAt(i)).getCurrentTextColor());
			assertEquals(LoadAssetHTML.class.getName(), tap(help, i).getComponent().getClassName());
			// Each item maps to help/ plus its text without spaces plus .html, e.g. "Getting
			// Started" to help/GettingStarted.html; opening the asset fails the test when the page
			// is not bundled.
			assertEquals("help/" + items[i].replaceAll(" ", "") + ".html", GV.getHelpPage());
			context.getAssets().open(GV.getHelpPage()).close();
		}
	}

	@Test
	public void helpPageLoadsTheGivenAsset() {
		GV.setHelpPage("help/GettingStarted.html");
		LoadAssetHTML page = Robolectric.buildActivity(LoadAssetHTML.class).setup().get();
		// The WebView is the only child of the content view.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///android_asset/help/GettingStarted.html", shadowOf(web).getLastLoadedUrl());
	}
}
