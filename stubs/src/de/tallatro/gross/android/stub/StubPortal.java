/*
 * Stand-in for the eKanban portal, the app's server, which can't be had here. A small HTTPS server
 * on 127.0.0.1:443 (MockWebServer) that answers every request the app makes, computed from the
 * data file stubs/data/portal-data.json: users with passwords, roles and permissions; concerns,
 * branches, locations, racks, shelves, container places, containers and their articles; the
 * about pages; article pictures in stubs/data/articleimages. The app reaches it at its own host
 * URIs through stubs/hosts (-Djdk.net.hosts.file) and trusts its certificate through
 * javax.net.ssl.trustStore, both set before the app builds its HTTP client.
 *
 * Tests start and stop it themselves; run on its own (until stopped):
 *   mvn -q test-compile exec:java -Dexec.mainClass=de.tallatro.gross.android.stub.StubPortal -Dexec.classpathScope=test
 */
package de.tallatro.gross.android.stub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.codehaus.jackson.map.ObjectMapper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

@SuppressWarnings("unchecked")
public class StubPortal extends Dispatcher {

	private static final String[] HOSTS = { "de.app.example", "pl.app.example", "hu.app.example" };
	private static HeldCertificate certificate;

	private final ObjectMapper mapper = new ObjectMapper();
	private final Map<String, Object> data;
	private final String basePath;
	private final MockWebServer server = new MockWebServer();
	/** Uploaded lists by uuid, as the app posted them. */
	private final Map<String, Map<String, Object>> barcodelists = new LinkedHashMap<>();
	/** How long each answer waits, in milliseconds. */
	private volatile long delay;

	public StubPortal() throws IOException {
		try (InputStream in = StubPortal.class.getResourceAsStream("/portal-data.json")) {
			data = mapper.readValue(in, Map.class);
		}
		basePath = (String) data.get("basePath");
	}

	public static void main(String[] args) throws Exception {
		new StubPortal().start();
		System.out.println("Stand-in portal on https://127.0.0.1:443 (" + String.join(", ", HOSTS) + ")");
		Thread.currentThread().join();
	}

	public StubPortal start() throws Exception {
		HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
				.heldCertificate(certificate()).build();
		server.useHttps(serverCertificates.sslSocketFactory(), false);
		server.setDispatcher(this);
		server.start(InetAddress.getByName("127.0.0.1"), 443);
		return this;
	}

	public void stop() throws IOException {
		server.shutdown();
	}

	/** Lets every later answer wait half a second, as on a slow network. */
	public void answerSlowly() {
		delay = 500;
	}

	/** Withdraws a permission from a role of the data, as an administrator of the portal would. */
	public void withdrawPermission(String role, String permission) {
		rolePermissions(role).remove(permission);
	}

	/** One certificate for the three host names per JVM, trusted through javax.net.ssl.trustStore. */
	private static synchronized HeldCertificate certificate() throws Exception {
		if (certificate == null) {
			HeldCertificate.Builder builder = new HeldCertificate.Builder().commonName(HOSTS[0]);
			for (String host : HOSTS) {
				builder.addSubjectAlternativeName(host);
			}
			certificate = builder.build();
			KeyStore trustStore = KeyStore.getInstance("PKCS12");
			trustStore.load(null, null);
			trustStore.setCertificateEntry("portal", certificate.certificate());
			File file = File.createTempFile("portal-truststore", ".p12");
			file.deleteOnExit();
			try (FileOutputStream out = new FileOutputStream(file)) {
				trustStore.store(out, "portal".toCharArray());
			}
			System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
			System.setProperty("javax.net.ssl.trustStorePassword", "portal");
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		}
		return certificate;
	}

