package com.qq.cdn;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the CDN that serves the A/B image: on this machine, at any path, a PNG followed by
 * the Base64 of the JSON it is given (no payload when the JSON is empty).
 */
public class AbImageCdn {

    public static MockWebServer start(int port, String json) throws IOException {
        byte[] image = image(json);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(image));
            }
        });
        server.start(port);
        return server;
    }

    public static byte[] image(String json) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", out);
        if (!json.isEmpty()) {
            out.write(Base64.getEncoder().encode(json.getBytes(StandardCharsets.UTF_8)));
        }
        return out.toByteArray();
    }
}
