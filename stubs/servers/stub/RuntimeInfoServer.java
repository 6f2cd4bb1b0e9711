package stub;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

/**
 * Stand-in for the runtime-info server. POST /info with "token=..." answers ret "1" and the runtime's info (msg)
 * for its token, ret "0" for another. GET /files/NAME serves the runtime files, each NAME holding the MD5 of its
 * bytes: egret-dex.jar, and for each ABI a zip that holds libegret.so.
 */
public class RuntimeInfoServer extends LoopbackServer {
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final JSONObject msg = new JSONObject();
    private final String token;

    public RuntimeInfoServer(String token, String runtimeVersion) throws Exception {
        this.token = token;
        msg.put("gameUrl", url() + "/game/index.html").put("gameWelcomeUrl", url() + "/game/welcome.html")
                .put("runtimeVer", runtimeVersion).put("gameVer", "1").put("isClearCache", "0").put("mode", 1)
                .put("nativeRender", "1").put("jar", add(".jar", ("egret runtime " + runtimeVersion).getBytes()));
        for (String abi : new String[] {"armeabi", "v7a", "x86"}) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("libegret.so"));
                out.write(("libegret " + abi + " " + runtimeVersion).getBytes());
            }
            msg.put(abi, add(".zip", zip.toByteArray()));
        }
    }

    /** Serves the bytes under a name made of their hash, and returns its path. */
    public String add(String suffix, byte[] content) throws Exception {
        String name = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
        files.put(name + suffix, content);
        return "/files/" + name + suffix;
    }

    @Override
    protected byte[] answer(String path, String body) throws Exception {
        if (path.equals("/info")) {
            JSONObject info = new JSONObject().put("ret", body.equals("token=" + token) ? "1" : "0").put("msg", msg);
            return info.toString().getBytes(StandardCharsets.UTF_8);
        }
        return path.startsWith("/files/") ? files.get(path.substring("/files/".length())) : null;
    }
}
