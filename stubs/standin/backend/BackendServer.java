// Stand-in for the app's HTTP backend: a small HTTP/1.1 server on 127.0.0.1:18089 (the settings'
// api_base_url and app_update_url point at it), doing the backend's work on the Firebase stand-ins'
// data. Started by the start command and by tests (start()/stop()), never by the app.
//   GET  /bootstrap.json                      the update-check JSON for Gandalf: setBootstrapJson(json),
//                                             by default {"android":{}} (no update, no alert)
//   POST /v1/doctors/requestSignUp            records the body (a JSON object): getSignUpRequests()
//   POST /v1/doctors/{uid}/connectPatient     {patientName, mobileNumber, amount, months, origin}: finds
//        the patient by mobile number (or creates patientProfiles/{pid} and mobileNumbers/{mobile}),
//        then writes subscriptions/{sid}, doctorSubscribers/{uid}/{pid}, patientSubscriptions/{pid}/{uid},
//        doctorChats/{uid}/{pid} and patientChats/{pid}/{uid}; 422 (the message as the reason phrase
//        and in the body's "message") for a blank name, a mobile number not "+" and 8 to 15 digits, a
//        plan under one month, or a patient already connected
//   POST /v1/doctors/{uid}/broadcastMessage   {filters, fileStoragePath, text, mimeType}: pushes a
//        message of type "broadcast" into messages/{uid}|{pid} of each subscriber in the group (a
//        filters value naming a PatientGroup: "allPatients" (default), "docTalkPatients" = those with
//        refreshTokens/{pid}, "nonDocTalkPatients" = the others) and updates doctorChats/patientChats
// While started it also does the backend's part in the chats: every message an app writes into
// messages/{chat}/{key} is marked stored (savedInFirebase = true), which the chat shows as "sent".
// The doctor's calls need "Authorization: <ID token>" (or "Bearer <ID token>") of the Auth stand-in's
// account {uid}: 401 otherwise.
// Each Robolectric sandbox has its own copy of this class (and of the Firebase stand-ins): start() finding
// the port taken asks the server there to close (POST /stand-in/stop), so the last sandbox started serves.
package standin.backend;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.FirebaseStandIns;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class BackendServer {
    public static final int PORT = 18089;
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String[] GROUPS = {"allPatients", "docTalkPatients", "nonDocTalkPatients"};

    private static ServerSocket socket;
    private static volatile String bootstrapJson = "{\"android\":{}}";
    private static final List<Map<String, Object>> signUpRequests = Collections.synchronizedList(new ArrayList<>());

    private BackendServer() {
    }

    /** Marks every message not yet stored as stored. */
    private static final ValueEventListener STORE_MESSAGES = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot messages) {
            Map<String, Object> stored = new HashMap<>();
            for (DataSnapshot chat : messages.getChildren()) {
                for (DataSnapshot message : chat.getChildren()) {
                    Object value = message.getValue();
                    if (value instanceof Map && !Boolean.TRUE.equals(((Map<?, ?>) value).get("savedInFirebase"))) {
                        stored.put(chat.getKey() + "/" + message.getKey() + "/savedInFirebase", true);
                    }
                }
            }
            if (!stored.isEmpty()) messages.getRef().updateChildren(stored);
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    /** Starts the server (once; again after stop()) and the marking of stored messages (again after a store reset). */
    public static synchronized void start() throws IOException {
        DatabaseReference messages = FirebaseDatabase.getInstance().getReference().child("messages");
        messages.removeEventListener(STORE_MESSAGES);
        messages.addValueEventListener(STORE_MESSAGES);
        if (socket != null && !socket.isClosed()) return;
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT);
        ServerSocket listening = new ServerSocket();
        listening.setReuseAddress(true);
        for (int attempt = 0; ; attempt++) {
            try {
                listening.bind(address);
                break;
            } catch (BindException taken) {
                if (attempt == 40) throw taken;
                if (attempt == 0) askToStop(address);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
        socket = listening;
        Thread acceptor = new Thread(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket connection = listening.accept();
                    Thread worker = new Thread(() -> serve(connection), "backend-stand-in-request");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "backend-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static synchronized void stop() throws IOException {
        if (socket == null) return;
        socket.close();
        socket = null;
    }

    private static void askToStop(InetSocketAddress address) {
        try (Socket other = new Socket(address.getAddress(), address.getPort())) {
            other.getOutputStream().write("POST /stand-in/stop HTTP/1.1\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            other.getOutputStream().flush();
            while (other.getInputStream().read() >= 0) {
                // until the other server has answered and closed
            }
        } catch (IOException gone) {
            // nothing listens any more
        }
    }

    /** The JSON served at /bootstrap.json (null: back to the default, no update and no alert). */
    public static void setBootstrapJson(String json) {
        bootstrapJson = json != null ? json : "{\"android\":{}}";
    }

    public static List<Map<String, Object>> getSignUpRequests() {
        synchronized (signUpRequests) {
            return new ArrayList<>(signUpRequests);
        }
    }

    /** An answer: status, reason phrase and JSON body. */
    private static final class Reply {
        final int status;
        final String reason;
        final String body;

        Reply(int status, String reason, String body) {
            this.status = status;
            this.reason = reason.replaceAll("[\\r\\n]", " ");
            this.body = body;
        }

        static Reply ok() {
            return new Reply(200, "OK", "{}");
        }

        static Reply error(int status, String message) {
            try {
                return new Reply(status, message, JSON.writeValueAsString(Collections.singletonMap("message", message)));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void serve(Socket connection) {
        try (Socket s = connection) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            for (int read = 0; read < body.length; ) {
                int n = in.read(body, read, body.length - read);
                if (n < 0) break;
                read += n;
            }
            Reply reply;
            try {
                reply = handle(requestLine[0], requestLine.length > 1 ? requestLine[1] : "/", headers, body);
            } catch (IOException | RuntimeException e) {
                reply = Reply.error(400, "Bad request: " + e.getMessage());
            }
            byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
            OutputStream os = s.getOutputStream();
            os.write(("HTTP/1.1 " + reply.status + " " + reply.reason + "\r\n"
                    + "Content-Type: application/json; charset=utf-8\r\n"
                    + "Content-Length: " + out.length + "\r\n"
                    + "Connection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            os.write(out);
            os.flush();
        } catch (IOException | RuntimeException ignored) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') line.write(c);
        }
        return line.toString("UTF-8");
    }

    @SuppressWarnings("unchecked")
    private static Reply handle(String method, String target, Map<String, String> headers, byte[] body) throws IOException {
        String path = target.replaceFirst("\\?.*", "");
        String[] segments = path.replaceFirst("^/", "").split("/");
        if (method.equals("GET") && path.equals("/bootstrap.json")) {
            return new Reply(200, "OK", bootstrapJson);
        }
        if (method.equals("POST") && path.equals("/stand-in/stop")) {
            stop();
            return Reply.ok();
        }
        if (!method.equals("POST") || segments.length < 3 || !segments[0].equals("v1") || !segments[1].equals("doctors")) {
            return Reply.error(404, "Not Found");
        }
        Map<String, Object> request = body.length == 0 ? new HashMap<>() : JSON.readValue(body, Map.class);
        if (segments.length == 3 && segments[2].equals("requestSignUp")) {
            signUpRequests.add(request);
            return Reply.ok();
        }
        if (segments.length != 4) return Reply.error(404, "Not Found");
        String doctorUid = segments[2];
        String token = headers.getOrDefault("authorization", "").replaceFirst("^Bearer ", "");
        if (!doctorUid.equals(FirebaseAuth.uidForIdToken(token))) return Reply.error(401, "Unauthorized");
        switch (segments[3]) {
            case "connectPatient":
                return connectPatient(doctorUid, request);
            case "broadcastMessage":
                return broadcastMessage(doctorUid, request);
            default:
                return Reply.error(404, "Not Found");
        }
    }

    private static Reply connectPatient(String doctorUid, Map<String, Object> request) {
        String name = request.get("patientName") == null ? "" : request.get("patientName").toString().trim();
        String mobile = request.get("mobileNumber") == null ? "" : request.get("mobileNumber").toString().replaceAll("[\\s-]", "");
        Number amount = (Number) request.get("amount");
        Number months = (Number) request.get("months");
        if (name.isEmpty()) return Reply.error(422, "Please enter the patient's name");
        if (!mobile.matches("\\+\\d{8,15}")) return Reply.error(422, "Please enter a valid mobile number");
        if (months != null && months.intValue() < 1) return Reply.error(422, "A plan lasts at least one month");

        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> updates = new HashMap<>();
        String patientUid = patientWithMobile(mobile);
        if (patientUid == null) {
            patientUid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
            int space = name.indexOf(' ');
            updates.put("/patientProfiles/" + patientUid + "/firstName", space < 0 ? name : name.substring(0, space));
            updates.put("/patientProfiles/" + patientUid + "/lastName", space < 0 ? "" : name.substring(space + 1).trim());
            updates.put("/patientProfiles/" + patientUid + "/mobileNumber", mobile);
            if (FirebaseDatabase.valueAt("mobileNumbers/" + mobile) == null) {
                updates.put("/mobileNumbers/" + mobile, patientUid);
            }
        }
        if (FirebaseDatabase.valueAt("doctorSubscribers/" + doctorUid + "/" + patientUid) != null) {
            return Reply.error(422, "This patient is already connected");
        }

        long now = FirebaseStandIns.now();
        long endsAt = months == null ? now
                : Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault()).plusMonths(months.intValue()).toInstant().toEpochMilli();
        String planType = months == null ? "none" : "cash";
        Long fee = amount == null ? null : amount.longValue();
        String subscriptionId = root.child("subscriptions").push().getKey();

        Map<String, Object> subscription = new HashMap<>();
        subscription.put("doctorUid", doctorUid);
        subscription.put("patientUid", patientUid);
        subscription.put("startedAt", now);
        subscription.put("endsAt", endsAt);
        subscription.put("fee", fee);
        subscription.put("months", months);
        subscription.put("planType", planType);
        subscription.put("origin", request.get("origin"));
        updates.put("/subscriptions/" + subscriptionId, subscription);

        Map<String, Object> subscriber = new HashMap<>();
        subscriber.put("fullName", name);
        subscriber.put("subscriptionId", subscriptionId);
        subscriber.put("mobileNumber", mobile);
        subscriber.put("startedAt", now);
        subscriber.put("endsAt", endsAt);
        subscriber.put("fee", fee);
        subscriber.put("planType", planType);
        subscriber.put("caseNumber", "");
        updates.put("/doctorSubscribers/" + doctorUid + "/" + patientUid, subscriber);

        Map<String, Object> patientSubscription = new HashMap<>(subscriber);
        patientSubscription.remove("fullName");
        patientSubscription.remove("mobileNumber");
        patientSubscription.remove("caseNumber");
        updates.put("/patientSubscriptions/" + patientUid + "/" + doctorUid, patientSubscription);

        Object patientImage = FirebaseDatabase.valueAt("patientProfiles/" + patientUid + "/profileImageLastUpdatedOn");
        updates.put("/doctorChats/" + doctorUid + "/" + patientUid, chat(name, patientImage, now));
        Object doctor = FirebaseDatabase.valueAt("doctorProfiles/" + doctorUid);
        Map<String, Object> doctorProfile = doctor instanceof Map ? (Map<String, Object>) doctor : new HashMap<>();
        String doctorName = ("Dr. " + doctorProfile.getOrDefault("firstName", "") + " " + doctorProfile.getOrDefault("lastName", "")).trim();
        updates.put("/patientChats/" + patientUid + "/" + doctorUid, chat(doctorName, doctorProfile.get("profileImageLastUpdatedOn"), now));

        root.updateChildren(updates);
        return Reply.ok();
    }

    private static Map<String, Object> chat(String fullName, Object profileImageLastUpdatedOn, long now) {
        Map<String, Object> chat = new HashMap<>();
        chat.put("fullName", fullName);
        chat.put("lastMessageCreatedAt", now);
        chat.put("lastViewedAt", now);
        chat.put("archived", false);
        chat.put("profileImageLastUpdatedOn", profileImageLastUpdatedOn);
        return chat;
    }

    @SuppressWarnings("unchecked")
    private static String patientWithMobile(String mobile) {
        Object profiles = FirebaseDatabase.valueAt("patientProfiles");
        if (!(profiles instanceof Map)) return null;
        for (Map.Entry<String, Object> e : ((Map<String, Object>) profiles).entrySet()) {
            if (e.getValue() instanceof Map && mobile.equals(((Map<String, Object>) e.getValue()).get("mobileNumber"))) {
                return e.getKey();
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Reply broadcastMessage(String doctorUid, Map<String, Object> request) {
        String text = request.get("text") == null ? "" : request.get("text").toString();
        String storedAt = request.get("fileStoragePath") == null ? "" : request.get("fileStoragePath").toString();
        String mimeType = request.get("mimeType") == null ? "" : request.get("mimeType").toString();
        if (text.trim().isEmpty() && storedAt.isEmpty()) return Reply.error(422, "The message is empty");
        String group = GROUPS[0];
        Object filters = request.get("filters");
        if (filters instanceof Map) {
            for (Object value : ((Map<String, Object>) filters).values()) {
                for (String g : GROUPS) if (g.equals(value)) group = g;
            }
        }

        Object subscribers = FirebaseDatabase.valueAt("doctorSubscribers/" + doctorUid);
        if (!(subscribers instanceof Map)) return Reply.ok();
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        long now = FirebaseStandIns.now();
        Map<String, Object> updates = new HashMap<>();
        for (String patientUid : ((Map<String, Object>) subscribers).keySet()) {
            boolean onApp = FirebaseDatabase.valueAt("refreshTokens/" + patientUid) != null;
            if ((group.equals("docTalkPatients") && !onApp) || (group.equals("nonDocTalkPatients") && onApp)) continue;
            String thread = doctorUid + "|" + patientUid;
            Map<String, Object> message = new HashMap<>();
            message.put("text", text);
            message.put("type", "broadcast");
            message.put("sentBy", "doctor");
            message.put("createdAt", now);
            message.put("storedAt", storedAt);
            message.put("mimeType", mimeType);
            message.put("fileUid", "");
            message.put("savedInFirebase", true);
            message.put("shouldSendNotification", true);
            updates.put("/messages/" + thread + "/" + root.child("messages").child(thread).push().getKey(), message);
            for (String chat : new String[]{"/doctorChats/" + doctorUid + "/" + patientUid, "/patientChats/" + patientUid + "/" + doctorUid}) {
                updates.put(chat + "/lastMessageCreatedAt", now);
                updates.put(chat + "/lastMessageSentBy", "doctor");
                updates.put(chat + "/lastMessageText", text);
                updates.put(chat + "/lastMessageType", "broadcast");
            }
        }
        root.updateChildren(updates);
        return Reply.ok();
    }
}
