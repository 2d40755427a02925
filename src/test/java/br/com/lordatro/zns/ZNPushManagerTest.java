package br.com.lordatro.zns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import br.com.lordatro.zns.exception.Errors;
import br.com.lordatro.zns.exception.ZNException;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The jobs of ZNPushManager, run as an app runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class ZNPushManagerTest {

    @Test
    public void getInstanceThrowsUntilConfigured() throws Exception {
        Field instance = ZNPushManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        try {
            ZNPushManager.getInstance();
            fail("getInstance() before configure() must throw");
        } catch (ZNException e) {
            assertEquals(Errors.ZNS_NOT_INITIALIZED, e.getCode());
        }
        ZNPushManager.configure(RuntimeEnvironment.getApplication(), "http://localhost", "/zns", "key", "app", true);
        assertNotNull(ZNPushManager.getInstance());
    }
}
