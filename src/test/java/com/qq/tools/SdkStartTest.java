/*
 * Checks the start-up wiring: ToolsUtil.init keeps the Application and, with DEBUG_MODEL true in
 * the manifest meta-data, turns Loggers on; the manifest readers give false or "" for an absent
 * key.
 */
package com.qq.tools;

import static org.junit.Assert.*;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @Test
    public void initReadsDebugModelAndKeepsTheApplication() {
        ToolsUtil.init(RuntimeEnvironment.getApplication());
        assertSame(RuntimeEnvironment.getApplication(), ToolsUtil.getApplication());
        Loggers.LogE("tag", "debug on");
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("tag").get(0).type);
        // debug is a static flag, so switching it off here also holds for tests that run later.
        Loggers.enableDebug(false);
        Loggers.LogE("tag2", "debug off");
        assertTrue(ShadowLog.getLogsForTag("tag2").isEmpty());
    }

    @Test
    public void manifestMetaData() {
        ToolsUtil.setApplication(RuntimeEnvironment.getApplication());
        assertTrue(ToolsUtil.readValueFromManifestForDebugModel("DEBUG_MODEL"));
        assertEquals("true", ToolsUtil.readValueFromManifestToString("DEBUG_MODEL"));
        assertFalse(ToolsUtil.readValueFromManifestForDebugModel("ABSENT"));
        assertEquals("", ToolsUtil.readValueFromManifestToString("ABSENT"));
        // A null context gives false instead of throwing.
        assertFalse(FileUtils.readValueFromManifestForBool(null, "DEBUG_MODEL"));
    }
}
