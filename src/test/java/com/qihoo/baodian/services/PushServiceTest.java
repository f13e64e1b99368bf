package com.qihoo.baodian.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.baodian.MainActivity;
import com.qihoo.baodian.StubServer;
import com.qihoo.baodian.application.BDApplication;
import com.qihoo.baodian.search.PushManager;
import com.qihoo.miop.MIOP6Message;
import com.qihoo.miop.MessageParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = BDApplication.class)
public class PushServiceTest {
    private NotificationManager notifications;

    @Before
    public void setUp() {
        StubServer.start();
        notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Idles the main looper (running delayed posts) until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
    }

    @Test
    public void serverMessageShowsNotificationThatOpensItsPageAndKickEndsSession() throws Exception {
        ServiceController<PushService> controller = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        final PushService service = controller.get();

        await(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertNotNull("cover shown", notification.bigContentView);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("baodian://detail?id=v105&cat=1", page.getDataString());

        // Another registration under the same key kicks this session.
        assertNotNull(service.connection);
        try (Socket other = new Socket(System.getProperty("stub.ip", "127.0.0.1"), 9100)) {
            DataOutputStream out = new DataOutputStream(other.getOutputStream());
            out.writeShort(5);
            out.writeShort(2);
            out.writeShort(2);
            out.write(":1".getBytes());
            out.flush();
            await(() -> service.connection == null);
        }
        assertNull(service.connection);
        controller.destroy();
    }

    /** A frame as the push server writes it: properties, then its entries when it has any. */
    private static byte[] frame(int op, String props, String body) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(5);
        out.writeShort(op);
        out.writeShort(props.length());
        out.write(props.getBytes());
        if (body != null) {
            out.writeInt(16 + body.length());
            out.writeLong(1);
            out.writeInt(1);
            out.writeInt(body.length());
            out.write(body.getBytes());
        }
        return bytes.toByteArray();
    }

    @Test
    public void framesSplitAcrossReadsOrWithNoPropertiesParseInStep() throws Exception {
        MessageParser parser = new MessageParser();
        // A kick with an empty property field is consumed whole, with its length field.
        assertEquals(8, parser.parseMessages(frame(8, "", null)).get(0).mOperation);

        // A message cut inside its data length waits for the rest.
        byte[] message = frame(3, ":7", "{}");
        assertNull(parser.parseMessages(Arrays.copyOf(message, 10)));
        List<MIOP6Message> parsed = parser.parseMessages(Arrays.copyOfRange(message, 10, message.length));
        assertEquals(1, parsed.size());
        assertEquals("{}", parsed.get(0).getMessages().get(0).body);
    }

    @Test
    public void messageForAnotherChannelVersionOrAnOldTimeIsDropped() throws Exception {
        PushManager push = PushManager.getInstance();
        String content = "{\"title\":\"t\",\"subtitle\":\"s\",\"uri\":\"baodian://search?key=a\"}";
        push.onPushReceived("{\"time\":10,\"chlist\":[\"other\"],\"content\":" + content + "}");
        push.onPushReceived("{\"time\":11,\"verlist\":[999],\"content\":" + content + "}");
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        push.onPushReceived("{\"time\":12,\"chlist\":[\"baodian\"],\"verlist\":[1],\"content\":" + content + "}");
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        notifications.cancelAll();
        push.onPushReceived("{\"time\":12,\"content\":" + content + "}");
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}
