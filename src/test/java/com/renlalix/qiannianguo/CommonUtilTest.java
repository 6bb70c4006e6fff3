/*
 * Checks CommonUtil's emptiness rules: which strings count as empty, and how the type-aware check
 * treats strings, lists, maps and other objects.
 */
package com.renlalix.qiannianguo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    @Test
    public void stringsEmptyWhenNullBlankOrLiteralNull() {
        assertTrue(CommonUtil.isEmpty(null));
        assertTrue(CommonUtil.isEmpty("  "));
        // Surrounding spaces are trimmed before the literal null check, so " null " counts as
        // empty.
        assertTrue(CommonUtil.isEmpty(" null "));
        assertTrue(CommonUtil.isEmpty("NULL"));
        assertFalse(CommonUtil.isEmpty(" a "));
        // The literal check matches only the all-lowercase and all-uppercase spellings, so mixed
        // case "Null" counts as text.
        assertFalse(CommonUtil.isEmpty("Null"));
    }

    @Test
    public void typesEmptyByTheirEntriesAndUnsupportedAsEmpty() {
        assertTrue(CommonUtil.isTypeEmpty(null));
        assertTrue(CommonUtil.isTypeEmpty(" null "));
        assertFalse(CommonUtil.isTypeEmpty("a"));
        assertTrue(CommonUtil.isTypeEmpty(new ArrayList<String>()));
        assertFalse(CommonUtil.isTypeEmpty(Collections.singletonList("a")));
        assertTrue(CommonUtil.isTypeEmpty(new HashMap<String, String>()));
        assertFalse(CommonUtil.isTypeEmpty(Collections.singletonMap("k", "v")));
        assertTrue(CommonUtil.isTypeEmpty(new TreeMap<String, String>()));
        // A type the check does not handle, here an Integer, is reported as empty rather than
        // non-empty.
        assertTrue(CommonUtil.isTypeEmpty(42));
    }
}
