package com.qq.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a PNG that carries a text payload after its IEND chunk.
 */
public class ImageMasker {
    private static final byte[] IEND = {'I', 'E', 'N', 'D'};
    /**
     * The text that follows the IEND chunk, "" when there is none.
     */
    public String content = "";

    public void read(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileUtils.copy(inputStream, out);
        byte[] data = out.toByteArray();
        content = "";
        for (int i = 0; i + IEND.length <= data.length; i++) {
            if (data[i] == IEND[0] && data[i + 1] == IEND[1] && data[i + 2] == IEND[2] && data[i + 3] == IEND[3]) {
                // the chunk type is followed by its 4-byte CRC, then the payload
                int start = i + IEND.length + 4;
                if (start < data.length) {
                    content = new String(data, start, data.length - start, StandardCharsets.UTF_8).trim();
                }
                return;
            }
        }
    }
}
