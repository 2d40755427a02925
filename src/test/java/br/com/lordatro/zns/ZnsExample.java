/*
 * Drives one scripted session with ZNPushManager against a running server, whose host, key and app
 * id come from system properties with local defaults. Each job gets a Printed callback and is
 * awaited before the next, so requests go out strictly in order. The order is: subscribe two users
 * in turn, list the second user's messages for one month, parse an incoming push, mark it READ,
 * list only READ messages, unsubscribe, then switch environment and send one more status update.
 * Results are printed and never asserted.
 */
package br.com.lordatro.zns;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import br.com.lordatro.zns.model.ZNEndpoint;
import br.com.lordatro.zns.model.ZNMessage;
import br.com.lordatro.zns.model.ZNPush;
import br.com.lordatro.zns.model.ZNStatusUpdate;
import br.com.lordatro.zns.network.ZNResponse;
import br.com.lordatro.zns.service.ZNCallback;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example: an app running every job of the library against the ZNS stand-in in stubs/. Robolectric
 * plays the device. Run it on its own, with the stand-in started as the README says:
 * mvn test -Dtest=ZnsExample [-Dzns.host=http://localhost:8765 -Dzns.key=demo-key -Dzns.appId=demo-app]
 */
@RunWith(RobolectricTestRunner.class)
public class ZnsExample {

    /** Prints what a request's callback hears; waitFor idles the main looper until it does. */
    static class Printed<T> implements ZNCallback<T> {
        private final String job;
        private ZNResponse<T> response;

        Printed(String job) {
            this.job = job;
        }

        @Override
        public void success(ZNResponse<T> response) {
            this.response = response;
            System.out.println(job + ": success, code " + response.getCode());
        }

        @Override
        public void failure(ZNResponse<T> response) {
            this.response = response;
            System.out.println(job + ": failure, code " + response.getCode() + ", " + response.getErrorCode() + " " + response.getRawValue());
        }

        /**
         * Polls at most 1000 times with 10 ms sleeps, about ten seconds, idling the main looper so
         * posted callbacks run. Returns null if no callback arrived in that time.
         */
        ZNResponse<T> waitFor() throws InterruptedException {
            for (int i = 0; i < 1000 && response == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return response;
        }
    }

    @Test
    public void run() throws Exception {
        String host = System.getProperty("zns.host", "http://localhost:8765");
        String key = System.getProperty("zns.key", "demo-key");
        String appId = System.getProperty("zns.appId", "demo-app");
        Application app = RuntimeEnvironment.getApplication();
        // Fixes the device id that every request in the run reports.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-bob");

        // The path is given with both slashes and passed to Environment for normalisation.
        ZNPushManager.configure(app, host, "/zns/", key, appId, true);
        ZNPushManager manager = ZNPushManager.getInstance();

        Printed<Void> subscribeAlice = new Printed<>("subscribe alice");
        // Only the first subscription passes a customer id; the second passes null.
        manager.subscribe("alice", "customer-1", "fcm-token-alice", null, subscribeAlice);
        subscribeAlice.waitFor();
        // With managed users, alice is unsubscribed before bob is subscribed.
        Printed<Void> subscribeBob = new Printed<>("subscribe bob (alice unsubscribed first)");
        // The first user is still stored at this point, so this subscribe is the case
        // ZNPushManagerTest shows sending a DELETE before the POST.
        manager.subscribe("bob", null, "fcm-token-bob", null, subscribeBob);
        subscribeBob.waitFor();

        Printed<ArrayList<ZNMessage>> messages = new Printed<>("bob's messages of 2026-11");
        manager.getMessagesByMonth("bob", "11", "2026", null, null, messages);
        // Prints each message, then each of its endpoints with its full status history in the
        // order the server returned it.
        for (ZNMessage message : messages.waitFor().getResponseObject()) {
            System.out.println("  " + message.getCreationDate() + " " + message.getTitle() + ": " + message.getMessage()
                    + " [" + message.getStatus() + "] notifyUser=" + message.getConfigParams().isNotifyUser());
            for (ZNEndpoint endpoint : message.getEndpoints()) {
                System.out.print("    " + endpoint.getPushId() + " on " + endpoint.getDeviceId() + " via " + endpoint.getProtocol() + ":");
                for (ZNStatusUpdate status : endpoint.getStatus()) {
                    System.out.print(" " + status.getStatus() + "@" + status.getDate());
                }
                System.out.println();
            }
        }

        Bundle received = new Bundle();
        received.putString("title", "Sale");
        received.putString("message", "Everything 20% off this weekend");
        received.putString("metadata", "{\"pushId\":\"push-bob-3\",\"actionId\":\"open-sale\",\"actionName\":\"Open\",\"notifyUser\":true,\"userData\":{\"discount\":20}}");
        // Besides returning the parsed push, this sends a RECEIVED status update for its pushId.
        ZNPush push = manager.handleAndParseNotification(received);
        System.out.println("received push " + push.getPushId() + ": " + push.getTitle() + ": " + push.getMessage() + ", action "
                + push.getActionId() + "/" + push.getActionName() + ", notifyUser=" + push.getNotifyUser() + ", userData " + push.getUserData());

        Printed<Void> read = new Printed<>("update status of push-bob-3 to READ");
        // The READ update reuses the pushId parsed from the metadata.
        manager.updateStatus(push.getPushId(), "READ", null, read);
        read.waitFor();

        Printed<ArrayList<ZNMessage>> readMessages = new Printed<>("bob's READ messages of 2026-11");
        // Same month as before, now filtered to READ through the status list.
        manager.getMessagesByMonth("bob", "11", "2026", new ArrayList<>(Arrays.asList("READ")), null, readMessages);
        for (ZNMessage message : readMessages.waitFor().getResponseObject()) {
            System.out.print("  " + message.getTitle() + " [" + message.getStatus() + "]:");
            // Prints only the first endpoint of each message.
            for (ZNStatusUpdate status : message.getEndpoints().get(0).getStatus()) {
                System.out.print(" " + status.getStatus() + "@" + status.getDate());
            }
            System.out.println();
        }

        Printed<Void> unsubscribeBob = new Printed<>("unsubscribe bob");
        // Unsubscribing also clears the user the manager stored.
        manager.unsubscribe("bob", null, unsubscribeBob);
        unsubscribeBob.waitFor();

        // The stand-in answers under any path: its log shows this request under /other/.
        manager.updateEnvironment(host, "/other/", key, appId);
        Printed<Void> moved = new Printed<>("update status after moving to /other/");
        manager.updateStatus("push-bob-2", "READ", null, moved);
        moved.waitFor();
    }
}
