/*
 * Checks the photo flow of ImageUtil under Robolectric. Choosing a source starts an activity for
 * result with request code 101. onActivityResult turns the answer into a local file path: the
 * camera output file, a copy of a gallery content URI, or null on cancel. The upload test runs a
 * JDK HttpServer on a free loopback port and points GlobalVariable.PUNCH_POST_BASE_URL at it. It
 * then checks the multipart body and that the server's reply comes back unchanged.
 */
package in.ralnedex.punch.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import in.ralnedex.punch.util.GlobalVariable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The photo's way in (camera shot, gallery pick, cancel) and out (the multipart upload).
 */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {

	/**
	 * JUnit builds a new test instance per test, so each test gets its own started activity, which
	 * serves as the intent caller and as the owner of the content resolver.
	 */
	private Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void uploadPostsFieldsAndPhotoAndReturnsTheReply() throws Exception {
		// The handler thread fills both slots: first the method, URI and content type, then the
		// whole body; they are read only after the server stops.
		final String[] request = new String[2];
		// Port 0 lets the system choose a free port, which is read back from getAddress when
		// building the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				request[0] = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Content-Type");
				// The \\A delimiter makes the whole stream one token, and ISO-8859-1 maps each
				// byte to one char, so the raw photo bytes survive for the body check.
				request[1] = new Scanner(ex.getRequestBody(), "ISO-8859-1").useDelimiter("\\A").next();
				byte[] reply = "{\"status\":\"Success\",\"image\":\"http://h/u.jpg\"}".getBytes();
				ex.sendResponseHeaders(200, reply.length);
				ex.getResponseBody().write(reply);
				ex.close();
			}
		});
		server.start();
		File photo = File.createTempFile("shot", ".jpg");
		Files.write(photo.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 'j', 'p', 'g' });
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", "1");
		params.put("caption", "MG Road");
		// A null value is put in on purpose; the body check below expects this field to be left
		// out entirely.
		params.put("latitude", null);
		// The server is stopped in finally so a failed upload does not leave the port bound.
		try {
			GlobalVariable.PUNCH_POST_BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			assertEquals("{\"status\":\"Success\",\"image\":\"http://h/u.jpg\"}", ImageUtil.uploadImage(photo.getPath(), params));
		} finally {
			server.stop(0);
		}

		// The path is /post because the base URL ends in a slash; only the prefix is matched, so
		// any boundary value passes.
		assertTrue(request[0], request[0].startsWith("POST /post multipart/form-data; boundary="));
		assertTrue(request[1].contains("name=\"user_id\"\r\n\r\n1\r\n"));
		assertTrue(request[1].contains("name=\"caption\"\r\n\r\nMG Road\r\n"));
		assertFalse(request[1].contains("latitude"));
		// Each part is a header, a blank line, the value and CRLF; the photo part adds the file
		// name and the image/jpeg type, then the exact bytes written above.
		assertTrue(request[1].contains("name=\"image\"; filename=\"" + photo.getName()
				+ "\"\r\nContent-Type: image/jpeg\r\n\r\n\u00FF\u00D8jpg\r\n"));
	}

	@Test
	public void aCameraShotGivesTheFileTheChooserNamed() {
		ImageUtil.openImageIntent(activity);
		assertEquals(101, shadowOf(activity).getNextStartedActivityForResult().requestCode);

		// A camera result comes with no data intent, so the path comes from the static
		// outputFileUri that openImageIntent set.
		String path = ImageUtil.onActivityResult(activity, 101, Activity.RESULT_OK, null);
		assertEquals(ImageUtil.outputFileUri.getPath(), path);
		assertTrue(new File(path).getName().startsWith("IMG_"));
	}

	@Test
	public void aGalleryPickIsCopiedToALocalFile() throws Exception {
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("jpg".getBytes()));

		// With a data URI, the content is read through the resolver and copied into a new file,
		// whose path is returned.
		String path = ImageUtil.onActivityResult(activity, 101, Activity.RESULT_OK, new Intent().setData(picked));
		assertArrayEquals("jpg".getBytes(), Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void aCancelGivesNoPath() {
		// A cancelled result gives null instead of a path.
		assertNull(ImageUtil.onActivityResult(activity, 101, Activity.RESULT_CANCELED, null));
	}
}
