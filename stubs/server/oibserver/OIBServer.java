// Stand-in for the letters server, which cannot be had here (see the class comment below).
package oibserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the letters server, which cannot be had here: a small HTTP server on 127.0.0.1
 * under /oibmobile/ that answers every endpoint the app's OIBClients calls from an in-memory state
 * loaded from stubs/server/data.json at start (users, folders, senders and their letter types,
 * subscriptions, alerts, rules, letters). It does the work itself: letter filters, search, date
 * range and paging, flag, move, forward, folders, navigation counts, settings lists and their
 * updates, profile, terms, logout. Letters' PDFs are made from the letter's own data.
 * <p>
 * The session is the JSESSIONID cookie; an unknown or ended one gets
 * {"resultCode":2,"resultString":"Session expired"}. A request the server cannot handle (body
 * that is not JSON, fields of the wrong type) gets HTTP 500. The sign-in service is not rebuilt:
 * GET signin.do?user=ID signs ID in, answering as success.json does with the cookie set, or, for
 * a new user, 302 to termsandcondition.json.
 */
public class OIBServer {

	static final String DATA = "stubs/server/data.json";
	static final String PATH = "/oibmobile/";
	static final String EXPIRED = "{\"resultCode\":2,\"resultString\":\"Session expired\"}";
	static final int DUE_SOON_DAYS = 30;
	static final int EXPIRING_DAYS = 14;
	static final long FORWARD_LIMIT = 2L * 1024 * 1024;
	static final List<String> ALERT_TYPES = Arrays.asList("ALERT_NEW", "ALERT_UNREAD", "AUTO_FWD_NEW");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("ddMMyyyy");
	static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

	/** One letter, with its sub-letters (a single letter has one, under its own msgId). */
	static class Letter {
		String msgId, senderCode, subject, status, folderId, actionUrl;
		boolean flagged, expiring;
		LocalDateTime received;
		LocalDate due;
		int sizeKb;
		List<Letter> subs = new ArrayList<Letter>();
		String body;
	}

	static class Folder {
		String id, name, parentId;
	}

	/**
	 * Rules are kept, listed and edited but never applied: no code here moves a letter into
	 * folderId, so a letter's folder changes only through movecorrespondences.json or folder
	 * deletion rules.
	 */
	static class Rule {
		long id;
		String name, folderId;
		boolean allFlag;
		Set<String> types = new LinkedHashSet<String>(), senderLevel = new LinkedHashSet<String>();
	}

	static class User {
		String id, name, email, nric;
		boolean newUser, forAllFuture, alertOn;
		LocalDate since;
		List<Folder> folders = new ArrayList<Folder>();
		List<Letter> letters = new ArrayList<Letter>();
		Set<String> subscribed = new LinkedHashSet<String>(), senderLevel = new LinkedHashSet<String>();
		Map<String, Set<String>> alerts = new HashMap<String, Set<String>>();
		Map<String, Set<String>> alertSenderLevel = new HashMap<String, Set<String>>();
		List<Rule> rules = new ArrayList<Rule>();
	}

	private final HttpServer http;
	/**
	 * Every letter date, due date and subscription date is counted from this day, taken once at
	 * start: the data file holds offsets such as daysAgo and dueInDays, not dates, so the same
	 * data shows the same ages on any day, and a server left running past midnight keeps the old
	 * day.
	 */
	private final LocalDate today = LocalDate.now();
	private final Random random = new Random();
	private final List<Map<String, Object>> senders;
	private final List<Object> broadcasts;
	private final String terms;
	/**
	 * All changes (read status, flags, moves, folders, rules, settings, profile) live only in
	 * these maps; stopping and starting again reloads data.json and loses them.
	 */
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	/** JSESSIONID -> signed-in user. */
	private final Map<String, User> sessions = new HashMap<String, User>();
	/** Ids given to new folders and rules (above every id in the data). */
	private long nextId = 9000;

	/** Starts a server on 127.0.0.1:port (0 = a free port) with the data file's state. */
	public static OIBServer start(int port) {
		try {
			return new OIBServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("server replacement did not start: " + e, e);
		}
	}

