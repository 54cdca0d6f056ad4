package com.example.xm_dlna_cling_upnp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/** A local file turned into an HTTP address that serves it. */
@RunWith(RobolectricTestRunner.class)
public class LocalHttpServerTest {
    private UniHost host;

    @Before
    public void setUp() throws Exception {
        host = new UniHost(line -> { });
        host.connectWifi("HomeWifi", -50);
    }

    private JSONObject transform(String path) {
        return (JSONObject) host.call(cb -> host.module.tryTransformLocalMediaAddressToLocalHttpServerAddress(UniHost.args("url", path), cb));
    }

    @Test
    public void localFile_isServedAtTheAnsweredAddress() throws Exception {
        File file = File.createTempFile("clip", ".mp4");
        // The test only compares these bytes with what comes back.
        byte[] bytes = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        Files.write(file.toPath(), bytes);

        JSONObject answer = transform(file.getAbsolutePath());
        assertEquals("success", answer.getString("state"));
        HttpURLConnection connection = (HttpURLConnection) new URL(answer.getString("HttpServerFilePath")).openConnection();
        try (InputStream in = connection.getInputStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        // The type is derived from the .mp4 file name, not from the file's content.
        assertEquals("video/mp4", connection.getContentType());
    }

    @Test
    public void missingFile_failsAndGoneFileIs404() throws Exception {
        JSONObject answer = transform("/no/such/clip.mp4");
        assertEquals("fail", answer.getString("state"));
        // A failed answer still carries HttpServerFilePath, as an empty string.
        assertEquals("", answer.getString("HttpServerFilePath"));

        File file = File.createTempFile("gone", ".mp3");
        String address = transform(file.getAbsolutePath()).getString("HttpServerFilePath");
        // The address outlives the file: the server looks the path up on each request, so this one
        // gets 404.
        file.delete();
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        assertEquals(404, connection.getResponseCode());
        try {
            // HttpURLConnection throws FileNotFoundException from getInputStream on a 404, which
            // is the expected way out.
            connection.getInputStream();
        } catch (FileNotFoundException expected) {
            return;
        }
        throw new AssertionError("a gone file was served");
    }
}
