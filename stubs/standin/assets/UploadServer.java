/*
 * Stand-in for the picture upload server (not the real one): a local HTTP server on 127.0.0.1 at a
 * free port (JDK's com.sun.net.httpserver). A multipart POST to url has its first file part stored
 * in folder under the file name it was sent with, and is answered 200; anything else gets 400. A
 * profile picture (query "type=PROFILE_PIC", with the user's "uid") is stored instead as that user's
 * avatar, avatar/up/<millions>/<thousands>/<uid>.jpg, and the game server stand-in is told its path.
 * Point the drarora.upload.url setting at url; stop() ends it.
 */
package standin.assets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import standin.server.GameServerStandIn;

public class UploadServer {
	public final File folder;
	public final String url;
	final HttpServer server;

	public UploadServer(File folder) throws IOException {
		this.folder = folder;
		folder.mkdirs();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/upload", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(store(exchange) ? 200 : 400, -1);
				exchange.close();
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
	}

	boolean store(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.contains("boundary=")) {
			return false;
		}
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		String body = new String(out.toByteArray(), "ISO-8859-1");
		int name = body.indexOf("filename=\"");
		int data = body.indexOf("\r\n\r\n", name);
		int end = body.indexOf("\r\n" + boundary, data);
		if (name < 0 || data < 0 || end < 0) {
			return false;
		}
		String fileName = new File(body.substring(name + 10, body.indexOf('"', name + 10))).getName();
		String query = String.valueOf(exchange.getRequestURI().getQuery());
		boolean avatar = query.contains("type=PROFILE_PIC");
		int uid = avatar ? Integer.parseInt(query.replaceAll(".*uid=(\\d+).*", "$1")) : 0;
		String avatarPath = "up/" + uid / 1000000 + "/" + uid / 1000 % 1000 + "/" + uid;
		File target = new File(folder, avatar ? "avatar/" + avatarPath + ".jpg" : fileName);
		target.getParentFile().mkdirs();
		FileOutputStream file = new FileOutputStream(target);
		try {
			file.write(out.toByteArray(), data + 4, end - data - 4);
		} finally {
			file.close();
		}
		if (avatar) {
			GameServerStandIn.setAvatarPath(uid, avatarPath);
		}
		return true;
	}

	public void stop() {
		server.stop(0);
	}
}
