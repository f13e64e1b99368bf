package com.qihoo.baodian.api;

import static com.qihoo.baodian.CircleTests.waitFor;
import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.qihoo.app.AppContext;
import com.qihoo.baodian.StubServer;
import com.qihoo.baodian.model.VideoCommunityHeaderInfo;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CircleHomeTaskTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void theNearbyCirclesAreAskedForWithOneSetOfParams() {
        List<String> sent = new ArrayList<>();
        HttpRequestInterceptor network = (HttpRequest request, HttpContext context) -> sent.add(request.getRequestLine().getUri());
        DefaultHttpClient client = (DefaultHttpClient) AppContext.getInstance().getHttpClient();
        client.addRequestInterceptor(network);
        try {
            AtomicReference<Object> reply = new AtomicReference<>();
            CircleHomeTask task = new CircleHomeTask();
            task.setListener((t, result) -> reply.set(result == null ? "none" : result));
            task.executeTask();
            waitFor("circle/home and circle/nearlist", () -> reply.get() != null);
            assertEquals(2, ((VideoCommunityHeaderInfo) reply.get()).mGroupList.mInfoList.size());
            Uri near = null;
            for (String uri : sent) {
                near = uri.contains("circle/nearlist") ? Uri.parse(uri) : near;
            }
            for (String name : new String[] {"ss", "token", "ver", "ch", "start", "count"}) {
                assertEquals(name, 1, near.getQueryParameters(name).size());
            }
        } finally {
            client.removeRequestInterceptorByClass(network.getClass());
        }
    }
}