	/** The server root as the app's BASE_URL would be, e.g. http://127.0.0.1:PORT/oibmobile/. */
	public String root() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + PATH;
	}

	public void stop() {
		http.stop(0);
	}

	@SuppressWarnings("unchecked")
	private OIBServer(int port) throws IOException {
		Map<String, Object> data = (Map<String, Object>) Json.parse(
				new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
		senders = (List<Map<String, Object>>) (Object) data.get("senders");
		broadcasts = list(data, "broadcasts");
		terms = (String) data.get("terms");
		for (Object u : list(data, "users")) {
			User user = loadUser((Map<String, Object>) u);
			users.put(user.id, user);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext(PATH, this::handle);
		http.start();
	}

	// ---- loading ----

	@SuppressWarnings("unchecked")
	private User loadUser(Map<String, Object> m) {
		User u = new User();
		u.id = (String) m.get("userId");
		u.name = (String) m.get("name");
		u.email = (String) m.get("email");
		u.nric = (String) m.get("nric");
		u.newUser = bool(m, "newUser");
		u.since = today.minusDays(num(m, "sinceDaysAgo", 0));
		for (Object o : list(m, "folders")) {
			Map<String, Object> f = (Map<String, Object>) o;
			Folder top = folder((String) f.get("folderId"), (String) f.get("folderName"), null);
			u.folders.add(top);
			for (Object s : list(f, "subFolders")) {
				Map<String, Object> sub = (Map<String, Object>) s;
				u.folders.add(folder((String) sub.get("subFolderId"), (String) sub.get("folderName"), top.id));
			}
		}
		Map<String, Object> subs = (Map<String, Object>) m.get("subscriptions");
		u.forAllFuture = bool(subs, "forAllFuture");
		u.subscribed.addAll((List<String>) (Object) list(subs, "subscribed"));
		u.senderLevel.addAll((List<String>) (Object) list(subs, "senderLevel"));
		Map<String, Object> alerts = (Map<String, Object>) m.get("alerts");
		u.alertOn = bool(alerts, "alertOn");
		for (String type : ALERT_TYPES) {
			u.alerts.put(type, new LinkedHashSet<String>((List<String>) (Object) list(alerts, type)));
			u.alertSenderLevel.put(type, new LinkedHashSet<String>());
		}
		for (Object o : list(m, "rules")) {
			Map<String, Object> r = (Map<String, Object>) o;
			Rule rule = new Rule();
			rule.id = num(r, "ruleId", 0);
			rule.name = (String) r.get("ruleName");
			rule.folderId = (String) r.get("moveToFolderId");
			rule.allFlag = bool(r, "allFlag");
			rule.types.addAll((List<String>) (Object) list(r, "types"));
			u.rules.add(rule);
		}
		String inbox = inbox(u).id;
		for (Object o : list(m, "letters")) {
			u.letters.add(letter((Map<String, Object>) o, inbox));
		}
		Map<String, Object> gen = (Map<String, Object>) m.get("generate");
		if (gen != null) {
			List<Object> templates = list(gen, "templates");
			for (int i = 0; i < num(gen, "count", 0); i++) {
				Map<String, Object> t = new HashMap<String, Object>((Map<String, Object>) templates.get(i % templates.size()));
				long daysAgo = num(gen, "firstDaysAgo", 0) + i * num(gen, "everyDays", 1);
				t.put("msgId", String.valueOf(num(gen, "firstId", 0) + i));
				t.put("subject", t.get("subject") + " - " + today.minusDays(daysAgo).format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH)));
				t.put("daysAgo", daysAgo);
				t.put("time", String.format("%02d%02d", 8 + i % 10, i * 7 % 60));
				t.put("status", i % num(gen, "unreadEvery", 1) == 0 ? "NEW" : "READ");
				t.put("flagged", i % num(gen, "flaggedEvery", 1) == 0);
				u.letters.add(letter(t, inbox));
			}
		}
		return u;
	}

	private static Folder folder(String id, String name, String parentId) {
		Folder f = new Folder();
		f.id = id;
		f.name = name;
		f.parentId = parentId;
		return f;
	}

	@SuppressWarnings("unchecked")
	private Letter letter(Map<String, Object> m, String inbox) {
		Letter l = new Letter();
		l.msgId = (String) m.get("msgId");
		l.senderCode = (String) m.get("senderCode");
		l.subject = (String) m.get("subject");
		l.body = (String) m.get("body");
		l.status = m.containsKey("status") ? (String) m.get("status") : "NEW";
		l.folderId = m.containsKey("folderId") ? (String) m.get("folderId") : inbox;
		l.actionUrl = (String) m.get("actionUrl");
		l.flagged = bool(m, "flagged");
		l.expiring = bool(m, "expiring");
		String time = m.containsKey("time") ? (String) m.get("time") : "0930";
		l.received = today.minusDays(num(m, "daysAgo", 0)).atTime(Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(2)));
		l.due = m.containsKey("dueInDays") ? today.plusDays(num(m, "dueInDays", 0)) : null;
		l.sizeKb = (int) num(m, "sizeKb", 0);
		for (Object o : list(m, "subs")) {
			Letter sub = letter((Map<String, Object>) o, inbox);
			sub.senderCode = l.senderCode;
			sub.received = l.received;
			sub.due = l.due;
			l.subs.add(sub);
		}
		if (l.subs.isEmpty()) {
			l.subs.add(l); // a single letter is its own only sub-letter
		}
		return l;
	}

	// ---- HTTP ----

	/** Routes one request: the public pages, else a call of the session's user (500 when it cannot be handled). */
	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(PATH.length());
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			String text = body.toString("UTF-8").trim();
			if (path.equals("signin.do")) {
				signIn(ex);
			} else if (path.startsWith("images/logos/") && path.endsWith(".png")) {
				logo(ex, path.substring(13, path.length() - 4));
			} else if (path.equals("termsandcondition.json") || path.equals("tc.do")) {
				send(ex, 200, "text/html; charset=UTF-8", terms.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("act.do")) {
				String ref = ex.getRequestURI().getQuery();
				send(ex, 200, "text/html; charset=UTF-8", ("<html><body><h2>Act on your letter</h2><p>Request "
						+ escape(ref == null ? "" : ref) + " received. This page stands in for the sender's own service.</p></body></html>")
						.getBytes(StandardCharsets.UTF_8));
			} else {
				@SuppressWarnings("unchecked")
				Map<String, Object> req = text.isEmpty() ? new HashMap<String, Object>() : (Map<String, Object>) Json.parse(text);
				User user = sessions.get(cookie(ex));
				Object answer = user == null ? null : answer(path, user, req, cookie(ex));
				if (answer instanceof byte[]) {
					send(ex, 200, "application/pdf", (byte[]) answer);
				} else if (answer == NOT_FOUND) {
					send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/json; charset=UTF-8",
							(answer == null ? EXPIRED : Json.write(answer)).getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", ("Request not handled: " + e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static final Object NOT_FOUND = new Object();

	/** Answers one call of a signed-in user: a map (sent as JSON), PDF bytes or NOT_FOUND. */
	private Object answer(String path, User u, Map<String, Object> req, String jsession) {
		switch (path) {
		case "correspondencelist.json":
			return letters(u, req);
		case "getcorrespondences.json":
			return view(u, req);
		case "flagcorrespondences.json":
			return flag(u, req);
		case "movecorrespondences.json":
			return move(u, req);
		case "forwardcorrespondences.json":
			return forward(u, req);
		case "usernavigationlist.json":
			return navigation(u);
		case "folderlist.json":
			return folders(u);
		case "createfolder.json":
			return createFolder(u, req);
		case "renamefolder.json":
			return renameFolder(u, req);
		case "deletefolder.json":
			return deleteFolder(u, req);
		case "broadcastmessages.json":
			return broadcasts(u);
		case "subscriptionlist.json":
			return result(0, "subscriptionList", map("forAllFuture", u.forAllFuture, "senderSubscriptions",
					senderList(u, false, u.subscribed, u.senderLevel)));
		case "updatesubscription.json":
			return req.get("subscriptionList") == null ? failure("No subscription list") : updateSubscriptions(u, req);
		case "alertandforwardingslist.json":
			return alerts(u);
		case "updatealertandforwarding.json":
			return req.get("alertList") == null ? failure("No alert list") : updateAlerts(u, req);
		case "rulelist.json":
			return rules(u);
		case "rulesubscriptions.json":
			return rule(u, req);
		case "createrule.json":
		case "updaterule.json":
			return req.get("rule") == null ? failure("Rule name and folder are required") : saveRule(u, req, path.startsWith("create"));
		case "deleterule.json":
			return u.rules.remove(findRule(u, str(req, "ruleId"))) ? result(0) : failure("Rule not found");
		case "viewprofile.json":
			return result(0, "profile", map("name", u.name, "email", u.email, "nric", u.nric));
		case "updateprofile.json":
			return updateProfile(u, req);
		case "logout.do":
			sessions.remove(jsession);
			return result(0);
		case "success.json":
			return success(u, jsession);
		default:
			return NOT_FOUND;
		}
	}

	/** GET signin.do?user=ID: a new session for ID, as success.json (or 302 to the terms for a new user). */
	private void signIn(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		User u = query != null && query.startsWith("user=") ? users.get(URLDecoder.decode(query.substring(5), "UTF-8")) : null;
		if (u == null) {
			send(ex, 404, "text/plain", "No such user".getBytes(StandardCharsets.UTF_8));
			return;
		}
		// A session here lasts until logout.do or until the server stops, with no time-out, so
		// EXPIRED is answered only for a missing, unknown or logged-out cookie.
		String jsession = String.format("%016X%016X", random.nextLong(), random.nextLong());
		sessions.put(jsession, u);
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + jsession + "; Path=/");
		if (u.newUser) {
			ex.getResponseHeaders().add("Location", root() + "termsandcondition.json");
			send(ex, 302, "text/plain", new byte[0]);
		} else {
			send(ex, 200, "application/json; charset=UTF-8", Json.write(success(u, jsession)).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Map<String, Object> success(User u, String jsession) {
		return result(0, "profile", map("sessionId", "SID" + jsession.substring(0, 12), "name", u.name, "email", u.email, "nric", u.nric));
	}

	private static String cookie(HttpExchange ex) {
		String header = ex.getRequestHeaders().getFirst("Cookie");
		for (String part : header == null ? new String[0] : header.split(";")) {
			if (part.trim().startsWith("JSESSIONID=")) {
				return part.trim().substring(11);
			}
		}
		return "";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	// ---- letters ----

	private Map<String, Object> letters(User u, Map<String, Object> req) {
		String name = str(req, "filterName");
		String category = str(req, "filterCategory");
		String search = str(req, "searchString");
		LocalDate from = date(str(req, "startDateRange"));
		LocalDate to = date(str(req, "endDateRange"));
		List<Letter> found = new ArrayList<Letter>();
		for (Letter l : u.letters) {
			LocalDate day = l.received.toLocalDate();
			if (inView(u, l, name, category, !search.isEmpty()) && contains(l, search)
					&& (from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to))) {
				found.add(l);
			}
		}
		Collections.sort(found, NEWEST_FIRST);
		int size = (int) num(req, "endIndex", 0);
		if (size > 0) {
			int first = (int) Math.max(0, (num(req, "startIndex", 1) - 1) * size);
			found = found.subList(Math.min(first, found.size()), Math.min(first + size, found.size()));
		}
		List<Object> out = new ArrayList<Object>();
		for (Letter l : found) {
			out.add(letterJson(l));
		}
		return result(0, "correspondences", out);
	}

	static final Comparator<Letter> NEWEST_FIRST = new Comparator<Letter>() {
		public int compare(Letter a, Letter b) {
			int c = b.received.compareTo(a.received);
			return c != 0 ? c : b.msgId.compareTo(a.msgId);
		}
	};

	/**
	 * The filters of the menu: Unread, Flagged, Due Soon, EXPIRINGSOON over all letters; SENDERS by
	 * sender code; FOLDER by folder id; else the inbox (all letters for a search without filter).
	 */
	private boolean inView(User u, Letter l, String name, String category, boolean searching) {
		switch (name.toLowerCase()) {
		case "unread":
			return l.status.equals("NEW");
		case "flagged":
			return isFlagged(l);
		case "due soon":
			return dueWithin(l, DUE_SOON_DAYS);
		case "expiringsoon":
			return l.expiring && dueWithin(l, EXPIRING_DAYS);
		default:
			if (category.equalsIgnoreCase("FOLDER")) {
				return l.folderId.equals(name);
			}
			if (category.equalsIgnoreCase("SENDERS")) {
				return l.senderCode.equalsIgnoreCase(name);
			}
			return searching && name.isEmpty() || l.folderId.equals(inbox(u).id);
		}
	}

	private static boolean isFlagged(Letter l) {
		for (Letter s : l.subs) {
			if (s.flagged) {
				return true;
			}
		}
		return l.flagged;
	}

	private boolean dueWithin(Letter l, int days) {
		return l.due != null && !l.due.isBefore(today) && !l.due.isAfter(today.plusDays(days));
	}

	private boolean contains(Letter l, String search) {
		String s = search.toLowerCase();
		String text = l.subject + " " + l.senderCode + " " + sender(l.senderCode).get("senderName");
		for (Letter sub : l.subs) {
			text += " " + sub.subject;
		}
		return text.toLowerCase().contains(s);
	}

	private Map<String, Object> letterJson(Letter l) {
		List<Object> subs = new ArrayList<Object>();
		for (Letter s : l.subs) {
			subs.add(map("msgId", s.msgId, "flagged", s.flagged, "subject", s.subject, "actionUrl", url(s.actionUrl)));
		}
		return map("msgId", l.msgId, "status", l.status, "receivedDate", l.received.format(DateTimeFormatter.ofPattern("ddMMyyyyHHmm")),
				"senderCode", l.senderCode, "subject", l.subject, "expiring", l.expiring, "dueDate", l.due == null ? "" : l.due.format(DAY),
				"flagged", l.flagged, "actionUrl", url(l.actionUrl), "subCorrespondences", subs);
	}

	private String url(String path) {
		return path == null ? null : root() + path;
	}

	/** The letter whose msgId or one of whose sub-letters' msgId is given, or null. */
	private static Letter find(User u, String msgId) {
		for (Letter l : u.letters) {
			for (Letter s : l.subs) {
				if (l.msgId.equals(msgId) || s.msgId.equals(msgId)) {
					return l;
				}
			}
		}
		return null;
	}

	/** The PDF of a letter (all its sub-letters) or of one sub-letter; READ marks the letter read. */
	private Object view(User u, Map<String, Object> req) {
		String msgId = str(req, "msgId");
		Letter l = find(u, msgId);
		if (l == null) {
			return failure("Letter not found");
		}
		if ("READ".equals(str(req, "status"))) {
			l.status = "READ";
		}
		List<Letter> pages = new ArrayList<Letter>();
		for (Letter s : l.subs) {
			if (l.msgId.equals(msgId) || s.msgId.equals(msgId)) {
				pages.add(s);
			}
		}
		return pdf(u, l, pages);
	}

	private Map<String, Object> flag(User u, Map<String, Object> req) {
		String msgId = str(req, "msgId");
		Letter l = find(u, msgId);
		if (l == null) {
			return failure("Letter not found");
		}
		boolean on = Boolean.parseBoolean(str(req, "flag"));
		for (Letter s : l.subs) {
			if (s.msgId.equals(msgId)) {
				s.flagged = on;
			}
		}
		if (l.msgId.equals(msgId)) {
			l.flagged = on;
		}
		return result(0);
	}

	/** Moves the listed letters, or all letters of srcFolderId and its sub-folders. */
	private Map<String, Object> move(User u, Map<String, Object> req) {
		Folder dest = folderById(u, str(req, "destFolderId"));
		if (dest == null) {
			return failure("Folder not found");
		}
		List<Letter> moving = new ArrayList<Letter>();
		if (req.containsKey("msgId")) {
			for (Object id : (List<?>) req.get("msgId")) {
				Letter l = find(u, (String) id);
				if (l == null) {
					return failure("Letter not found");
				}
				moving.add(l);
			}
		} else {
			Set<String> src = withSubFolders(u, str(req, "srcFolderId"));
			for (Letter l : u.letters) {
				if (src.contains(l.folderId)) {
					moving.add(l);
				}
			}
		}
		for (Letter l : moving) {
			l.folderId = dest.id;
		}
		return result(0);
	}

	/** Forwards the letters msgId (a list, or one id) when their PDFs come to at most 2 MB (1002 otherwise). */
	private Map<String, Object> forward(User u, Map<String, Object> req) {
		// Checks only the address form and whether the letters' generated PDFs, padded to sizeKb,
		// total more than FORWARD_LIMIT; no mail is sent and nothing is recorded. Example: two
		// letters of sizeKb 1500 each come to over 3 MB and get 1002, one alone passes.
		if (!str(req, "emailId").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return failure("Invalid e-mail address");
		}
		long total = 0;
		Object ids = req.get("msgId");
		for (Object id : ids instanceof List ? (List<?>) ids : Collections.singletonList(ids)) {
			Letter l = find(u, (String) id);
			if (l == null) {
				return failure("Letter not found");
			}
			total += pdf(u, l, l.subs).length;
		}
		if (total > FORWARD_LIMIT) {
			return result(1002, "resultString", "The letters are too big to forward.");
		}
		return result(0);
	}

	private Map<String, Object> broadcasts(User u) {
		List<Object> messages = new ArrayList<Object>();
		for (Object m : broadcasts) {
			messages.add(map("message", m, "expiring", false));
		}
		int expiring = 0;
		for (Letter l : u.letters) {
			expiring += l.expiring && dueWithin(l, EXPIRING_DAYS) ? 1 : 0;
		}
		if (expiring > 0) {
			messages.add(map("message", "You have " + expiring + " letter(s) expiring soon.", "expiring", true));
		}
		return result(0, "broadcastMessages", messages);
	}

	// ---- menu and folders ----

	private Map<String, Object> navigation(User u) {
		List<Object> mine = new ArrayList<Object>();
		for (String name : new String[] { "Inbox", "Unread", "Flagged", "Due Soon" }) {
			mine.add(map("filterCategory", "MY LETTERS", "filterName", name, "unreadCount", unread(u, name, "MY LETTERS")));
		}
		List<Object> bySender = new ArrayList<Object>();
		for (Map<String, Object> s : senders) {
			String code = (String) s.get("senderCode");
			if (count(u, code, "SENDERS", false) > 0) {
				bySender.add(map("filterCategory", "SENDERS", "filterName", code, "unreadCount", unread(u, code, "SENDERS")));
			}
		}
		List<Object> byFolder = new ArrayList<Object>();
		for (Folder f : u.folders) {
			if (f.parentId == null && f != inbox(u)) {
				byFolder.add(map("filterCategory", "FOLDER", "filterName", f.id, "folderName", f.name, "unreadCount", unread(u, f.id, "FOLDER")));
			}
		}
		return map("MYLETTERS", mine, "SENDERS", bySender, "FOLDER", byFolder);
	}

	/** The number of unread letters in a view, as text. */
	private String unread(User u, String name, String category) {
		return String.valueOf(count(u, name, category, true));
	}

	private int count(User u, String name, String category, boolean onlyUnread) {
		int n = 0;
		for (Letter l : u.letters) {
			n += (!onlyUnread || l.status.equals("NEW")) && inView(u, l, name, category, false) ? 1 : 0;
		}
		return n;
	}

	private Map<String, Object> folders(User u) {
		List<Object> out = new ArrayList<Object>();
		for (Folder f : u.folders) {
			if (f.parentId == null) {
				List<Object> subs = new ArrayList<Object>();
				for (Folder s : u.folders) {
					if (f.id.equals(s.parentId)) {
						subs.add(map("subFolderId", s.id, "folderName", s.name));
					}
				}
				out.add(map("folderId", f.id, "folderName", f.name, "subFolders", subs));
			}
		}
		return result(0, "folders", out);
	}

	/** Top level {folderName}; sub-folder {folderId: parent, subFolderName}. */
	private Map<String, Object> createFolder(User u, Map<String, Object> req) {
		boolean sub = req.containsKey("subFolderName");
		String parentId = sub ? str(req, "folderId") : null;
		String name = str(req, sub ? "subFolderName" : "folderName").trim();
		Folder parent = folderById(u, parentId);
		if (sub && (parent == null || parent.parentId != null)) {
			return failure("Folder not found");
		}
		String problem = nameProblem(u, name, parentId, null);
		if (problem != null) {
			return failure(problem);
		}
		Folder f = folder(String.valueOf(nextId++), name, parentId);
		u.folders.add(f);
		return result(0, "folderId", f.id);
	}

	/** Top level {folderId, folderName}; sub-folder {subFolderId, subFolderName}. */
	private Map<String, Object> renameFolder(User u, Map<String, Object> req) {
		boolean sub = req.containsKey("subFolderId");
		Folder f = folderById(u, str(req, sub ? "subFolderId" : "folderId"));
		if (f == null || f == inbox(u)) {
			return failure("Folder not found");
		}
		String name = str(req, sub ? "subFolderName" : "folderName").trim();
		String problem = nameProblem(u, name, f.parentId, f);
		if (problem != null) {
			return failure(problem);
		}
		f.name = name;
		return result(0);
	}

	/** Deletes a folder (with its sub-folders and the rules filing into them) when it holds no letters. */
	private Map<String, Object> deleteFolder(User u, Map<String, Object> req) {
		String id = str(req, req.containsKey("subFolderId") ? "subFolderId" : "folderId");
		Folder f = folderById(u, id);
		if (f == null || f == inbox(u)) {
			return failure("Folder not found");
		}
		Set<String> ids = withSubFolders(u, id);
		int held = 0;
		for (Letter l : u.letters) {
			held += ids.contains(l.folderId) ? 1 : 0;
		}
		if (held > 0) {
			return result(1000, "resultString", "The folder holds " + held + " letter(s).");
		}
		for (int i = u.folders.size() - 1; i >= 0; i--) {
			if (ids.contains(u.folders.get(i).id)) {
				u.folders.remove(i);
			}
		}
		for (int i = u.rules.size() - 1; i >= 0; i--) {
			if (ids.contains(u.rules.get(i).folderId)) {
				u.rules.remove(i);
			}
		}
		return result(0);
	}

	private String nameProblem(User u, String name, String parentId, Folder self) {
		if (name.isEmpty()) {
			return "Please enter a folder name.";
		}
		for (Folder f : u.folders) {
			if (f != self && f.name.equalsIgnoreCase(name) && (parentId == null ? f.parentId == null : parentId.equals(f.parentId))) {
				return "A folder with this name already exists.";
			}
		}
		return null;
	}

	private static Folder folderById(User u, String id) {
		for (Folder f : u.folders) {
			if (f.id.equals(id)) {
				return f;
			}
		}
		return null;
	}

	private static Folder inbox(User u) {
		for (Folder f : u.folders) {
			if (f.parentId == null && f.name.equalsIgnoreCase("INBOX")) {
				return f;
			}
		}
		throw new IllegalStateException("user " + u.id + " has no INBOX folder");
	}

	private static Set<String> withSubFolders(User u, String id) {
		Set<String> ids = new LinkedHashSet<String>();
		for (Folder f : u.folders) {
			if (f.id.equals(id) || id.equals(f.parentId)) {
				ids.add(f.id);
			}
		}
		return ids;
	}

	// ---- subscriptions, alerts, rules ----

	private Map<String, Object> sender(String code) {
		for (Map<String, Object> s : senders) {
			if (((String) s.get("senderCode")).equalsIgnoreCase(code)) {
				return s;
			}
		}
		throw new IllegalArgumentException("unknown sender " + code);
	}

	/**
	 * The senders with their letter types: all of them (onlySubscribed false) or only the user's
	 * subscribed ones. A type is "S" when in on, a sender forSenderLevel when in senderLevel.
	 */
	@SuppressWarnings("unchecked")
	private List<Object> senderList(User u, boolean onlySubscribed, Set<String> on, Set<String> senderLevel) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> s : senders) {
			String code = (String) s.get("senderCode");
			List<Object> subs = new ArrayList<Object>();
			for (Object o : (List<Object>) s.get("types")) {
				Map<String, Object> t = (Map<String, Object>) o;
				String id = (String) t.get("id");
				boolean subscribed = u.subscribed.contains(id);
				if (onlySubscribed && !subscribed) {
					continue;
				}
				Rule owner = null;
				for (Rule r : u.rules) {
					owner = r.types.contains(id) ? r : owner;
				}
				String date = subscribed ? u.since.format(DAY) : "";
				Map<String, Object> sub = map("subscriptionId", subscribed ? "SUB" + id : null, "status", on.contains(id) ? "S" : "U",
						"senderCode", code, "correspondenceListId", id, "correspondenceName", t.get("subject"),
						"retentionPeriod", t.get("retention"), "uniqueCorrespIdentifier", t.get("uid"));
				sub.putAll(map("senderResponseStatus", null, "subject", t.get("subject"), "additionalComment", t.get("comment"),
						"ruleId", owner == null ? null : String.valueOf(owner.id), "ruleName", owner == null ? null : owner.name,
						"subscriptionDate", date, "effectiveDate", date, "hasSubscribed", subscribed, "newCorrespondence", t.get("isNew")));
				subs.add(sub);
			}
			if (!subs.isEmpty()) {
				out.add(map("senderCode", code, "senderName", s.get("senderName"), "newSender", s.get("newSender"),
						"forSenderLevel", senderLevel.contains(code), "subscriptions", subs));
			}
		}
		return out;
	}

	/**
	 * Applies edited senders: forSenderLevel into senderLevel, each letter type's status into on
	 * ("S" adds, "U" removes). Returns false for a letter type that does not exist.
	 */
	private boolean apply(List<?> editedSenders, Set<String> on, Set<String> senderLevel) {
		for (Object o : editedSenders == null ? Collections.emptyList() : editedSenders) {
			Map<?, ?> s = (Map<?, ?>) o;
			String code = (String) s.get("senderCode");
			if (Boolean.TRUE.equals(s.get("forSenderLevel"))) {
				senderLevel.add(code);
			} else {
				senderLevel.remove(code);
			}
			for (Object t : (List<?>) s.get("subscriptions")) {
				String id = (String) ((Map<?, ?>) t).get("correspondenceListId");
				if (!letterTypeExists(id)) {
					return false;
				}
				if ("S".equalsIgnoreCase((String) ((Map<?, ?>) t).get("status"))) {
					on.add(id);
				} else {
					on.remove(id);
				}
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private boolean letterTypeExists(String id) {
		for (Map<String, Object> s : senders) {
			for (Object t : (List<Object>) s.get("types")) {
				if (((Map<String, Object>) t).get("id").equals(id)) {
					return true;
				}
			}
		}
		return false;
	}

	private Map<String, Object> updateSubscriptions(User u, Map<String, Object> req) {
		Map<?, ?> list = (Map<?, ?>) req.get("subscriptionList");
		u.forAllFuture = Boolean.TRUE.equals(list.get("forAllFuture"));
		return apply((List<?>) list.get("senderSubscriptions"), u.subscribed, u.senderLevel) ? result(0) : failure("Unknown letter type");
	}

	/** Per alert type the subscribed letter types; all*Enabled = no subscribed type is off. */
	private Map<String, Object> alerts(User u) {
		List<Object> types = new ArrayList<Object>();
		Map<String, Object> list = map("alertOn", u.alertOn);
		String[] flags = { "allIncomingEnabled", "allUnreadEnabled", "allAutoFwdEnabled" };
		for (int i = 0; i < ALERT_TYPES.size(); i++) {
			String type = ALERT_TYPES.get(i);
			list.put(flags[i], u.alerts.get(type).containsAll(u.subscribed));
			types.add(map("alertType", type, "senders", senderList(u, true, u.alerts.get(type), u.alertSenderLevel.get(type))));
		}
		list.put("alerts", types);
		return result(0, "alertList", list);
	}

	/** alertOn; per sent type its senders' changes, or all off when the type comes without senders. */
	private Map<String, Object> updateAlerts(User u, Map<String, Object> req) {
		// alertOn and the per-type sets are only stored for the settings screens to read back;
		// nothing here sends an alert or forwards a letter automatically.
		Map<?, ?> list = (Map<?, ?>) req.get("alertList");
		if (list.containsKey("alertOn")) {
			u.alertOn = Boolean.TRUE.equals(list.get("alertOn"));
		}
		for (Object o : (List<?>) list.get("alerts")) {
			Map<?, ?> a = (Map<?, ?>) o;
			String type = ((String) a.get("alertType")).toUpperCase();
			if (!ALERT_TYPES.contains(type)) {
				return failure("Unknown alert type");
			}
			if (a.get("senders") == null) {
				u.alerts.get(type).clear();
				u.alertSenderLevel.get(type).clear();
			} else if (!apply((List<?>) a.get("senders"), u.alerts.get(type), u.alertSenderLevel.get(type))) {
				return failure("Unknown letter type");
			}
		}
		return result(0);
	}

	private Map<String, Object> rules(User u) {
		List<Object> out = new ArrayList<Object>();
		for (Rule r : u.rules) {
			out.add(map("ruleId", r.id, "ruleName", r.name, "moveToFolderId", r.folderId, "searchString", null, "allFlag", r.allFlag));
		}
		return result(0, "rules", out);
	}

	private Rule findRule(User u, String id) {
		for (Rule r : u.rules) {
			if (String.valueOf(r.id).equals(id)) {
				return r;
			}
		}
		return null;
	}

	/** A rule's letter types among the subscribed ones (a new rule for ruleId ""); 1001 without subscriptions. */
	private Map<String, Object> rule(User u, Map<String, Object> req) {
		if (u.subscribed.isEmpty()) {
			return result(1001, "resultString", "No subscriptions");
		}
		Rule r = findRule(u, str(req, "ruleId"));
		if (r == null) {
			r = new Rule();
		}
		return result(0, "rule", map("allFlag", r.allFlag, "senders", senderList(u, true, r.types, r.senderLevel)));
	}

	/** createrule / updaterule: name, folder, allFlag and the changed letter types (taken from other rules). */
	private Map<String, Object> saveRule(User u, Map<String, Object> req, boolean create) {
		Map<?, ?> m = (Map<?, ?>) req.get("rule");
		Rule r = create ? new Rule() : findRule(u, String.valueOf(m.get("ruleId")));
		String name = m.get("ruleName") == null ? "" : ((String) m.get("ruleName")).trim();
		if (r == null || name.isEmpty() || folderById(u, (String) m.get("moveToFolderId")) == null) {
			return failure(r == null ? "Rule not found" : "Rule name and folder are required");
		}
		Set<String> before = new LinkedHashSet<String>(r.types);
		if (!apply((List<?>) m.get("senders"), r.types, r.senderLevel)) {
			return failure("Unknown letter type");
		}
		r.name = name;
		r.folderId = (String) m.get("moveToFolderId");
		r.allFlag = Boolean.TRUE.equals(m.get("allFlag"));
		if (create) {
			r.id = nextId++;
			u.rules.add(r);
		}
		for (Rule other : u.rules) {
			if (other != r) {
				for (String id : r.types) {
					if (!before.contains(id)) {
						other.types.remove(id);
					}
				}
			}
		}
		return result(0);
	}

	private Map<String, Object> updateProfile(User u, Map<String, Object> req) {
		Map<?, ?> p = (Map<?, ?>) req.get("profile");
		String name = p.get("name") == null ? u.name : ((String) p.get("name")).trim();
		String email = p.get("email") == null ? u.email : ((String) p.get("email")).trim();
		if (name.isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return failure("Please enter a name and a valid e-mail address.");
		}
		u.name = name;
		u.email = email;
		u.newUser = false;
		return result(0);
	}

	// ---- PDF and PNG ----

	/** A plain PDF 1.4: one text page per given sub-letter, padded to the letter's sizeKb. */
	private byte[] pdf(User u, Letter l, List<Letter> pages) {
		List<String> objects = new ArrayList<String>();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages.size(); i++) {
			kids.append(4 + 2 * i).append(" 0 R ");
		}
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add("<< /Type /Pages /Kids [ " + kids + "] /Count " + pages.size() + " >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		String sender = (String) sender(l.senderCode).get("senderName");
		for (int i = 0; i < pages.size(); i++) {
			Letter s = pages.get(i);
			List<String> lines = new ArrayList<String>(Arrays.asList(sender + " (" + l.senderCode + ")", "", s.subject,
					"Reference: " + s.msgId, "Date: " + l.received.format(SHOWN)));
			if (l.due != null) {
				lines.add((l.expiring ? "Expires on: " : "Due on: ") + l.due.format(SHOWN));
			}
			lines.addAll(Arrays.asList("", "Dear " + u.name + ","));
			lines.addAll(wrap(s.body == null ? "This letter is about: " + s.subject + "." : s.body, 80));
			if (s.actionUrl != null) {
				lines.addAll(Arrays.asList("", "You can act on this letter online: " + url(s.actionUrl)));
			}
			lines.addAll(Arrays.asList("", "Yours faithfully,", sender, "", "Page " + (i + 1) + " of " + pages.size()));
			StringBuilder text = new StringBuilder("BT /F1 11 Tf 15 TL 56 790 Td\n");
			for (String line : lines) {
				text.append('(').append(line.replaceAll("[^\\x20-\\x7e]", "?").replaceAll("([()\\\\])", "\\\\$1")).append(") Tj T*\n");
			}
			text.append("ET");
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (5 + 2 * i) + " 0 R >>");
			objects.add(stream(text.toString()));
		}
		if (l.sizeKb > 0) { // the scanned attachments that make some letters big, as an unused stream
			StringBuilder filler = new StringBuilder();
			while (filler.length() < l.sizeKb * 1024) {
				filler.append("0F1E2D3C4B5A69788796A5B4C3D2E1F00F1E2D3C4B5A69788796A5B4C3D2E1F\n");
			}
			objects.add(stream(filler.toString()));
		}
		StringBuilder out = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < objects.size(); i++) {
			offsets.add(out.length());
			out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = out.length();
		out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			out.append(String.format("%010d 00000 n \n", offset));
		}
		out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return out.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static String stream(String content) {
		return "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream";
	}

	private static List<String> wrap(String text, int width) {
		List<String> lines = new ArrayList<String>();
		String line = "";
		for (String word : text.split("\\s+")) {
			if (!line.isEmpty() && line.length() + word.length() >= width) {
				lines.add(line);
				line = "";
			}
			line += (line.isEmpty() ? "" : " ") + word;
		}
		lines.add(line);
		return lines;
	}

	/** A 16x16 PNG in the sender's colour. */
	private void logo(HttpExchange ex, String code) throws IOException {
		Map<String, Object> s;
		try {
			s = sender(code);
		} catch (IllegalArgumentException e) {
			send(ex, 404, "text/plain", "No such logo".getBytes(StandardCharsets.UTF_8));
			return;
		}
		int rgb = Integer.parseInt((String) s.get("colour"), 16);
		byte[] raw = new byte[16 * (1 + 16 * 3)];
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				int at = y * 49 + 1 + x * 3;
				raw[at] = (byte) (rgb >> 16);
				raw[at + 1] = (byte) (rgb >> 8);
				raw[at + 2] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] packed = new byte[raw.length + 64];
		packed = Arrays.copyOf(packed, deflater.deflate(packed));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", new byte[] { 0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0 });
		chunk(png, "IDAT", packed);
		chunk(png, "IEND", new byte[0]);
		send(ex, 200, "image/png", png.toByteArray());
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] typed = (type + new String(data, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(typed);
		out.write(new byte[] { (byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length });
		out.write(typed);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}

	// ---- small helpers ----

	/** A map of alternating keys and values, in order. */
	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	static Map<String, Object> result(int code, Object... more) {
		Map<String, Object> m = map("resultCode", code);
		m.putAll(map(more));
		return m;
	}

	static Map<String, Object> failure(String why) {
		return result(1, "resultString", why);
	}

	/** A request's text value ("" when absent or null); numbers are given as text. */
	static String str(Map<?, ?> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : v instanceof String ? (String) v : String.valueOf(v);
	}

	static long num(Map<?, ?> m, String key, long otherwise) {
		Object v = m.get(key);
		return v instanceof Number ? ((Number) v).longValue() : v instanceof String && ((String) v).matches("-?\\d+")
				? Long.parseLong((String) v) : otherwise;
	}

	static boolean bool(Map<?, ?> m, String key) {
		return m != null && Boolean.TRUE.equals(m.get(key));
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Map<?, ?> m, String key) {
		Object v = m == null ? null : m.get(key);
		return v == null ? new ArrayList<Object>() : (List<Object>) v;
	}

	/** The day of a ddMMyyyy... text, or null when empty. */
	static LocalDate date(String text) {
		return text.length() < 8 ? null : LocalDate.parse(text.substring(0, 8), DAY);
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