	@Override
	public MockResponse dispatch(RecordedRequest request) {
		try {
			Thread.sleep(delay);
			HttpUrl url = request.getRequestUrl();
			String path = url.encodedPath();
			if (path.startsWith(basePath + "/")) {
				Map<String, Object> user = authenticate(request.getHeader("Authorization"));
				if (user == null) {
					return new MockResponse().setResponseCode(401).addHeader("WWW-Authenticate", "Basic realm=\"portal\"");
				}
				List<String> segments = url.pathSegments().subList(basePath.split("/").length - 1, url.pathSegments().size());
				return api(request, user, segments);
			}
			if (path.matches("/about-android_[a-z]+\\.html")) {
				String page = (String) ((Map<String, Object>) data.get("about")).get(path.substring(15, path.length() - 5));
				return page == null ? new MockResponse().setResponseCode(404)
						: new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(page);
			}
			if (path.equals("/containerSticker")) {
				Map<String, Object> found = findContainer(url.queryParameter("containerCode"));
				return found == null ? new MockResponse().setResponseCode(404) : png(sticker(url.queryParameter("containerCode")));
			}
			if (path.equals("/media") && url.queryParameter("mediafile") != null) {
				String file = url.queryParameter("mediafile");
				InputStream in = file.matches("articleimages/[\\w.-]+") ? StubPortal.class.getResourceAsStream("/" + file) : null;
				if (in != null) {
					try (InputStream picture = in) {
						return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().readFrom(picture));
					}
				}
			}
			return new MockResponse().setResponseCode(404);
		} catch (Exception e) {
			return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
		}
	}

	private MockResponse api(RecordedRequest request, Map<String, Object> user, List<String> segments) throws IOException {
		String first = segments.get(0);
		if (segments.size() == 1 && first.equals("login")) {
			return json(userJson(user));
		}
		if (segments.size() == 1 && first.equals("concerns")) {
			List<Object> concerns = new ArrayList<>();
			for (Map<String, Object> concern : list(data, "concerns")) {
				concerns.add(concernJson(concern));
			}
			return json(concerns);
		}
		if (segments.size() == 1 && first.equals("transferBarcodeList") && request.getMethod().equals("POST")) {
			if (!permissions(user).contains("PERM_SCANRACK")) {
				return new MockResponse().setResponseCode(403);
			}
			Map<String, Object> barcodelist = mapper.readValue(request.getBody().readUtf8(), Map.class);
			book(barcodelist);
			barcodelists.put((String) barcodelist.get("uuid"), barcodelist);
			return json(new LinkedHashMap<>());
		}
		if (segments.size() == 1 && first.equals("unhandledbarcodelists")) {
			List<String> unhandled = new ArrayList<>();
			for (Map<String, Object> barcodelist : barcodelists.values()) {
				for (Map<String, Object> barcode : list(barcodelist, "barcodes")) {
					if (findContainer((String) barcode.get("barcode")) == null) {
						unhandled.add((String) barcodelist.get("uuid"));
						break;
					}
				}
			}
			return json(unhandled);
		}
		if (segments.size() >= 2) {
			String code = segments.get(1);
			String text = segments.size() == 4 && segments.get(2).equals("search") ? segments.get(3) : null;
			if (first.equals("concern")) {
				Map<String, Object> concern = find(list(data, "concerns"), code);
				if (concern != null && segments.size() == 2) {
					return json(concernJson(concern));
				}
				if (concern != null && text != null) {
					return json(matching(list(concern, "branches"), text));
				}
			}
			if (first.equals("branch")) {
				Map<String, Object> branch = findBranch(code);
				if (branch != null && segments.size() == 2) {
					Map<String, Object> result = named(branch);
					result.put("locations", namedAll(list(branch, "locations")));
					return json(result);
				}
				if (branch != null && text != null) {
					return json(matching(list(branch, "locations"), text));
				}
			}
			if (first.equals("location") && segments.size() == 2) {
				Map<String, Object> location = findLocation(code);
				if (location != null) {
					return json(locationJson(location));
				}
			}
			if (first.equals("container") && segments.size() == 2) {
				Map<String, Object> found = findContainer(code);
				if (found != null) {
					return json(found);
				}
			}
		}
		return new MockResponse().setResponseCode(404);
	}

	private Map<String, Object> authenticate(String authorization) {
		if (authorization != null && authorization.startsWith("Basic ")) {
			String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
			for (Map<String, Object> user : list(data, "users")) {
				if (user.get("username").equals(credentials[0]) && credentials.length == 2 && user.get("password").equals(credentials[1])) {
					return user;
				}
			}
		}
		return null;
	}

	private Set<String> permissions(Map<String, Object> user) {
		Set<String> permissions = new LinkedHashSet<>();
		if (Boolean.TRUE.equals(user.get("usePermissions"))) {
			permissions.addAll((List<String>) user.get("permissions"));
		} else {
			for (String role : (List<String>) user.get("roles")) {
				permissions.addAll(rolePermissions(role));
			}
		}
		return permissions;
	}

	private Map<String, Object> userJson(Map<String, Object> user) {
		Map<String, Object> result = new LinkedHashMap<>();
		for (String key : new String[] { "username", "usePermissions" }) {
			result.put(key, user.get(key));
		}
		result.put("permissions", codes((List<String>) user.get("permissions")));
		List<Object> roles = new ArrayList<>();
		for (String role : (List<String>) user.get("roles")) {
			roles.add(Map.of("permissions", codes(rolePermissions(role))));
		}
		result.put("ekanbanRoles", roles);
		return result;
	}

	private Map<String, Object> concernJson(Map<String, Object> concern) {
		Map<String, Object> result = named(concern);
		result.put("branches", namedAll(list(concern, "branches")));
		return result;
	}

	/** A location with its racks, shelves, places and containers, each container as detailed. */
	private Map<String, Object> locationJson(Map<String, Object> location) {
		Map<String, Object> result = named(location);
		List<Object> racks = new ArrayList<>();
		for (Map<String, Object> rack : list(location, "racks")) {
			Map<String, Object> rackJson = new LinkedHashMap<>(rack);
			List<Object> shelves = new ArrayList<>();
			for (Map<String, Object> shelf : list(rack, "shelves")) {
				Map<String, Object> shelfJson = new LinkedHashMap<>(shelf);
				shelfJson.put("rackCode", rack.get("code"));
				shelfJson.put("containerPlaces", placesJson(list(shelf, "containerPlaces")));
				shelves.add(shelfJson);
			}
			rackJson.put("shelves", shelves);
			rackJson.put("unassignedContainerPlaces", placesJson(list(rack, "unassignedContainerPlaces")));
			rackJson.put("specialContainerPlaces", placesJson(list(rack, "specialContainerPlaces")));
			racks.add(rackJson);
		}
		result.put("racks", racks);
		return result;
	}

	private List<Object> placesJson(List<Map<String, Object>> places) {
		List<Object> result = new ArrayList<>();
		for (Map<String, Object> place : places) {
			Map<String, Object> placeJson = new LinkedHashMap<>(place);
			List<Object> containers = new ArrayList<>();
			for (Map<String, Object> container : list(place, "containers")) {
				Map<String, Object> detail = findContainer((String) container.get("code"));
				containers.add(detail);
			}
			placeJson.put("containers", containers);
			placeJson.put("empty", containers.isEmpty());
			result.add(placeJson);
		}
		return result;
	}

	/**
	 * The container with the data's defaults and where it stands: branch, location, rack, shelf
	 * and place; null for an unknown code.
	 */
	private Map<String, Object> findContainer(String code) {
		for (Map<String, Object> concern : list(data, "concerns")) {
			for (Map<String, Object> branch : list(concern, "branches")) {
				for (Map<String, Object> location : list(branch, "locations")) {
					for (Map<String, Object> rack : list(location, "racks")) {
						for (Map<String, Object> shelf : list(rack, "shelves")) {
							for (Map<String, Object> place : list(shelf, "containerPlaces")) {
								Map<String, Object> found = containerIn(place, code, branch, location, rack);
								if (found != null) {
									found.put("shelfCode", shelf.get("code"));
									found.put("shelfNumber", shelf.get("shelf"));
									return found;
								}
							}
						}
						for (String kind : new String[] { "unassignedContainerPlaces", "specialContainerPlaces" }) {
							for (Map<String, Object> place : list(rack, kind)) {
								Map<String, Object> found = containerIn(place, code, branch, location, rack);
								if (found != null) {
									boolean special = kind.startsWith("special");
									found.put("specialContainer", special);
									if (special) {
										found.put("containerPlace", Map.of("code", place.get("code"),
												"specialForRack", Map.of("code", rack.get("code"), "rack", rack.get("rack"))));
									}
									return found;
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	private Map<String, Object> containerIn(Map<String, Object> place, String code, Map<String, Object> branch,
			Map<String, Object> location, Map<String, Object> rack) {
		for (Map<String, Object> container : list(place, "containers")) {
			if (container.get("code").equals(code)) {
				Map<String, Object> result = new LinkedHashMap<>((Map<String, Object>) data.get("containerDefaults"));
				result.putAll(container);
				result.put("branchCode", branch.get("code"));
				result.put("locationCode", location.get("code"));
				result.put("rackCode", rack.get("code"));
				result.put("rackNumber", rack.get("rack"));
				result.put("containerPlaceCode", place.get("code"));
				result.put("containerPlaceNumber", place.get("place"));
				result.put("specialContainer", false);
				return result;
			}
		}
		return null;
	}

	/** Books each code of the list onto its container: one more scan, scanned at the code's time. */
	private void book(Map<String, Object> barcodelist) {
		for (Map<String, Object> barcode : list(barcodelist, "barcodes")) {
			Map<String, Object> container = containerData((String) barcode.get("barcode"));
			if (container != null) {
				Object scans = container.get("numberOfScans");
				container.put("numberOfScans", (scans == null ? 0 : ((Number) scans).intValue()) + 1);
				container.put("lastScannedDate", barcode.get("scannedAt"));
			}
		}
	}

	/** The container's own entry in the data, which booking changes. */
	private Map<String, Object> containerData(String code) {
		Map<String, Object> found = findContainer(code);
		if (found != null) {
			Map<String, Object> rack = find(list(findLocation((String) found.get("locationCode")), "racks"), (String) found.get("rackCode"));
			List<Map<String, Object>> places = new ArrayList<>();
			for (Map<String, Object> shelf : list(rack, "shelves")) {
				places.addAll(list(shelf, "containerPlaces"));
			}
			places.addAll(list(rack, "unassignedContainerPlaces"));
			places.addAll(list(rack, "specialContainerPlaces"));
			for (Map<String, Object> place : places) {
				Map<String, Object> container = find(list(place, "containers"), code);
				if (container != null) {
					return container;
				}
			}
		}
		return null;
	}

	/** The nodes, by code and name, below which a container matches the text. */
	private List<Object> matching(List<Map<String, Object>> nodes, String text) {
		List<Object> result = new ArrayList<>();
		for (Map<String, Object> node : nodes) {
			if (matches(node, text)) {
				result.add(named(node));
			}
		}
		return result;
	}

	/** Whether a container below the node has a code, article code or article name holding the text. */
	private boolean matches(Map<String, Object> node, String text) {
		String wanted = text.toLowerCase(Locale.ROOT);
		for (Map.Entry<String, Object> entry : node.entrySet()) {
			Object value = entry.getValue();
			if (entry.getKey().equals("containers")) {
				for (Map<String, Object> container : (List<Map<String, Object>>) value) {
					Map<String, Object> article = (Map<String, Object>) container.get("article");
					String words = container.get("code") + " " + (article == null ? "" : article.get("code") + " " + article.get("name1"));
					if (words.toLowerCase(Locale.ROOT).contains(wanted)) {
						return true;
					}
				}
			} else if (value instanceof List) {
				for (Object child : (List<Object>) value) {
					if (child instanceof Map && matches((Map<String, Object>) child, text)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private Map<String, Object> findBranch(String code) {
		for (Map<String, Object> concern : list(data, "concerns")) {
			Map<String, Object> branch = find(list(concern, "branches"), code);
			if (branch != null) {
				return branch;
			}
		}
		return null;
	}

	private Map<String, Object> findLocation(String code) {
		for (Map<String, Object> concern : list(data, "concerns")) {
			for (Map<String, Object> branch : list(concern, "branches")) {
				Map<String, Object> location = find(list(branch, "locations"), code);
				if (location != null) {
					return location;
				}
			}
		}
		return null;
	}

	private static Map<String, Object> find(List<Map<String, Object>> nodes, String code) {
		for (Map<String, Object> node : nodes) {
			if (code.equals(node.get("code"))) {
				return node;
			}
		}
		return null;
	}

	private static List<Map<String, Object>> list(Map<String, Object> node, String key) {
		Object value = node == null ? null : node.get(key);
		return value == null ? new ArrayList<>() : (List<Map<String, Object>>) value;
	}

	private List<String> rolePermissions(String role) {
		return (List<String>) ((Map<String, Object>) data.get("roles")).get(role);
	}

	/** Permission codes as the portal describes permissions. */
	private static List<Object> codes(List<String> permissions) {
		List<Object> result = new ArrayList<>();
		for (String permission : permissions) {
			result.add(Map.of("code", permission));
		}
		return result;
	}

	private static List<Object> namedAll(List<Map<String, Object>> nodes) {
		List<Object> result = new ArrayList<>();
		for (Map<String, Object> node : nodes) {
			result.add(named(node));
		}
		return result;
	}

	private static Map<String, Object> named(Map<String, Object> node) {
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("code", node.get("code"));
		result.put("name", node.get("name"));
		return result;
	}

	/** The code as a Code 128 barcode, drawn by zxing. */
	private static BufferedImage sticker(String code) {
		BitMatrix matrix = new Code128Writer().encode(code, BarcodeFormat.CODE_128, 300, 100);
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		return image;
	}

	private static MockResponse png(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(out.toByteArray()));
	}

	private MockResponse json(Object value) throws IOException {
		return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
				.setBody(mapper.writeValueAsString(value));
	}
}
