/*
 * Tests the UiComfrimDialog wrapper on a plain Activity. Its constructor builds a Dialog, which
 * the tests take as the latest dialog and read views from directly. The checks cover title hiding,
 * hiding of buttons and the divider by label, the click callback with its tag, and automatic
 * closing after a timed show.
 */
package com.renlalix.qiannianguo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UiComfrimDialogTest {
    private UiComfrimDialog dialog;
    private Dialog window;

    @Before
    public void create() {
        dialog = new UiComfrimDialog(Robolectric.buildActivity(Activity.class).setup().get());
        // Creating the wrapper creates its Dialog, so the latest dialog is this one even before
        // show() is called.
        window = ShadowDialog.getLatestDialog();
    }

    private TextView text(int id) {
        return window.findViewById(id);
    }

    @Test
    public void titleHiddenWhenEmptyOrNegativeId() {
        // The literal string "null" is treated as empty and hides the title.
        dialog.setTitle("null");
        assertEquals(View.GONE, text(R.id.txtTitle).getVisibility());
        dialog.setTitle(R.string.app_name);
        assertEquals(View.VISIBLE, text(R.id.txtTitle).getVisibility());
        assertEquals("Qiannianguo", text(R.id.txtTitle).getText().toString());
        // A negative resource id hides the title instead of being looked up.
        dialog.setTitle(-1);
        assertEquals(View.GONE, text(R.id.txtTitle).getVisibility());
        dialog.setTitle("Title");
        assertEquals(View.VISIBLE, text(R.id.txtTitle).getVisibility());
    }

    @Test
    public void emptyLabelHidesButtonAndDivider() {
        dialog.setControl("no", "yes");
        assertEquals(View.VISIBLE, window.findViewById(R.id.viewDivied).getVisibility());
        // An empty right label hides the right button and the divider, but the left button stays.
        dialog.setControl("no", "");
        assertEquals(View.VISIBLE, text(R.id.txtLeft).getVisibility());
        assertEquals(View.GONE, text(R.id.txtRight).getVisibility());
        assertEquals(View.GONE, window.findViewById(R.id.viewDivied).getVisibility());
    }

    @Test
    public void clickReportsButtonAndTagThenCloses() {
        int[] got = new int[2];
        dialog.setOnAlertClick((position, tag) -> { got[0] = position; got[1] = tag; });
        dialog.setControl("no", "yes");
        dialog.show();
        text(R.id.txtLeft).performClick();
        // Without setTag, the callback receives -1 as the tag, and any click closes the dialog.
        assertArrayEquals(new int[] {UiComfrimDialog.LEFT_CLICK, -1}, got);
        assertFalse(window.isShowing());

        // The tag set here is passed to the callback together with which button was clicked.
        dialog.setTag(7);
        dialog.show();
        text(R.id.txtRight).performClick();
        assertArrayEquals(new int[] {UiComfrimDialog.RIGHT_CLICK, 7}, got);
        assertFalse(window.isShowing());
    }

    @Test
    public void timedShowClosesByItselfUnlessDismissedFirst() {
        // A duration of 0 schedules no close, so the dialog is still up after ten seconds.
        dialog.show(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(window.isShowing());

        dialog.show(500);
        // With 500 ms the dialog is still showing at 499 ms and closes on the final millisecond.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertTrue(window.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(window.isShowing());

        dialog.show(500);
        // Dismissing first cancels the pending close, so a later plain show stays up past the old
        // 500 ms deadline.
        dialog.dismiss();
        dialog.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(window.isShowing());
    }
}
