/*
 * A stand-in for the Mobi Security app's server, which cannot be had: the SOAP service
 * (/mobiservices/MobiService.asmx), the backup site (/phonebackup/...) and the antivirus signature
 * list (/services/signature_list.txt), as the app's callers use them (see shared/server.md).
 * Its licence part always refuses: CheckUser and Registration never pass, whatever they are sent,
 * and nothing the app sends creates an account; accounts come from addAccount or --account.
 * Data is kept in memory.
 *
 * Alone: java stubs/mobiservice/MobiServiceStub.java [--port N] [--account IMEI,IMSI,MOBILE,PASSWORD,NAME]...
 * (port 80 by default; the signature list is read from stubs/mobiservice/signature_list.txt under the
 * system property basedir, else the current directory).
 */
package mobiservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MobiServiceStub {

	/** The app's CommonEnviornment.Webservices_Key. */
	public static final String KEY = "MobiSecurityKey";

	private final HttpServer server;
	/** IMEI -> the account's fields: IMEI, IMSI, MobileNo, Password, Name, then whatever the app stores. */
	private final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
	/** "IMEI/Backup_1/name" -> stored bytes, and the same key -> type letter (V, M, I, A, S). */
	private final Map<String, byte[]> files = new LinkedHashMap<>();
	private final Map<String, String> types = new HashMap<>();
	/** "IMEI_T~name" -> chunks by number, between START and END. */
	private final Map<String, TreeMap<Integer, String>> uploads = new HashMap<>();
	private final List<String> errorLog = new ArrayList<>();
	private final List<String> mails = new ArrayList<>();

	private MobiServiceStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static MobiServiceStub start(int port) throws IOException {
		return new MobiServiceStub(port);
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public synchronized void addAccount(String imei, String imsi, String mobile, String password, String name) {
		Map<String, String> a = new LinkedHashMap<>();
		a.put("IMEI", imei);
		a.put("IMSI", imsi);
		a.put("MobileNo", mobile);
		a.put("Password", password);
		a.put("Name", name);
		accounts.put(imei, a);
	}

	/** A copy of the account's stored fields, or null. */
	public synchronized Map<String, String> account(String imei) {
		return accounts.containsKey(imei) ? new LinkedHashMap<>(accounts.get(imei)) : null;
	}

	/** A stored backup file (name as uploaded), or null. */
	public synchronized byte[] file(String imei, String name) {
		return files.get(imei + "/Backup_1/" + name);
	}

	public synchronized List<String> errorLog() {
		return new ArrayList<>(errorLog);
	}

	public synchronized List<String> mails() {
		return new ArrayList<>(mails);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.equals("/mobiservices/MobiService.asmx")) {
				soap(ex, body);
			} else if (path.equals("/phonebackup/Login.aspx")) {
				send(ex, 200, accounts.containsKey(q.get("imei")) ? "SUCCESS" : "Invalid");
			} else if (path.equals("/phonebackup/DumpData.aspx") || path.equals("/phonebackup/Dumpcontact.aspx")) {
				send(ex, 200, dump(new String(body, StandardCharsets.UTF_8), path.endsWith("DumpData.aspx")));
			} else if (path.equals("/phonebackup/Audio_and_video.aspx")) {
				String imei = q.get("IMEI"), type = "Video".equals(q.get("Type")) ? "V" : "Audio".equals(q.get("Type")) ? "M" : "";
				StringBuilder json = new StringBuilder();
				for (String k : files.keySet()) {
					if (k.startsWith(imei + "/") && types.get(k).equals(type)) {
						json.append(json.length() == 0 ? "" : ",").append("{\"URLs\":\"http://")
								.append(ex.getRequestHeaders().getFirst("Host")).append("/phonebackup/users/").append(esc(k)).append("\"}");
					}
				}
				send(ex, 200, "[" + (json.length() == 0 ? "{\"URLs\":\"NA\"}" : json) + "]");
			} else if (path.startsWith("/phonebackup/users/") && path.endsWith("/masterlist.txt")) {
				String imei = path.substring(19, path.length() - 15);
				StringBuilder list = new StringBuilder();
				for (String k : files.keySet()) {
					if (k.startsWith(imei + "/") && types.get(k).equals("I")) {
						list.append(imei).append("_I~Backup_1\\Image\\").append(k.substring(k.lastIndexOf('/') + 1)).append("\r\n");
					}
				}
				send(ex, 200, list.toString());
			} else if (path.startsWith("/phonebackup/users/")) {
				// users/IMEI/Backup_1/name or users/IMEI/IMEI_I~Backup_1\Image\name ('\' as '/' or %5C too)
				String rest = path.substring(19).replace('\\', '/');
				String imei = rest.substring(0, Math.max(rest.indexOf('/'), 0));
				String[] segs = rest.substring(Math.max(rest.indexOf('~'), imei.length()) + 1).split("/");
				byte[] data = files.get(imei + "/" + segs[0] + "/" + segs[segs.length - 1]);
				send(ex, data == null ? 404 : 200, data == null ? "Not found".getBytes(StandardCharsets.UTF_8) : data, "application/octet-stream");
			} else if (path.equals("/services/signature_list.txt")) {
				send(ex, 200, Files.readAllBytes(Paths.get(System.getProperty("basedir", "."), "stubs/mobiservice/signature_list.txt")), "text/plain");
			} else {
				send(ex, 404, "Not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, e.toString());
		}
	}

	/** One message of an upload: "IMEI_T~name~START~n", "IMEI_T~name~k~chunk" or "IMEI_T~name~END~n". */
	private String dump(String msg, boolean base64) {
		String[] p = msg.split("~", 4);
		if (p.length < 4 || p[0].lastIndexOf('_') < 0 || !accounts.containsKey(p[0].substring(0, p[0].lastIndexOf('_')))) {
			return "Invalid";
		}
		String id = p[0] + "~" + p[1];
		if (p[2].equals("START")) {
			uploads.put(id, new TreeMap<>());
			return "STARTED";
		}
		TreeMap<Integer, String> chunks = uploads.get(id);
		if (chunks == null) {
			return "Error: no START for " + p[1];
		}
		if (!p[2].equals("END")) {
			chunks.put(Integer.valueOf(p[2]), p[3]);
			return "RECEIVED";
		}
		uploads.remove(id);
		String joined = String.join("", chunks.values());
		String key = p[0].substring(0, p[0].lastIndexOf('_')) + "/Backup_1/" + p[1];
		files.put(key, base64 ? Base64.getMimeDecoder().decode(joined) : joined.getBytes(StandardCharsets.UTF_8));
		types.put(key, p[0].substring(p[0].lastIndexOf('_') + 1));
		return "SUCCESS";
	}

	private void soap(HttpExchange ex, byte[] body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
		Element call = null;
		for (Node n = doc.getElementsByTagNameNS("*", "Body").item(0).getFirstChild(); n != null && call == null; n = n.getNextSibling()) {
			call = n instanceof Element ? (Element) n : null;
		}
		Map<String, String> in = new HashMap<>();
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				in.put(n.getLocalName(), n.getTextContent());
			}
		}
		String method = call.getLocalName();
		String result = call(method, in);
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><"
				+ method + "Response xmlns=\"" + call.getNamespaceURI() + "\"><" + method + "Result>"
				+ result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + method + "Result></"
				+ method + "Response></soap:Body></soap:Envelope>";
		send(ex, 200, xml.getBytes(StandardCharsets.UTF_8), "text/xml; charset=utf-8");
	}

	/** The work of one SOAP method, answered in that method's own form. */
	private String call(String method, Map<String, String> in) {
		Map<String, String> a = accounts.get(in.get("IMEI"));
		switch (method) {
		case "CheckUser":
			return "[{\"Message\":\"not exists\",\"Usertype\":\"\",\"LicenseType\":\"\"}]";
		case "Registration":
			return "[{\"Message\":\"Invalid card number or pin number\",\"Usertype\":\"\",\"LicenseType\":\"FAILED\"}]";
		case "ForgotPassword":
			if (a == null) {
				return "Failed";
			}
			mails.add("To " + a.get("Name") + " (" + a.get("MobileNo") + "): your Mobi Security password is " + a.get("Password"));
			System.out.println("Mail: " + mails.get(mails.size() - 1));
			return "Success";
		case "erroLogInSQLTable":
			errorLog.add(in.get("erroLogLoc") + ": " + in.get("erroLog"));
			System.out.println("Error log: " + errorLog.get(errorLog.size() - 1));
			return "Success";
		}
		String error = !KEY.equals(in.get("Key")) ? "Invalid key" : a == null ? "Account does not exist" : null;
		switch (method) {
		case "InsuranceDetails":
			for (String k : new String[] { "StoreName", "SotreAreaName", "UserAddress", "UserPinCode", "MobileInvoiceNo",
					"MobileInvoiceDate", "MobileInvoiceValue", "MobileMake", "MobileModel", "IMEI", "IMSI" }) {
				error = error == null && isEmpty(in.get(k)) ? k + " is empty" : error;
			}
			if (error != null) {
				return "[{\"Message\":\"" + error + "\",\"Usertype\":\"\",\"LicenseType\":\"\"}]";
			}
			a.putAll(in);
			a.remove("Key");
			return "[{\"Message\":\"Valid\",\"Usertype\":\"OLD\",\"LicenseType\":\"WI\"}]";
		case "NomineeDetails":
			error = error == null && isEmpty(in.get("NomineeName1")) ? "Please enter nominee name"
					: error == null && isEmpty(in.get("RelationShip1")) ? "Please enter relationship" : error;
			if (error == null) {
				for (String k : new String[] { "NomineeName1", "RelationShip1", "DOB", "insDOB" }) {
					a.put(k, in.get(k));
				}
			}
			return message(error == null ? "Valid" : error);
		case "Recepients":
			error = error == null && isEmpty(in.get("RecpNo1")) && isEmpty(in.get("RecpNo2")) ? "Please enter a recipient" : error;
			if (error == null) {
				for (String k : new String[] { "RecpName1", "RecpNo1", "RecpName2", "RecpNo2" }) {
					if (!isEmpty(in.get(k))) {
						a.put(k, in.get(k));
					}
				}
			}
			return message(error != null ? error : "Change".equals(in.get("CommandType")) ? "Your recipients is changed successfully" : "Valid");
		case "ChangePassword":
			error = error == null && !a.get("Password").equals(in.get("OldPassword")) ? "Your current password is wrong" : error;
			if (error == null) {
				a.put("Password", in.get("NewPass"));
			}
			return message(error == null ? "Your password is changed successfully" : error);
		case "ChangeNumber":
			if (error != null || !a.get("MobileNo").equals(in.get("OldMobileno"))) {
				return error != null ? error : "NotExist";
			}
			a.put("MobileNo", in.get("NewMobileno"));
			return "Your mobile number is changed successfully";
		default:
			return message("Unknown method " + method);
		}
	}

	private static String message(String m) {
		return "[{\"Message\":\"" + esc(m) + "\"}]";
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String esc(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return q;
	}

	private static void send(HttpExchange ex, int code, String text) throws IOException {
		send(ex, code, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
	}

	private static void send(HttpExchange ex, int code, byte[] data, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = 80;
		List<String[]> add = new ArrayList<>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--port")) {
				port = Integer.parseInt(args[i + 1]);
			} else if (args[i].equals("--account")) {
				add.add(args[i + 1].split(",", 5));
			}
		}
		MobiServiceStub stub = start(port);
		for (String[] a : add) {
			stub.addAccount(a[0], a[1], a[2], a[3], a[4]);
		}
		System.out.println("MobiServiceStub listening on port " + stub.port() + ", accounts " + stub.accounts.keySet());
	}
}
