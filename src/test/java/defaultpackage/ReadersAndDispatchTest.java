/*
 * Plain JUnit tests, run without Robolectric, for several small helpers: a varint reader fed bytes
 * through StreamReader, a GIF reader that totals frame delays into a BitmapBean, and a text-style
 * parser. They also cover a translator chain, a queue that hands one task result to its listeners,
 * and response bodies that read content type and length from their headers.
 */
package defaultpackage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.melbera.camera.model.BitmapBean;

import org.apache.commons.text.translate.LookupTranslator;
import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class ReadersAndDispatchTest {

    /**
     * Each int is cast to a byte, so values above 127 such as 0x81 can be written as plain
     * literals.
     */
    private static StreamReader bytes(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            data[i] = (byte) values[i];
        }
        return new StreamReader(new ByteArrayInputStream(data));
    }

    @Test
    public void varintReaderReadsEachLengthAndReportsTooLongAndEnd() throws Exception {
        VarintReader reader = new VarintReader();
        assertEquals(1, reader.readVarint(bytes(0x81), false, true, 8));
        // The same two bytes give 0x4002 when the third argument is false and 2 when it is true,
        // so that flag decides whether the marker bits stay in the result.
        assertEquals(0x4002, reader.readVarint(bytes(0x40, 0x02), false, false, 8));
        assertEquals(2, reader.readVarint(bytes(0x40, 0x02), false, true, 8));
        assertEquals(0x10203, reader.readVarint(bytes(0x01, 0, 0, 0, 0, 0x01, 0x02, 0x03), false, true, 8));
        // After the eight-byte read just above, the reported length is 8.
        assertEquals(8, reader.getLength());
        // The reader returns -2 for a varint longer than the limit in the last argument, and -1
        // for an empty stream when the second argument is true. Input cut short throws
        // EOFException, and a lone zero byte with the second argument false throws
        // IllegalStateException.
        assertEquals(-2, reader.readVarint(bytes(0x20, 0, 0), false, true, 2));
        assertEquals(-1, reader.readVarint(bytes(), true, true, 8));
        assertThrows(EOFException.class, () -> new VarintReader().readVarint(bytes(0x40), true, true, 8));
        assertThrows(IllegalStateException.class, () -> new VarintReader().readVarint(bytes(0x00), false, true, 8));
    }

    @Test
    public void gifReaderSumsTheDelaysOfItsFrames() throws Exception {
        // Graphic control extension (500 ms) and a 1x1 image, twice.
        byte[] frame = {0x21, (byte) 0xF9, 4, 0, 50, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 0x01, 0};
        File gif = File.createTempFile("frames", ".gif");
        gif.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(gif)) {
            out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0});
            out.write(frame);
            out.write(frame);
            out.write(0x3B);
        }
        BitmapBean bean = new BitmapBean();
        bean.path = gif.getPath();
        VideoInfoReader.readGifInfo(bean);
        assertEquals(1000L, bean.duration);
    }

    @Test
    public void textStyleWithoutAFillColourParses() throws Exception {
        // A missing fill colour leaves fillColor at 0 instead of failing the parse.
        assertEquals(0, TextLayerStyle.Parser.parse(new JSONObject("{\"t\":\"Hi\",\"s\":12}")).fillColor);
    }

    @Test
    public void translatorChainLetsTheFirstThatConsumesWin() {
        // The null translator in the middle is skipped. The first translator handles "<", so its
        // output beats LT. It does not handle "&", so that character falls through to the third
        // translator.
        AggregateTranslator translator = new AggregateTranslator(
                new LookupTranslator(Map.of("<", "&lt;")), null,
                new LookupTranslator(Map.of("<", "LT", "&", "&amp;")));
        assertEquals("a&lt;b&amp;", translator.translate("a<b&"));
    }

    @Test
    public void listenerQueueDeliversTheResultToEachListenerOnce() {
        ListenerQueue<String> queue = new ListenerQueue<>();
        List<String> calls = new ArrayList<>();
        queue.enqueue(task -> calls.add("first " + task.getResult()));
        queue.enqueue(task -> calls.add("second " + task.getResult()));
        Task<String> done = Tasks.forResult("ok");
        // Draining twice still gives one call per listener, in the order they were enqueued, so a
        // drain removes the listeners it runs.
        queue.drain(done);
        queue.drain(done);
        assertEquals(List.of("first ok", "second ok"), calls);
    }

    @Test
    public void responseBodyReadsTypeAndLengthFromItsHeaders() {
        // Header names match whatever their case, the type is lower-cased, and the quotes around
        // the charset are stripped.
        HttpResponseBody body = new HttpResponseBody(new Headers("content-type", "Text/HTML; charset=\"utf-8\"",
                "Content-Length", "42"), null);
        assertEquals("text", body.contentType().type);
        assertEquals("utf-8", body.contentType().charset);
        assertEquals(42, body.contentLength());
        // With no content-type header the type is null, and a length that is not a number gives
        // -1.
        ResponseBodyImpl empty = new ResponseBodyImpl(new Headers2("Content-Length", "x"), null);
        assertEquals(null, empty.contentType());
        assertEquals(-1, empty.contentLength());
    }
}
