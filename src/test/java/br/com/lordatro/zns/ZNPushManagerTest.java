/*
 * Runs ZNPushManager's jobs under Robolectric against an embedded HttpServer. setUp starts the
 * server on a free port, sets ANDROID_ID and configures the manager to point at the server. Each
 * test then calls a job with an Outcome callback. The server's handler records every request into
 * requests and answers with the current status and responseBody fields, which tests change before
 * or between calls. Callbacks are delivered through the main looper, so Outcome.await and waitFor
 * idle that looper while polling. tearDown stops the server, so each test gets a new server and
 * port.
 */
package br.com.lordatro.zns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import br.com.lordatro.zns.exception.Errors;
import br.com.lordatro.zns.exception.ZNException;
import br.com.lordatro.zns.model.ZNEndpoint;
import br.com.lordatro.zns.model.ZNMessage;
import br.com.lordatro.zns.model.ZNPush;
import br.com.lordatro.zns.network.ErrorCode;
import br.com.lordatro.zns.network.ZNResponse;
import br.com.lordatro.zns.service.ZNCallback;
import br.com.lordatro.zns.util.SdkController;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The jobs of ZNPushManager, run as an app runs them, against a local server that records what
 * arrives and answers with the status and body the test sets.
 */
@RunWith(RobolectricTestRunner.class)
public class ZNPushManagerTest {

    /**
     * String.format fills %1$s with a digit. With 2 this gives title T2, slug s2 and push id p2.
     * The digit also completes the date fields, so it must be a single digit. Every endpoint's
     * deviceId matches the ANDROID_ID set in setUp.
     */
    private static final String MESSAGE = "{\"userId\":\"u1\",\"appId\":\"app\",\"title\":\"T%1$s\",\"message\":\"M%1$s\","
            + "\"creationDate\":\"2026-11-0%1$sT10:00:00Z\",\"lastUpdate\":\"2026-11-0%1$sT11:00:00Z\",\"slug\":\"s%1$s\",\"status\":\"READ\","
            + "\"configParams\":{\"sandboxEnable\":true,\"callbackEnabled\":false,\"offlineMessage\":true,\"notifyUser\":true,\"asyncEnabled\":false,\"unsubscribeUser\":true},"
            + "\"endpoints\":[{\"notificationId\":\"n%1$s\",\"pushId\":\"p%1$s\",\"messageId\":\"m%1$s\",\"endpoint\":\"e\",\"platform\":\"ANDROID\",\"protocol\":\"FCM\",\"deviceId\":\"device-1\","
            + "\"status\":[{\"date\":\"d1\",\"status\":\"RECEIVED\"},{\"date\":\"d2\",\"status\":\"READ\"}]}]}";

    /**
     * One recorded exchange. uri is rebuilt from the server's port plus the request URI, including
     * the query string, so it can be compared with base() strings.
     */
    private static class Request {
        String method;
        String uri;
        Headers headers;
        String body;
    }

    /**
     * Records whichever callback fires. succeeded stays null until then, and await polls for
     * exactly that. The fields are volatile so that writes from the callback's thread are seen by
     * the polling test thread.
     */
    private static class Outcome<T> implements ZNCallback<T> {
        volatile Boolean succeeded;
        volatile ZNResponse<T> response;

        @Override
        public void success(ZNResponse<T> response) {
            this.response = response;
            // response is written before succeeded, so once await sees succeeded set, the matching
            // response is already visible.
            succeeded = true;
        }

        @Override
        public void failure(ZNResponse<T> response) {
            this.response = response;
            succeeded = false;
        }

        Outcome<T> await() throws InterruptedException {
            waitFor(() -> succeeded != null);
            return this;
        }
    }

