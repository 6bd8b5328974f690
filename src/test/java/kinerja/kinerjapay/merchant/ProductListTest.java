/*
 * Drives the merchant's product list on the Dashboard through its views: opening it from the menu,
 * paging on scroll, and opening a product's detail with its QR code. The helpers find views by
 * child index, so they depend on the Dashboard's view order, and the counts follow the server's
 * seeded products.
 */
package kinerja.kinerjapay.merchant;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import org.junit.Test;

import static org.junit.Assert.*;

public class ProductListTest extends AppTest {
	/**
	 * Main-page view 1 leads to page 2, whose view 3 opens the list; rows counts row containers of
	 * two cards each, so 5 rows hold up to ten products.
	 */
	private static ViewGroup openProducts(Dashboard d, int rows) {
		at(d, 0, 1).performClick();
		at(d, 2, 3).performClick();
		ViewGroup list = d.findViewById(R.id.actHomeScrollOlShopListContainer);
		waitUntil(() -> list.getChildCount() == rows);
		return list;
	}

	/** The card of the n-th product listed (two a row). */
	private static View card(ViewGroup list, int n) {
		// For example n = 10 is row 5, left card.
		return ((ViewGroup) list.getChildAt(n / 2)).getChildAt(n % 2);
	}

	/** Taps a card; returns the detail page's content, its QR code last. */
	private static ViewGroup openProduct(Dashboard d, View card) {
		card.performClick();
		assertEquals(19, page(d));
		return (ViewGroup) ((ViewGroup) d.findViewById(R.id.actHomeProductDetailRelative)).getChildAt(0);
	}

	private static ImageView qrView(ViewGroup detail) {
		return (ImageView) ((ViewGroup) detail.getChildAt(detail.getChildCount() - 1)).getChildAt(0);
	}

	private static void scrollProducts(Dashboard d) {
		ScrollView s = d.findViewById(R.id.actHomeScrollOlShopList);
		// Scrolling to the bottom makes the Dashboard fetch the next page; the wait ends when its
		// loader hides.
		s.scrollTo(0, s.getChildAt(0).getBottom());
		waitGone(d, R.id.actHomeOlShopViewAllLoading);
	}

	@Test
	public void listPagesOnScrollAndOpensDetailWithQr() throws Exception {
		Dashboard d = openDashboard();
		ViewGroup list = openProducts(d, 5);
		assertEquals(12, page(d));
		assertEquals("Topi Rajut IDR 35.000 Terjual: 1 ", text(card(list, 0)));
		scrollProducts(d);
		assertEquals(6, list.getChildCount());
		View voucher = card(list, 10);
		assertEquals("Menginap 1 Malam Kamar Deluxe IDR 750.000 Terjual: 1 Promo berakhir 2030-12-31 23:59:00 ", text(voucher));
		// Eleven products fill six rows, and the unused right slot of the last row stays INVISIBLE
		// rather than being removed.
		assertEquals(View.INVISIBLE, card(list, 11).getVisibility());
		ViewGroup detail = openProduct(d, voucher);
		assertTrue(text(detail).startsWith("DISCOUNT 17% Menginap 1 Malam Kamar Deluxe Normal Price IDR 900,000 IDR 750,000 "
				+ "Tersedia: 20 Terjual: 1 Promo berakhir 2030-12-31 23:59:00 Description Kamar deluxe untuk 2 orang. "
				+ "Facility Info Sarapan untuk 2 orang, WiFi gratis "));
		// The QR fields are merchant code, product id, name, description, price and discount,
		// joined by bars.
		assertEquals("MCH101|1|Menginap 1 Malam Kamar Deluxe|Kamar deluxe untuk 2 orang.|750000|17", qr(qrView(detail)));
	}

	@Test
	public void failedPageStepsIndexBackButFirstPageLeaves() throws Exception {
		Dashboard d = openDashboard();
		ViewGroup list = openProducts(d, 5);
		scrollProducts(d);
		assertEquals("10", field(d, "myProductStartIdx"));
		scrollProducts(d);
		// The second scroll finds no further products, yet the index stays at 10 and no dialog
		// shows.
		assertEquals("10", field(d, "myProductStartIdx"));
		assertEquals(6, list.getChildCount());
		assertEquals(12, page(d));
		assertNull(latest());
		d.onBackPressed();
		assertEquals(0, list.getChildCount());
		server.state.products.removeIf(p -> p.merchant == 101);
		at(d, 2, 3).performClick();
		// An empty first page shows a dialog and leaves the Dashboard on menu page 2 instead of
		// the list.
		assertEquals("Belum ada produk", message(waitDialog()));
		assertEquals(2, page(d));
	}

	@Test
	public void detailFollowsPromoStockAndCutsLongDescriptionInQr() throws Exception {
		String desc = "Celana chino slim fit berbahan katun stretch, nyaman dipakai harian maupun acara semi formal 4 warna";
		// Exactly 100 characters; the QR keeps all of them and appends an ellipsis.
		assertEquals(100, desc.length());
		server.state.products.stream().filter(p -> p.id == 6).findFirst().get().f.put("product_desc", desc);
		Dashboard d = openDashboard();
		ViewGroup list = openProducts(d, 5);
		assertEquals("Panci Set Stainless IDR 320.000 Terjual: 1 ", text(card(list, 7)));
		ViewGroup detail = openProduct(d, card(list, 9));
		assertTrue(text(detail).startsWith("Potong Rambut & Creambath Harga: IDR 85,000 Tersedia: 50 Terjual: 2 Description "));
		assertEquals("MCH101|2|Potong Rambut & Creambath|Potong rambut dan creambath.|85000|0", qr(qrView(detail)));
		d.onBackPressed();
		assertEquals(12, page(d));
		detail = openProduct(d, card(list, 5));
		assertTrue(text(detail).startsWith("Celana Chino Harga: IDR 150,000 Description Celana chino"));
		assertEquals("MCH101|6|Celana Chino|" + desc + "...|150000|0", qr(qrView(detail)));
	}
}
