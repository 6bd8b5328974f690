package stub.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend: the server's data (users, products, transactions, direct
 * payments, inbox, chat, contact messages, images), seeded from stubs/server/seed.txt.
 */
public final class State {
	/** Status code of a transaction and the label the app switches on. */
	static final Map<Integer, String> LABELS = Map.of(0, "Belum Bayar", 2, "Diproses", 3, "Dikirim",
			4, "Batal", 5, "Upload Resi", 7, "Selesai");
	/** Statuses that count as paid sales. */
	static final Set<Integer> PAID = Set.of(2, 3, 5, 7);
	static final String NO_IMAGE = "images/template/bg-product-no-img.jpg";

	/** A merchant (login, code, profile, bank) or a buyer (token, PIN, balance). */
	public static final class User {
		public int id;
		public boolean merchant;
		public String name, email = "", password = "", code = "", token = "", pin = "";
		public long balance;
		public final Map<String, String> profile = new HashMap<>();
		public String[] bank = {"", "", "", "", ""};
	}

	/** A product or voucher; f holds the fields of the add form (product_... or voucher_...). */
	public static final class Product {
		public int id, merchant;
		public boolean voucher;
		public final Map<String, String> f = new HashMap<>();
		public final List<String> images = new ArrayList<>();

		String get(String key) {
			return f.getOrDefault(key, "");
		}

		String own(String key) {
			return get((voucher ? "voucher_" : "product_") + key);
		}
	}

	public static final class Item {
		public int product, qty;
		public long price;
		public String name;
	}

	public static final class Trx {
		public int id, merchant, buyer, status;
		public String date, used = "-", partner = "", partnerRef = "", address = "", proof;
		public final List<Item> items = new ArrayList<>();
	}

	public static final class Direct {
		public int id, merchant, trx;
		public long amount;
		public String code, desc;
	}

	/** An inbox or chat message; to 0 is the global chat. */
	public static final class Msg {
		public int from, to;
		public String time, text;
	}

	public static final class Conv {
		public int id, a, b;
		public String subject;
		public final List<Msg> msgs = new ArrayList<>();
	}

	public final Map<Integer, User> users = new LinkedHashMap<>();
	public final Map<String, String> categories = new HashMap<>();
	public final List<Product> products = new ArrayList<>();
	public final List<Trx> trxs = new ArrayList<>();
	public final List<Direct> directs = new ArrayList<>();
	public final List<Conv> convs = new ArrayList<>();
	public final List<Msg> chat = new ArrayList<>();
	/** Received contact messages: user id, name, email, subject, content, time. */
	public final List<String[]> contacts = new ArrayList<>();
	/** Served images by "root/path". */
	public final Map<String, byte[]> images = new HashMap<>();
	/** Product images uploaded for a form not yet saved, by "userId-time". */
	final Map<String, List<String>> pending = new HashMap<>();
	private int seq;

