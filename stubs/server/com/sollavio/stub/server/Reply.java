// Part of the stand-in for the app's backend (stubs/server): what an endpoint answers.
package com.sollavio.stub.server;

import com.google.gson.JsonObject;

/**
 * A reply: normally the envelope the app reads as BasicResponse ({flag, code, statusmsg, data,
 * total}); {@link #raw} sends any object as JSON without the envelope (e.g. the version check)
 * and {@link #text} plain text. An endpoint may also throw {@link Failure} to answer at once.
 */
public class Reply {
    final int httpStatus;
    final String contentType;
    final Object body;

    private Reply(int httpStatus, String contentType, Object body) {
        this.httpStatus = httpStatus;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply ok(Object data, String statusmsg) {
        return envelope(true, 200, statusmsg, data);
    }

    public static Reply fail(int code, String statusmsg) {
        return envelope(false, code, statusmsg, null);
    }

    public static Reply envelope(boolean flag, int code, String statusmsg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("flag", flag);
        o.addProperty("code", code);
        o.addProperty("statusmsg", statusmsg);
        o.add("data", StubServer.GSON.toJsonTree(data));
        if (data instanceof java.util.Collection) {
            o.addProperty("total", ((java.util.Collection<?>) data).size());
        }
        return new Reply(200, "application/json; charset=utf-8", o);
    }

    public static Reply raw(Object json) {
        return new Reply(200, "application/json; charset=utf-8", StubServer.GSON.toJsonTree(json));
    }

    public static Reply text(String text) {
        return new Reply(200, "text/plain; charset=utf-8", text);
    }

    public static Reply bytes(String contentType, byte[] bytes) {
        return new Reply(200, contentType, bytes);
    }

    public static Reply notFound(String path) {
        Reply r = fail(404, "no endpoint " + path);
        return new Reply(404, r.contentType, r.body);
    }

    /** Thrown by an endpoint (or a check it calls) to answer with the given reply. */
    public static class Failure extends RuntimeException {
        final Reply reply;

        public Failure(Reply reply) {
            super(String.valueOf(reply.body));
            this.reply = reply;
        }

        public Failure(int code, String statusmsg) {
            this(fail(code, statusmsg));
        }
    }
}
