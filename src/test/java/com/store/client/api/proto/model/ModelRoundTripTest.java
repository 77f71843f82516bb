/*
 * Serializes generated messages with writeTo and reads them back through their static parser. It
 * checks that set fields come back equal and that unset ones still report absent. String fields
 * come back as bytes and are compared after UTF-8 decoding, including non-ASCII text.
 */
package com.store.client.api.proto.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class ModelRoundTripTest {
    /**
     * Writes the message's wire bytes into memory, giving the input for parser.parseFrom.
     */
    private static byte[] write(com.google.protobuf.Message message) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(out);
        return out.toByteArray();
    }

    @Test
    public void messagesKeepTheirFieldsThroughWriteToAndParser() throws IOException {
        SearchRequest request = SearchRequest.parser.parseFrom(write(SearchRequest.newBuilder()
                .setQuery("pname:a.b").setTimestamp(1234567890123L).setOffset(10).setIncludeAdult(true).build()));
        assertEquals("pname:a.b", request.getQuery().toStringUtf8());
        assertEquals(1234567890123L, request.getTimestamp());
        assertEquals(10, request.getOffset());
        assertTrue(request.getIncludeAdult());
        assertFalse(request.hasCategory());

        AppInfo app = AppInfo.parser.parseFrom(write(AppInfo.newBuilder()
                .setTitle("Ünïcode app").setVersionCode(42).setPackageName("a.b").build()));
        assertEquals("Ünïcode app", app.getTitle().toStringUtf8());
        assertEquals(42, app.getVersionCode());
        assertEquals("a.b", app.getPackageName().toStringUtf8());
        assertFalse(app.hasRating());
    }
}
