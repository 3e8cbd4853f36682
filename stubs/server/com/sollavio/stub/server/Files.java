// Part of the stand-in for the app's backend (stubs/server): uploaded files, kept in memory.
package com.sollavio.stub.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Files uploaded in multipart bodies; each is served back at the URL {@link #store} returns. */
public class Files {
    private final StubServer server;
    private final Map<String, Req.Part> stored = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();

    Files(final StubServer server) {
        this.server = server;
    }

    /** Keeps the part and returns the absolute URL it is served at. */
    public String store(String prefix, Req.Part part) {
        String ext = part.fileName != null && part.fileName.contains(".")
                ? part.fileName.substring(part.fileName.lastIndexOf('.')) : "";
        final String name = "files/" + prefix + "-" + counter.incrementAndGet() + ext;
        stored.put(name, part);
        server.route(name, req -> {
            Req.Part p = stored.get(name);
            return p == null ? Reply.notFound(name)
                    : Reply.bytes(p.contentType == null ? "application/octet-stream" : p.contentType, p.bytes);
        });
        return server.url() + name;
    }

    /** The bytes served at url (absolute or path), or null. */
    public byte[] get(String url) {
        Req.Part p = stored.get(url.replaceFirst("^\\w+://[^/]+/", "").replaceAll("^/+", ""));
        return p == null ? null : p.bytes;
    }

    void reset() {
        stored.clear();
    }
}
