/*
 * parseZNMessage reads keys in a fixed order and stops at the first missing one. Here title is
 * absent, so userId and appId are set while message, slug and configParams stay null even though
 * they are present.
 */
package br.com.lordatro.zns.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

public class ZNMessageTest {

    @Test
    public void parsingStopsAtTheFirstMissingKey() throws Exception {
        ZNMessage message = ZNMessage.parseZNMessage(new JSONObject("{\"userId\":\"u1\",\"appId\":\"app\",\"message\":\"M\",\"slug\":\"s\","
                + "\"configParams\":{\"sandboxEnable\":true}}"));
        assertEquals("u1", message.getUserId());
        assertEquals("app", message.getAppId());
        assertNull(message.getMessage());
        assertNull(message.getSlug());
        assertNull(message.getConfigParams());
    }
}
