/*
 * Supplies an HTTP response body for one folder path: writeTo clears the server's action, passes
 * the path and response stream to the server's file manager, then flushes and closes the returned
 * writer.
 */
package com.weldezo.wifidroid;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

class DirectoryListingProducer implements ContentProducer {
    private final String folderPath;
    final FileServerHandler server;

    DirectoryListingProducer(FileServerHandler server, String dir) {
        this.server = server;
        this.folderPath = dir;
    }

    public void writeTo(OutputStream stream) throws IOException {
        this.server.action = null;
        OutputStreamWriter writer = this.server.fileManager.zipFolderToStream(this.folderPath, stream);
        writer.flush();
        writer.close();
    }
}