	static State load(Path seed) throws IOException {
		State s = new State();
		for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] a = line.split("\\|", -1);
			switch (a[0]) {
				case "merchant": {
					User u = s.user(a[1], a[4]);
					u.merchant = true;
					u.email = a[2];
					u.password = a[3];
					u.code = a[5];
					break;
				}
				case "buyer": {
					User u = s.user(a[1], a[2]);
					u.token = a[3];
					u.pin = a[4];
					u.balance = Long.parseLong(a[5]);
					break;
				}
				case "profile":
					s.users.get(Integer.valueOf(a[1])).profile.putAll(pairs(a, 2));
					break;
				case "bank":
					s.users.get(Integer.valueOf(a[1])).bank = new String[] {a[2], a[3], a[4], a[5], a[6]};
					break;
				case "category":
					s.categories.put(a[1], a[2]);
					break;
				case "product": {
					Product p = new Product();
					p.id = Integer.parseInt(a[1]);
					p.merchant = Integer.parseInt(a[2]);
					p.voucher = a[3].equals("V");
					p.f.putAll(pairs(a, 4));
					p.images.addAll(List.of(p.f.remove("images").split(",")));
					s.products.add(p);
					break;
				}
				case "trx": {
					Trx t = new Trx();
					t.id = Integer.parseInt(a[1]);
					t.merchant = Integer.parseInt(a[2]);
					t.buyer = Integer.parseInt(a[3]);
					t.status = Integer.parseInt(a[4]);
					t.date = a[5];
					t.used = a[6];
					t.partner = a[7];
					t.partnerRef = a[8];
					t.address = a[9];
					s.trxs.add(t);
					break;
				}
				case "item": {
					Item i = new Item();
					i.product = Integer.parseInt(a[2]);
					i.qty = Integer.parseInt(a[3]);
					i.price = Long.parseLong(a[4]);
					i.name = a[5];
					s.trx(a[1]).items.add(i);
					break;
				}
				case "thread": {
					Conv c = new Conv();
					c.id = Integer.parseInt(a[1]);
					c.a = Integer.parseInt(a[2]);
					c.b = Integer.parseInt(a[3]);
					c.subject = a[4];
					s.convs.add(c);
					break;
				}
				case "msg": {
					Conv c = s.conv(a[1]);
					c.msgs.add(s.msg(Integer.parseInt(a[2]), c.a + c.b - Integer.parseInt(a[2]), a[3], a[4]));
					break;
				}
				case "chat":
					s.chat.add(s.msg(Integer.parseInt(a[1]), Integer.parseInt(a[2]), a[3], a[4]));
					break;
				default:
					throw new IOException("unknown seed line: " + line);
			}
		}
		s.images.put("web/" + NO_IMAGE, placeholder(NO_IMAGE));
		s.images.put("mobile/images/ads/ads-slot.png", placeholder("ads-slot.png"));
		for (Product p : s.products)
			for (String img : p.images)
				s.images.put("web/" + img, placeholder(img));
		for (User u : s.users.values())
			if (u.profile.containsKey("logo"))
				s.images.put("web/" + u.profile.get("logo"), placeholder(u.profile.get("logo")));
		return s;
	}

	private static Map<String, String> pairs(String[] a, int from) {
		Map<String, String> m = new HashMap<>();
		for (int i = from; i < a.length; i++) {
			int eq = a[i].indexOf('=');
			m.put(a[i].substring(0, eq), a[i].substring(eq + 1));
		}
		return m;
	}

	private User user(String id, String name) {
		User u = new User();
		u.id = Integer.parseInt(id);
		u.name = name;
		users.put(u.id, u);
		return u;
	}

	Msg msg(int from, int to, String time, String text) {
		Msg m = new Msg();
		m.from = from;
		m.to = to;
		m.time = time;
		m.text = text;
		return m;
	}

	/** A plain gray image standing in for a picture the seed names. */
	static byte[] placeholder(String path) {
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x909090 ^ (path.hashCode() & 0x3f3f3f);
		for (int y = 0; y < 120; y++)
			for (int x = 0; x < 120; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** Keeps an uploaded file and answers the web path it is served at. */
	String store(String prefix, Multipart.Part file) {
		String n = file.filename.toLowerCase();
		String path = prefix + (++seq) + (n.endsWith(".png") ? ".png" : n.endsWith(".gif") ? ".gif" : ".jpg");
		images.put("web/" + path, file.data);
		return path;
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	User merchant(String id) {
		User u = user(id);
		return u != null && u.merchant ? u : null;
	}

	User buyer(String id) {
		User u = user(id);
		return u != null && !u.merchant ? u : null;
	}

	User user(String id) {
		return id.matches("\\d{1,9}") ? users.get(Integer.valueOf(id)) : null;
	}

	String name(int id) {
		User u = users.get(id);
		return u == null ? "-" : u.name;
	}

	/** The merchant's shop name from its profile, else its account name. */
	String shop(User m) {
		String s = m.profile.getOrDefault("merchant-name", "");
		return s.isEmpty() ? m.name : s;
	}

	Trx trx(String id) {
		for (Trx t : trxs)
			if (String.valueOf(t.id).equals(id))
				return t;
		return null;
	}

	Conv conv(String id) {
		for (Conv c : convs)
			if (String.valueOf(c.id).equals(id))
				return c;
		return null;
	}

	Product product(int id) {
		for (Product p : products)
			if (p.id == id)
				return p;
		return null;
	}

	/** Transaction number: TRX, the date as yyMMdd and the id in base 36 (3 places, so the last 3 are unique). */
	static String no(Trx t) {
		String id = Integer.toString(t.id, 36).toUpperCase();
		return "TRX" + t.date.substring(2, 10).replace("-", "") + "000".substring(Math.min(3, id.length())) + id;
	}

	static long total(Trx t) {
		long sum = 0;
		for (Item i : t.items)
			sum += i.qty * i.price;
		return sum;
	}

	String itemName(Item i) {
		Product p = product(i.product);
		return p == null ? i.name : p.own("name");
	}

	boolean isVoucher(Trx t) {
		for (Item i : t.items) {
			Product p = product(i.product);
			if (p != null && p.voucher)
				return true;
		}
		return false;
	}

	int sold(Product p) {
		int n = 0;
		for (Trx t : trxs)
			if (PAID.contains(t.status))
				for (Item i : t.items)
					if (i.product == p.id)
						n += i.qty;
		return n;
	}

	/** Records a new one-item transaction dated now. */
	Trx addTrx(int merchant, int buyer, int status, String name, long amount) {
		Trx t = new Trx();
		for (Trx o : trxs)
			t.id = Math.max(t.id, o.id);
		t.id++;
		t.merchant = merchant;
		t.buyer = buyer;
		t.status = status;
		t.date = now();
		Item i = new Item();
		i.qty = 1;
		i.price = amount;
		i.name = name;
		t.items.add(i);
		trxs.add(t);
		return t;
	}
}
