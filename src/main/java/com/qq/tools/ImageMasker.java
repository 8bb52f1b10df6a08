/*
 * Extracts trailing text from PNG bytes. read buffers the whole stream, hops from chunk to chunk
 * after the signature, and on the IEND chunk decodes the rest as trimmed UTF-8 into content. Each
 * call resets content first.
 */
package com.qq.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** Reads a PNG that carries a text payload after its IEND chunk. */
public class ImageMasker {
    private static final int IEND = 0x49454E44;
    /** The text that follows the IEND chunk, "" when there is none. */
    public String content = "";

    public void read(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileUtils.copy(inputStream, out);
        ByteBuffer png = ByteBuffer.wrap(out.toByteArray());
        content = "";
        png.position(Math.min(8, png.limit())); // the PNG signature
        // 12 bytes is the smallest chunk: length, type and CRC with no data.
        while (png.remaining() >= 12) {
            int length = png.getInt();
            int type = png.getInt();
            // This check leaves content "" for truncated or garbled chunk lists, e.g. a length of
            // 100 with only 50 bytes left stops here.
            if (length < 0 || length + 4 > png.remaining()) {
                return;
            }
            png.position(png.position() + length + 4); // the chunk's data and CRC
            if (type == IEND) {
                content = new String(png.array(), png.position(), png.remaining(), StandardCharsets.UTF_8).trim();
                return;
            }
        }
    }
}
