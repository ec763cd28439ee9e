/*
 * Prints the stored answer, then QUOTATION_SERVER's addresses and priority, after two fetches
 * through the helper test's static methods. Calling those methods does not run that class's
 * @BeforeClass, so nothing is launched here and a server must already be answering.
 */
package com.android.thinkive.framework.site;

import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Fetches the dynamic sites from the running stand-in (see README)
@RunWith(RobolectricTestRunner.class)
public class SiteExample {

    @Test
    public void run() {
        GenericDynamicSiteHelperTest.fetch();
        System.out.println("stored site_info: " + GenericDynamicSiteHelperTest.stored());
        GenericDynamicSiteHelperTest.fetch();
        AddressConfigBean quote = ConfigManager.getInstance().getAddressConfigBean("QUOTATION_SERVER");
        // A missing QUOTATION_SERVER entry makes this line throw NullPointerException.
        System.out.println("QUOTATION_SERVER addresses: " + quote.getValue() + ", priority: " + quote.getPriorityValue());
    }
}
