package com.qihoo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.net.dnscache.PrefStore;
import com.qihoo.app.AppContext;
import com.qihoo.baodian.StubServer;
import com.qihoo.baodian.api.StringResultTask;

import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HttpTask's GET keeps a reply that passes its checksum and fetches one that fails it again by IP. */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * A signed API reply is taken as it is: one request. The API host's "not found" is unsigned, so
     * its checksum fails: the app loads the DNS map (dnsmap.example/all), keeps the map host's IP,
     * and sends the same request again by the IP mapped to its host, plain HTTP with the Host kept.
     */
    @Test
    public void replyFailingTheChecksumIsFetchedAgainByTheMappedIp() {
        String signedMark = UUID.randomUUID().toString();
        final StringResultTask signed = new StringResultTask();
        final String signedUrl = "https://api.service.example/mandroid/search/general?start=0&kw=" + signedMark;
        Object signedText = TaskRun.await(signed, () -> signed.send(signedUrl));
        assertTrue(String.valueOf(signedText).substring(32).startsWith("{\"error\":"));

        String unsignedMark = UUID.randomUUID().toString();
        final StringResultTask unsigned = new StringResultTask();
        final String unsignedUrl = "https://api.service.example/none?mark=" + unsignedMark;
        Object unsignedText = TaskRun.await(unsigned, () -> unsigned.request(unsignedUrl));
        assertEquals("not found", unsignedText);

        assertEquals(2, TaskRun.serverLines(unsignedMark, 2));
        assertEquals(1, TaskRun.serverLines(signedMark, 1));
        assertEquals(System.getProperty("stub.ip"), PrefStore.getPref(AppContext.getContext(), "key_dnscache_inip"));
    }
}
