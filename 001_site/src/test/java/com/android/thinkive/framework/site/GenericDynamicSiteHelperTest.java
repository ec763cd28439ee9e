/*
 * Robolectric tests that run GenericDynamicSiteHelper against a separate process listening on port
 * 18686. fetch triggers one lookup and pumps the main looper, and stored reads back what was saved
 * in shared preferences. Each test fetches twice, checking the saved answer after the first call
 * and the address config after the second.
 */
package com.android.thinkive.framework.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.config.ConfigManager;

import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

@RunWith(RobolectricTestRunner.class)
public class GenericDynamicSiteHelperTest {

    private static Process sServer;

    // the stand-in as the README starts it, on BACKUP_DYNAMIC_SERVER's port
    @BeforeClass
    public static void startServer() throws Exception {
        // Launches a second JVM that runs a single source file directly, passing the port and a
        // properties file; both paths resolve against the working directory.
        sServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/DynamicSiteServer.java",
                "18686", "stubs/sites.properties").inheritIO().start();
        // Tries a TCP connect up to 150 times, 200 ms apart, about 30 seconds in all; if none
        // succeeds, the loop just ends and the tests fail later.
        for (int i = 0; i < 150; i++) {
            try (Socket socket = new Socket("127.0.0.1", 18686)) {
                return;
            } catch (Exception e) {
                Thread.sleep(200);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        sServer.destroy();
    }

    // one call, waiting for its answer on the main thread
    static void fetch() {
        GenericDynamicSiteHelper.getInstance().getDynamicSiteInfo();
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        // poll waits up to 10 seconds for a message to reach the main looper, and idle then runs
        // whatever is queued.
        looper.poll(10_000);
        looper.idle();
    }

    static String stored() {
        // Returns an empty string when nothing has been saved under site_info.
        return RuntimeEnvironment.getApplication().getSharedPreferences("generic_quotation_site", 0).getString("site_info", "");
    }

    @Test
    public void storesTheAnswerThenAppliesItToConfiguredAddresses() {
        GenericDynamicSiteHelper.getInstance().setParam(null);
        fetch();
        assertTrue(stored(), stored().contains("\"address_key\":\"QUOTATION_SERVER\""));
        fetch();
        AddressConfigBean quote = ConfigManager.getInstance().getAddressConfigBean("QUOTATION_SERVER");
        // The test expects the entry to hold exactly these three addresses with the priority
        // chosen among them, while TRADE_SERVER stays unconfigured.
        assertEquals(Arrays.asList("http://127.0.0.1:19101", "http://127.0.0.1:19102", "http://127.0.0.1:19103"), quote.getValue());
        assertTrue(quote.getValue().contains(quote.getPriorityValue()));
        assertNull(ConfigManager.getInstance().getAddressConfigBean("TRADE_SERVER"));
    }

    @Test
    public void errorAnswerReplacesNothing() {
        HashMap<String, String> param = new HashMap<>();
        param.put("funcNo", "1108002");
        param.put("soft_no", "no.such.app");
        GenericDynamicSiteHelper.getInstance().setParam(param);
        fetch();
        // An error answer is still stored, and the test expects QUOTATION_SERVER to keep its two
        // addresses and no priority afterwards.
        assertTrue(stored(), stored().contains("\"error_no\":\"-1\""));
        fetch();
        AddressConfigBean quote = ConfigManager.getInstance().getAddressConfigBean("QUOTATION_SERVER");
        assertEquals(Arrays.asList("http://127.0.0.1:19001", "http://127.0.0.1:19002"), quote.getValue());
        assertNull(quote.getPriorityValue());
    }
}
