package jalvavio.xtsb.school;

import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The school's servers on this machine (hosts file -> 127.0.0.1:80), answering by path. */
public class SchoolServer extends Dispatcher implements AutoCloseable {
    public final MockWebServer server = new MockWebServer();
    /**
     * Server threads append to this list in dispatch while the test thread iterates it in
     * request(). The copy-on-write list lets that iteration run without
     * ConcurrentModificationException. Tests clear it so that a later request() can match only
     * newer calls.
     */
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /**
     * Kept in insertion order, so the first registered key that the path contains wins.
     * Registering an existing key again replaces its response but keeps its original place in the
     * order.
     */
    private final Map<String, MockResponse> answers = new LinkedHashMap<>();

    public SchoolServer() throws Exception {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 80);
    }

    /** Answers requests whose path contains the given part. */
    public SchoolServer answer(String pathPart, String body) {
        answers.put(pathPart, new MockResponse().setBody(body));
        return this;
    }

    /** Answers like answer(), but only after the given seconds. */
    public SchoolServer answerLate(String pathPart, String body, long seconds) {
        // The headers, and so the whole answer, are held back for the given number of seconds
        // after the request arrives.
        answers.put(pathPart, new MockResponse().setBody(body).setHeadersDelay(seconds, TimeUnit.SECONDS));
        return this;
    }

    public SchoolServer answer(String pathPart, MockResponse response) {
        answers.put(pathPart, response);
        return this;
    }

    public SchoolServer answer(String pathPart, byte[] body) {
        // The bytes go into an okio Buffer so that binary bodies are sent as they are, without
        // string encoding.
        answers.put(pathPart, new MockResponse().setBody(new Buffer().write(body)));
        return this;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        for (Map.Entry<String, MockResponse> e : answers.entrySet()) {
            if (request.getPath().contains(e.getKey())) {
                // Every request that matches gets this same MockResponse instance.
                return e.getValue();
            }
        }
        // Any unmatched path gets a 404, which the login test relies on as a failing server.
        return new MockResponse().setResponseCode(404);
    }

    /** The first request whose path contains the part, waiting for it while the main looper runs. */
    public RecordedRequest request(final String pathPart) throws Exception {
        // A one-element array is used because the lambda cannot assign a local variable. found[0]
        // stays null unless the predicate sees a matching request.
        final RecordedRequest[] found = new RecordedRequest[1];
        AppRunner.await(() -> {
            for (RecordedRequest r : requests) {
                if (r.getPath().contains(pathPart)) {
                    found[0] = r;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Override
    public void close() throws Exception {
        server.shutdown();
    }
}
