/*
 * Checks the app's plain rules under Robolectric: version comparison at three levels and the
 * forced-update check, mobile and e-mail patterns, the one-second double-tap guard, and folder
 * size, size text and recursive delete on a temporary folder.
 */
package com.valbevan.rebate;

import static com.valbevan.rebate.utils.AppUtils.Level.level1;
import static com.valbevan.rebate.utils.AppUtils.Level.level2;
import static com.valbevan.rebate.utils.AppUtils.Level.level3;
import static com.valbevan.rebate.utils.AppUtils.isMustUpdate;
import static com.valbevan.rebate.utils.AppUtils.isUpdate;
import static com.valbevan.rebate.utils.GetFileSizeUtil.formatFileSize;
import static com.valbevan.rebate.utils.GetFileSizeUtil.deleteDirectory;
import static com.valbevan.rebate.utils.GetFileSizeUtil.getFileSize;
import static com.valbevan.rebate.utils.HttpUtil.isMobileNUM;
import static com.valbevan.rebate.utils.Util.isEmail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.valbevan.rebate.custom.listener.NoDoubleClickListener;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * A fresh temporary folder is made for each test and removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void versionComparisonByLevel() {
        // Level 1 looks only at the first number, so moving from 1.0 to 1.5 is not an update while
        // moving to 2.0 is.
        assertTrue(isUpdate("1.0", "2.0", level1));
        assertFalse(isUpdate("1.0", "1.5", level1));
        assertTrue(isUpdate("1.0", "1.5", level2));
        // Level 2 compares two numbers and level 3 three, so 1.0.1 counts only at level 3.
        assertFalse(isUpdate("1.0", "1.0.1", level2));
        assertTrue(isUpdate("1.0", "1.0.1", level3));
        // Parts compare as numbers, not as text: 10 is newer than 9.
        assertTrue(isUpdate("1.9", "1.10", level2));
        assertFalse(isUpdate("2.0", "1.9", level2));
        // An empty side or a non-numeric part gives false.
        assertFalse(isUpdate("1.0", "", level2));
        assertFalse(isUpdate("", "2.0", level2));
        assertFalse(isUpdate("1.0", "2.x", level2));
        // A forced update is required for newer versions down to the third part; equal, older or
        // null versions give false.
        assertTrue(isMustUpdate("1.0", "1.5"));
        assertTrue(isMustUpdate("1.0", "1.0.1"));
        assertFalse(isMustUpdate("1.0", "1.0"));
        assertFalse(isMustUpdate("2.0", "1.5"));
        assertFalse(isMustUpdate("1.0", null));
    }

    @Test
    public void mobileAndEmailChecks() {
        assertTrue(isMobileNUM("13800138000"));
        assertTrue(isMobileNUM("19912345678"));
        // Each rejected value fails for one reason: null, empty, a second digit of 2, ten or
        // twelve digits, a letter, or a leading space.
        for (String s : new String[]{null, "", "12800138000", "1380013800", "138001380001", "1380013800a", " 13800138000"}) {
            assertFalse(s, isMobileNUM(s));
        }
        assertTrue(isEmail("user@rebate.example"));
        assertTrue(isEmail("a.b+c@mail.rebate.example"));
        // Rejects a missing local part, a missing domain, a domain with no dot, a space, and a
        // second @.
        for (String s : new String[]{null, "", "user", "user@", "@rebate.example", "user@rebate", "a b@rebate.example", "a@b@rebate.example"}) {
            assertFalse(s, isEmail(s));
        }
    }

    @Test
    public void secondTapWithinASecondIsIgnored() throws Exception {
        // A one-element array lets the anonymous class increment a captured counter.
        int[] taps = {0};
        NoDoubleClickListener l = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                taps[0]++;
            }
        };
        View v = new View(RuntimeEnvironment.getApplication());
        l.onClick(v);
        // The second immediate tap is ignored; after sleeping just over one second, a tap goes
        // through again.
        l.onClick(v);
        assertEquals(1, taps[0]);
        Thread.sleep(1001);
        l.onClick(v);
        assertEquals(2, taps[0]);
    }

    @Test
    public void folderSizeTextAndDelete() throws Exception {
        File root = tmp.newFolder("cache");
        File sub = new File(root, "a/b");
        assertTrue(sub.mkdirs());
        // 100 bytes at the top plus 2000 bytes two levels down give the 2100 total.
        Files.write(new File(root, "x").toPath(), new byte[100]);
        Files.write(new File(sub, "y").toPath(), new byte[2000]);
        assertEquals(2100, getFileSize(root));
        assertEquals(100, getFileSize(new File(root, "x")));
        assertEquals(0, getFileSize(new File(root, "none")));
        assertEquals("0K", formatFileSize(0));
        assertEquals("512.00B", formatFileSize(512));
        // 2100 / 1024 = 2.0508, shown as 2.05K; 3<<19 is 1572864 bytes, exactly 1.5 × 1048576;
        // 2L<<30 is two 1073741824-byte units.
        assertEquals("2.05K", formatFileSize(2100));
        assertEquals("1.50M", formatFileSize(3 << 19));
        assertEquals("2.00G", formatFileSize(2L << 30));
        // The first delete removes the whole tree; a second call on the now missing path returns
        // false.
        assertTrue(deleteDirectory(root.getPath()));
        assertFalse(root.exists());
        assertFalse(deleteDirectory(root.getPath()));
    }
}