    /**
     * Synchronized because the server's handler thread appends to it while the test thread reads
     * it.
     */
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Read fresh on every exchange, so a test can change the answer between two calls to the
     * manager.
     */
    private volatile int status = 200;
    private volatile String responseBody = "{}";
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // Fixes the device id that appears as deviceId, device-1, in subscription bodies.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Path, key and app id come back in requests as the /zns/v1/ prefix and the
        // X-Application-Key and X-Application-Id headers.
        ZNPushManager.configure(RuntimeEnvironment.getApplication(), "http://localhost:" + server.getAddress().getPort(), "/zns", "key", "app", true);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private HttpServer startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress().
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        httpServer.createContext("/", exchange -> {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.uri = "http://localhost:" + httpServer.getAddress().getPort() + exchange.getRequestURI();
            request.headers = exchange.getRequestHeaders();
            request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(request);
            byte[] answer = responseBody.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that there is no response body; otherwise the exact
            // byte count is sent, followed by the bytes.
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        httpServer.start();
        return httpServer;
    }

    /**
     * Polls at most 500 times with 10 ms sleeps, about five seconds, and idles the main looper
     * each round so posted callbacks run. The final assert turns a timeout into a test failure
     * instead of a hang.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private String base() {
        // Endpoints are built from the host, the configured path normalised by Environment, then
        // v1/. For example, "/zns" becomes "zns/" and yields /zns/v1/.
        return "http://localhost:" + server.getAddress().getPort() + "/zns/v1/";
    }

    private static String storedUser() {
        // Reads the user id the manager persisted under USER_ID_KEY, with "" as the default when
        // nothing readable is stored there.
        return SdkController.getInstance().getSharedPreferences().getString("USER_ID_KEY", "");
    }

    @Test
    public void getInstanceThrowsUntilConfigured() throws Exception {
        // setUp has already configured the singleton, so the private static field is cleared by
        // reflection to get back to the unconfigured state.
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

    @Test
    public void subscribePostsTheDeviceAndReportsSuccess() throws Exception {
        // A 201 still counts as success, and the status is passed through unchanged as the
        // response code.
        status = 201;
        responseBody = "{\"userId\":\"u1\"}";
        Outcome<Void> outcome = new Outcome<>();
        // Caller-supplied headers are sent alongside the two application headers.
        ZNPushManager.getInstance().subscribe("u1", "c1", "token-1", Collections.singletonMap("X-Caller", "yes"), outcome);

        assertTrue(outcome.await().succeeded);
        assertEquals(201, outcome.response.getCode());
        Request request = requests.get(0);
        assertEquals("POST", request.method);
        assertEquals(base() + "subscriptions", request.uri);
        assertEquals("key", request.headers.getFirst("X-Application-Key"));
        assertEquals("app", request.headers.getFirst("X-Application-Id"));
        assertEquals("yes", request.headers.getFirst("X-Caller"));
        // The exact body string also pins the key order: userId, deviceId from ANDROID_ID,
        // customerId, token, then the fixed platform ANDROID.
        assertEquals("{\"userId\":\"u1\",\"deviceId\":\"device-1\",\"customerId\":\"c1\",\"token\":\"token-1\",\"platform\":\"ANDROID\"}", request.body);
    }

    @Test
    public void subscribeOfAnotherUserUnsubscribesTheStoredOneFirst() throws Exception {
        ZNPushManager manager = ZNPushManager.getInstance();
        Outcome<Void> first = new Outcome<>();
        // Null customer id and null headers are accepted; a successful subscribe then persists the
        // user id.
        manager.subscribe("u1", null, "token-1", null, first);
        first.await();
        assertEquals("u1", storedUser());

        Outcome<Void> outcome = new Outcome<>();
        manager.subscribe("u2", null, "token-2", null, outcome);
        assertTrue(outcome.await().succeeded);
        // Request 0 was the first subscribe. Subscribing a different user sent a DELETE for the
        // stored user, then the POST for the new one.
        assertEquals("DELETE", requests.get(1).method);
        assertEquals("u1", new JSONObject(requests.get(1).body).getString("userId"));
        assertEquals("POST", requests.get(2).method);
        assertEquals("u2", new JSONObject(requests.get(2).body).getString("userId"));
        assertEquals("u2", storedUser());

        // Every answer is now 404, so the preceding DELETE fails and subscribe reports that
        // failure without posting. That makes four requests in total, and the stored user stays
        // the second one.
        status = 404;
        Outcome<Void> failed = new Outcome<>();
        manager.subscribe("u3", null, "token-3", null, failed);
        assertFalse(failed.await().succeeded);
        assertEquals(404, failed.response.getCode());
        assertEquals(4, requests.size());
        assertEquals("DELETE", requests.get(3).method);
        assertEquals("u2", storedUser());
    }

    @Test
    public void unsubscribeDeletesAndClearsTheStoredUser() throws Exception {
        Outcome<Void> subscribed = new Outcome<>();
        ZNPushManager.getInstance().subscribe("u1", null, "token-1", null, subscribed);
        subscribed.await();

        Outcome<Void> outcome = new Outcome<>();
        // The unsubscribe body carries no customerId or token, and success clears the stored user.
        ZNPushManager.getInstance().unsubscribe("u1", null, outcome);
        assertTrue(outcome.await().succeeded);
        Request request = requests.get(1);
        assertEquals("DELETE", request.method);
        assertEquals(base() + "subscriptions", request.uri);
        assertEquals("{\"userId\":\"u1\",\"deviceId\":\"device-1\",\"platform\":\"ANDROID\"}", request.body);
        assertEquals("", storedUser());
    }

    @Test
    public void updateStatusPutsTheStatus() throws Exception {
        // An empty response body, so success must not depend on parsing a response.
        responseBody = "";
        Outcome<Void> outcome = new Outcome<>();
        ZNPushManager.getInstance().updateStatus("p1", "READ", null, outcome);

        assertTrue(outcome.await().succeeded);
        Request request = requests.get(0);
        assertEquals("PUT", request.method);
        assertEquals(base() + "status", request.uri);
        assertEquals("{\"pushMessageId\":\"p1\",\"status\":\"READ\"}", request.body);
    }

    @Test
    public void getMessagesByMonthParsesTheMessages() throws Exception {
        responseBody = "[" + String.format(MESSAGE, 1) + "," + String.format(MESSAGE, 2) + "]";
        Outcome<ArrayList<ZNMessage>> outcome = new Outcome<>();
        // Month and year are passed as strings and placed year first in the path. After userId,
        // each status becomes its own repeated query parameter in list order.
        ZNPushManager.getInstance().getMessagesByMonth("u1", "11", "2026", new ArrayList<>(Arrays.asList("READ", "RECEIVED")), null, outcome);

        assertTrue(outcome.await().succeeded);
        assertEquals("GET", requests.get(0).method);
        assertEquals(base() + "messages/2026/11?userId=u1&status=READ&status=RECEIVED", requests.get(0).uri);
        // Takes the second element to check that order is kept, along with nested parsing of
        // config params, endpoints and their status history.
        List<ZNMessage> messages = outcome.response.getResponseObject();
        assertEquals(2, messages.size());
        ZNMessage message = messages.get(1);
        assertEquals("T2", message.getTitle());
        assertEquals("s2", message.getSlug());
        assertTrue(message.getConfigParams().isSandboxEnable());
        assertFalse(message.getConfigParams().isAsyncEnabled());
        assertTrue(message.getConfigParams().isUnsubscribeUser());
        ZNEndpoint endpoint = message.getEndpoints().get(0);
        assertEquals("p2", endpoint.getPushId());
        assertEquals("device-1", endpoint.getDeviceId());
        assertEquals("READ", endpoint.getStatus().get(1).getStatus());
        assertEquals("d2", endpoint.getStatus().get(1).getDate());
    }

    @Test
    public void handleAndParseNotificationParsesAndReportsReceived() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("title", "Title");
        bundle.putString("message", "Body");
        bundle.putString("metadata", "{\"pushId\":\"p1\",\"actionId\":\"a1\",\"actionName\":\"open\",\"notifyUser\":false,"
                + "\"userData\":{\"order\":{\"id\":7,\"tags\":[\"x\",\"y\"]}}}");
        // Parsing returns synchronously. The RECEIVED status update it triggers arrives at the
        // server later, hence the waitFor on the request count.
        ZNPush push = ZNPushManager.getInstance().handleAndParseNotification(bundle);

        assertEquals("Title", push.getTitle());
        assertEquals("Body", push.getMessage());
        assertEquals("p1", push.getPushId());
        assertEquals("a1", push.getActionId());
        assertEquals("open", push.getActionName());
        assertEquals(Boolean.FALSE, push.getNotifyUser());
        Map<?, ?> order = (Map<?, ?>) push.getUserData().get("order");
        // userData is converted with JSON types kept, so id is Integer 7 and the tags array is a
        // List.
        assertEquals(7, order.get("id"));
        assertEquals(Arrays.asList("x", "y"), order.get("tags"));
        waitFor(() -> requests.size() == 1);
        assertEquals("PUT", requests.get(0).method);
        assertEquals("{\"pushMessageId\":\"p1\",\"status\":\"RECEIVED\"}", requests.get(0).body);
    }

    @Test
    public void pushParserKeepsWhatPrecedesAFault() {
        Bundle malformed = new Bundle();
        malformed.putString("title", "Title");
        malformed.putString("message", "Body");
        // Title and message are read before the metadata, so a metadata parse error leaves them
        // set and pushId null.
        malformed.putString("metadata", "{not json");
        ZNPush push = ZNPushManager.getInstance().handleAndParseNotification(malformed);
        assertEquals("Title", push.getTitle());
        assertEquals("Body", push.getMessage());
        assertNull(push.getPushId());

        Bundle withoutNotifyUser = new Bundle();
        withoutNotifyUser.putString("metadata", "{\"pushId\":\"p1\"}");
        // When notifyUser is absent from the metadata, the Boolean stays null instead of
        // defaulting to false.
        assertNull(ZNPushManager.getInstance().handleAndParseNotification(withoutNotifyUser).getNotifyUser());
    }

    @Test
    public void updateEnvironmentMovesLaterRequests() throws Exception {
        responseBody = "";
        // The second server records into the same requests list, so requests.get(0) below is the
        // request the moved manager sent.
        HttpServer other = startServer();
        try {
            ZNPushManager manager = ZNPushManager.getInstance();
            // Path given without slashes; it still becomes /other/v1/ in the request URI.
            manager.updateEnvironment("http://localhost:" + other.getAddress().getPort(), "other", "key2", "app2");
            Outcome<Void> outcome = new Outcome<>();
            manager.updateStatus("p1", "READ", null, outcome);

            assertTrue(outcome.await().succeeded);
            Request request = requests.get(0);
            assertEquals("http://localhost:" + other.getAddress().getPort() + "/other/v1/status", request.uri);
            assertEquals("key2", request.headers.getFirst("X-Application-Key"));
            assertEquals("app2", request.headers.getFirst("X-Application-Id"));
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void errorStatusesReachFailureWithTheirErrorCode() throws Exception {
        // Statuses and expected ErrorCodes are paired by index, for example 422 to
        // BUSINESS_RULES_ERROR.
        int[] statuses = {403, 404, 422, 500};
        ErrorCode[] errorCodes = {ErrorCode.FORBIDDEN, ErrorCode.NOT_FOUND, ErrorCode.BUSINESS_RULES_ERROR, ErrorCode.UNEXPECTED_ERROR};
        for (int i = 0; i < statuses.length; i++) {
            status = statuses[i];
            // The first case has an empty body and the others a small JSON body. getRawValue must
            // return either text unchanged.
            responseBody = i == 0 ? "" : "{\"error\":" + i + "}";
            Outcome<Void> outcome = new Outcome<>();
            ZNPushManager.getInstance().updateStatus("p1", "READ", null, outcome);
            assertFalse(outcome.await().succeeded);
            assertEquals(statuses[i], outcome.response.getCode());
            assertEquals(errorCodes[i], outcome.response.getErrorCode());
            assertEquals(responseBody, outcome.response.getRawValue());
        }

        // With the server stopped, the connection itself fails, which is reported as failure with
        // code 0 and UNEXPECTED_ERROR.
        server.stop(0);
        Outcome<Void> unreachable = new Outcome<>();
        ZNPushManager.getInstance().updateStatus("p1", "READ", null, unreachable);
        assertFalse(unreachable.await().succeeded);
        assertEquals(0, unreachable.response.getCode());
        assertEquals(ErrorCode.UNEXPECTED_ERROR, unreachable.response.getErrorCode());
    }
}
