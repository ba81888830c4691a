/*
 * Supplies an HTTP response body for a set of file extensions: writeTo clears the server's action,
 * passes the extensions, the stream and false to the file manager, then flushes and closes the
 * returned writer.
 */
package com.weldezo.wifidroid;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

class DocumentListProducer implements ContentProducer {
    private final String[] extensions;
    final FileServerHandler server;

    DocumentListProducer(FileServerHandler server, String[] filter) {
        this.server = server;
        this.extensions = filter;
    }

    public void writeTo(OutputStream stream) throws IOException {
        this.server.action = null;
        OutputStreamWriter writer = this.server.fileManager.zipFilesToStream(this.extensions, stream, false);
        writer.flush();
        writer.close();
    }
}
