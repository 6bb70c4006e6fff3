/*
 * Drives MainActivity under Robolectric through the same entry point the launcher uses, then calls
 * the WebView's installed WebViewClient and WebChromeClient callbacks directly, as WebView itself
 * would. The tests cover page loading, the progress bar and refresh views, orientation chosen by
 * URL, Back handling, JavaScript dialogs and restoring state on recreation. Every test starts from
 * launch(), and the helpers below reach the WebView and its client. Toasts, dialogs and WebView
 * calls are read back through Robolectric shadows.
 */
package com.renlalix.qiannianguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * START is the page loaded on launch; GAME lies under START and is the URL that switches the
     * screen to landscape.
     */
    private static final String START = "http://game.example/index.php/mo/";
    private static final String GAME = START + "Index/youxijiemian.html";

    /** Launches the manifest's launcher activity, as Android does. */
    private static ActivityController<MainActivity> launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // This fails fast if the manifest's launcher entry stops pointing at MainActivity, before
        // any behaviour is checked.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the WebView is built and
        // the start page is requested.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static WebView webView(MainActivity activity) {
        // Every test depends on the WebView being the first child of the linWeb layout; changing
        // that layout breaks them all.
        return (WebView) ((LinearLayout) activity.findViewById(R.id.linWeb)).getChildAt(0);
    }

    private static WebViewClient client(MainActivity activity) {
        // The shadow returns the client the activity installed, so the tests exercise its real
        // callbacks.
        return shadowOf(webView(activity)).getWebViewClient();
    }

    @Test
    public void launchLoadsStartPageInWebView() {
        MainActivity activity = launch().get();
        WebView web = webView(activity);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(START, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.pb).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txtRefreach).getVisibility());
    }

    @Test
    public void followedLinkLoadsInSameWebView() {
        MainActivity activity = launch().get();
        // Returning true means the activity handles the link itself by loading it into this
        // WebView, not by passing it to another app.
        assertTrue(client(activity).shouldOverrideUrlLoading(webView(activity), START + "a.html"));
        assertEquals(START + "a.html", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void progressShownWhilePageLoads() {
        MainActivity activity = launch().get();
        // The refresh view is made visible first, so the next assertion proves that onPageStarted
        // hides it.
        activity.findViewById(R.id.txtRefreach).setVisibility(View.VISIBLE);
        client(activity).onPageStarted(webView(activity), START, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txtRefreach).getVisibility());
        client(activity).onPageFinished(webView(activity), START);
        assertEquals(View.GONE, activity.findViewById(R.id.pb).getVisibility());
    }

    @Test
    public void gamePageTurnsLandscapeOthersPortrait() {
        MainActivity activity = launch().get();
        client(activity).onPageStarted(webView(activity), START, null);
        // Only "not portrait" is checked, because non-game pages are expected to request portrait
        // only when leaving landscape.
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        client(activity).onPageStarted(webView(activity), GAME, null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // The configuration is faked as already landscape and the request reset, so the next step
        // shows that no new request is made when the screen is already landscape.
        activity.getResources().getConfiguration().orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        client(activity).onPageStarted(webView(activity), GAME, null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        // Leaving the game page while in landscape requests portrait again.
        client(activity).onPageStarted(webView(activity), START, null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void loadErrorShowsRefreshThatReloadsOnlyWithNetwork() {
        MainActivity activity = launch().get();
        WebView web = webView(activity);
        TextView refresh = activity.findViewById(R.id.txtRefreach);
        // A host-lookup failure stands in for a page that could not be reached.
        client(activity).onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "down", START);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, refresh.getVisibility());

        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // The connected info is kept so the network can be restored after it is simulated as
        // missing.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network info, NetStateUtil reports no connection, so the refresh click
        // must not reload.
        shadowOf(cm).setActiveNetworkInfo(null);
        refresh.performClick();
        // The no-network toast is shown and reload is never called.
        assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(web).getReloadInvocations());

        shadowOf(cm).setActiveNetworkInfo(connected);
        refresh.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // After an error the WebView stays hidden while the next page loads, until it finishes.
        client(activity).onPageStarted(web, START, null);
        assertEquals(View.GONE, web.getVisibility());
        client(activity).onPageFinished(web, START);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The hidden state lasts only until the first page finishes after the error; later loads
        // keep the WebView visible.
        client(activity).onPageStarted(web, START, null);
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    private static void pressBack(MainActivity activity) {
        // Both the down and the up event are sent, as in a real key press, so the test holds
        // whichever of the two the activity acts on.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity activity = launch().get();
        pressBack(activity);
        assertEquals("再按一次，退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Waiting 2001 ms passes the two-second window, so the next press counts as a first press
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        // The latest toast is cleared so the next assertion proves a new toast was shown.
        ShadowToast.reset();
        pressBack(activity);
        assertEquals("再按一次，退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // This second press falls inside the window and finishes the activity.
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backStepsThroughHistoryFirst() {
        MainActivity activity = launch().get();
        WebView web = webView(activity);
        // Two history entries make the WebView able to go back, so Back navigates once instead of
        // showing the exit toast.
        shadowOf(web).pushEntryToHistory(START);
        shadowOf(web).pushEntryToHistory(START + "a.html");
        pressBack(activity);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    private static AlertDialog jsDialog() {
        // The latest dialog is the one the chrome client just opened for the JavaScript call.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static <T extends View> T text(AlertDialog dialog, int id) {
        // The dialog uses its own layout, so its views are looked up in the dialog's window, not
        // the activity.
        return dialog.getWindow().findViewById(id);
    }

    @Test
    public void jsAlertAndConfirmResolveThroughOwnDialog() {
        MainActivity activity = launch().get();
        WebView web = webView(activity);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        boolean[] confirmed = new boolean[1];
        // The receiver records the JsResult's outcome: confirm() sets it to true, so confirmed[0]
        // shows which button resolved the alert.
        JsResult alert = new JsResult(r -> confirmed[0] = r.getResult()) { };
        // Returning true tells the WebView the app shows its own dialog and will resolve the
        // result itself.
        assertTrue(chrome.onJsAlert(web, START, "hello", alert));
        AlertDialog dialog = jsDialog();
        assertEquals("hello", ((TextView) text(dialog, R.id.txtMsg)).getText().toString());
        // No title is passed for JavaScript dialogs, so the title view stays hidden.
        assertEquals(View.GONE, text(dialog, R.id.txtTitle).getVisibility());
        assertEquals("取消", ((TextView) text(dialog, R.id.txtLeft)).getText().toString());
        assertEquals("确定", ((TextView) text(dialog, R.id.txtRight)).getText().toString());
        text(dialog, R.id.txtRight).performClick();
        assertTrue(confirmed[0]);
        assertFalse(dialog.isShowing());

        // The receiver does nothing; the outcome is read through the shadow's wasCancelled
        // instead.
        JsResult confirm = new JsResult(r -> { }) { };
        assertTrue(chrome.onJsConfirm(web, START, "sure?", confirm));
        dialog = jsDialog();
        // Neither Back nor an outside touch closes it.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        // The dialog is not cancelable, so Back leaves it showing and the page's pending result is
        // not resolved by accident.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // The left button cancels the confirm, which the page sees as false.
        text(dialog, R.id.txtLeft).performClick();
        assertTrue(shadowOf(confirm).wasCancelled());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void jsPromptHasOnlyConfirm() {
        MainActivity activity = launch().get();
        WebView web = webView(activity);
        // A prompt reuses the same dialog but offers only a confirm button.
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, START, "name?", "", new JsPromptResult(r -> { })));
        AlertDialog dialog = jsDialog();
        assertEquals(View.GONE, text(dialog, R.id.txtLeft).getVisibility());
        // The divider between the buttons hides together with the left button.
        assertEquals(View.GONE, text(dialog, R.id.viewDivied).getVisibility());
        assertEquals(View.VISIBLE, text(dialog, R.id.txtRight).getVisibility());
    }

    @Test
    public void recreationRestoresHistoryInsteadOfStartPage() {
        ActivityController<MainActivity> controller = launch();
        WebView old = webView(controller.get());
        shadowOf(old).pushEntryToHistory(START);
        shadowOf(old).pushEntryToHistory(START + "a.html");
        // recreate() destroys the activity and builds a new one from its saved state, as on a
        // configuration change.
        controller.recreate();
        WebView web = webView(controller.get());
        assertNotEquals(old, web);
        // The old WebView must be detached from its parent and destroyed, not left attached to the
        // layout of the finished activity.
        assertNull(old.getParent());
        assertTrue(shadowOf(old).wasDestroyCalled());
        // The restored page is current; the start page is not loaded on top of it.
        assertEquals(START + "a.html", shadowOf(web).getLastLoadedUrl());
        // Both history entries survive, so Back still works after recreation.
        assertEquals(2, web.copyBackForwardList().getSize());
    }
}
