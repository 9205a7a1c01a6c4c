// Stand-in for the app's back end (not to be had): a small server on this machine that serves only the calls the
// app makes, from its own data: the pages and files under its www folder, the accounts given at its start, the
// tokens it issues, the images uploaded to it and the version code it is started with.
// Start: java stubserver.StubServer <port> <www folder> <version code> <name:password>...
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

public class StubServer extends NanoHTTPD {
    private final File www;
    private final File uploads;
    private final int versionCode;
    private final Map<String, String> accounts;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public StubServer(int port, File www, int versionCode, Map<String, String> accounts) throws Exception {
        super("127.0.0.1", port);
        this.www = www;
        this.uploads = Files.createTempDirectory("xyys-uploads").toFile();
        this.versionCode = versionCode;
        this.accounts = accounts;
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> accounts = new HashMap<String, String>();
        for (int i = 3; i < args.length; i++)
            accounts.put(args[i].substring(0, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
        StubServer server = new StubServer(Integer.parseInt(args[0]), new File(args[1]), Integer.parseInt(args[2]), accounts);
        server.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("server stand-in on http://127.0.0.1:" + server.getListeningPort());
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            Map<String, String> files = new HashMap<String, String>();
            if (session.getMethod() == Method.POST)
                session.parseBody(files);
            Map<String, List<String>> params = session.getParameters();
            String uri = session.getUri();
            String action = param(params, "action");
            if (uri.equals("/app/www/login/login.html") && params.containsKey("login_name"))
                return json(login(param(params, "login_name"), param(params, "login_password")));
            if (uri.equals("/app/service/clientlogin.ashx") && "testtoken".equals(action))
                return json(testtoken(param(params, "token")));
            if (uri.equals("/app/service/client.ashx") && "uploadfile".equals(action))
                return json(uploadfile(param(params, "token"), files, "http://" + session.getHeaders().get("host")));
            if (uri.equals("/app/service/client.ashx") && "getversion".equals(action))
                return json("{\"success\":true,\"versioncode\":" + versionCode + ",\"url\":\"/app/download/xyys.apk\"}");
            File file = uri.startsWith("/upload/") ? new File(uploads, uri.substring(8)) : new File(www, uri);
            if (!file.isFile())
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found: " + uri);
            return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(uri), new FileInputStream(file), file.length());
        } catch (Exception ex) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(ex));
        }
    }

    private String login(String name, String password) {
        if (name == null || !accounts.containsKey(name) || !accounts.get(name).equals(password))
            return "{\"success\":0,\"msg\":\"用户名或密码错误\"}";
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return "{\"success\":1,\"entity\":{\"token\":\"" + token + "\"}}";
    }

    // a token that was issued is exchanged for a new one
    private String testtoken(String token) {
        if (token == null || !tokens.remove(token))
            return "{\"success\":false,\"message\":\"token无效\"}";
        String newtoken = UUID.randomUUID().toString();
        tokens.add(newtoken);
        return "{\"success\":true,\"message\":\"" + newtoken + "\"}";
    }

    // stores upfile0..n and answers the addresses they are served at
    private String uploadfile(String token, Map<String, String> files, String base) throws Exception {
        if (token == null || !tokens.contains(token))
            return "{\"success\":false,\"message\":\"token无效\"}";
        List<String> rows = new ArrayList<String>();
        // NanoHTTPD appends their count to the file parts after the first: upfile1 arrives as upfile11
        for (int i = 0; files.containsKey("upfile" + i + (i > 0 ? i : "")); i++) {
            String name = UUID.randomUUID() + ".jpg";
            Files.copy(new File(files.get("upfile" + i + (i > 0 ? i : ""))).toPath(), new File(uploads, name).toPath());
            rows.add("\"" + base + "/upload/" + name + "\"");
        }
        if (rows.isEmpty())
            return "{\"success\":false,\"message\":\"没有文件\"}";
        return "{\"success\":true,\"rows\":" + rows + "}";
    }

    private static String param(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private Response json(String text) {
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", text);
    }
}
