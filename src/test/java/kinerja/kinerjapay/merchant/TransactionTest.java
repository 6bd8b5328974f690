/*
 * Drives My Transactions on the Dashboard: the list with paging on scroll, status cards, the
 * detail page, and uploading a receipt image. Tests act through views by child index and
 * ViewFlipper page numbers (14 the list, 17 the upload page, 18 the detail), then check both the
 * screen and the server's state, which trx reads and some tests change before tapping.
 */
package kinerja.kinerjapay.merchant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;
import stub.server.State.Trx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TransactionTest extends AppTest {
	private static void scrollDown(Dashboard d) {
		ScrollView s = d.findViewById(R.id.actHomeScrollMyTransList);
		s.scrollTo(0, s.getChildAt(0).getBottom());
		// Scrolling to the bottom asks for the next page; the wait ends when its loader hides.
		waitGone(d, R.id.actHomeTransViewAllLoading);
	}

	/** Answers the image chooser the app started (request 222) with a small PNG file. */
	private static byte[] pickImage(Dashboard d) throws Exception {
		// The chooser must come from startActivityForResult with request 222; the returned bytes
		// are compared with what the server stores.
		assertEquals(222, shadowOf(d).getNextStartedActivityForResult().requestCode);
		return Files.readAllBytes(choose(d, "resi.png").toPath());
	}

	private Trx trx(int id) {
		return server.state.trxs.stream().filter(t -> t.id == id).findFirst().get();
	}

	@Test
	public void listPagesOnScrollAndOpensDetail() {
		Dashboard d = openDashboard();
		ViewGroup list = openList(d, 10);
		assertEquals(14, page(d));
		assertEquals("UPLOAD Pembayaran di Toko Sejahtera TRX25020800C IDR 50.000 2025-02-08 19:30:00 ",
				text(list.getChildAt(0)));
		scrollDown(d);
		assertEquals(12, list.getChildCount());
		assertEquals("DIKIRIM Menginap 1 Malam Kamar Deluxe TRX250105001 IDR 750.000 2025-01-05 10:15:00 ",
				text(list.getChildAt(11)));
		ViewGroup detail = openDetail(d, list, "12");
		assertEquals("#TRX25020800C PEMBAYARAN DI TOKO SEJAHTERA\nJumlah: 1\nHarga: IDR 50000 To : Andi Wijaya "
				+ "STATUS TRANSAKSI UPLOAD ", text(detail));
		// An UPLOAD transaction gets the yellow background and no PRINT button.
		assertEquals(R.drawable.button_yellow_round_corner, background(find(detail, "UPLOAD")));
		assertNull(find(detail, "PRINT"));
	}

	@Test
	public void statusCardsFollowCodeThenLabel() {
		ViewGroup list = openList(openDashboard(), 10);
		String[] texts = {"UPLOAD", "SELESAI", "SELESAI", "DIKIRIM", "SELESAI", "BELUM BAYAR", "BATAL", "SELESAI",
				"UPLOAD", "DIPROSES"};
		int y = R.drawable.button_yellow_round_corner, g = R.drawable.button_green_round_corner,
				r = R.drawable.button_red_round_corner;
		// Yellow for UPLOAD, green for SELESAI, DIKIRIM and DIPROSES, red for BELUM BAYAR and
		// BATAL; rows 0 and 8 are the two UPLOAD cards.
		int[] colours = {y, g, g, g, g, r, r, g, y, g};
		for (int i = 0; i < 10; i++) {
			View card = ((ViewGroup) list.getChildAt(i)).getChildAt(0);
			assertEquals(texts[i], ((TextView) card).getText().toString());
			assertEquals(texts[i], colours[i], background(card));
		}
	}

	@Test
	public void failedPageStepsIndexBackButFirstPageLeaves() throws Exception {
		Dashboard d = openDashboard();
		ViewGroup list = openList(d, 10);
		scrollDown(d);
		assertEquals("10", field(d, "myTransStartIdx"));
		scrollDown(d);
		// A second scroll that brings nothing keeps the index at 10 and the rows at 12, and shows
		// no dialog.
		assertEquals("10", field(d, "myTransStartIdx"));
		assertEquals(12, list.getChildCount());
		assertEquals(14, page(d));
		assertNull(latest());
		d.onBackPressed();
		assertEquals(0, list.getChildCount());
		server.state.trxs.removeIf(t -> t.merchant == 101);
		at(d, 3, 1).performClick();
		// With no transactions the first page shows a dialog and the Dashboard stays on menu page
		// 3.
		assertEquals("Belum ada transaksi", message(waitDialog()));
		assertEquals(3, page(d));
	}

	@Test
	public void detailShowsPartnerAddressStatusAndPrintOnlyWhenDone() {
		Dashboard d = openDashboard();
		ViewGroup list = openList(d, 10);
		ViewGroup detail = openDetail(d, list, "3");
		assertEquals("#TRX250110003 KEMEJA BATIK PRIA\nJumlah: 2\nHarga: IDR 350000 TOPI RAJUT\nJumlah: 1\n"
				+ "Harga: IDR 35000 To : Mitra Belanja\nOrder Ref : MB-7781\nAlamat: Jl. Kenanga No. 12, Bandung 40115 "
				+ "STATUS TRANSAKSI DIPROSES ", text(detail));
		ViewGroup images = (ViewGroup) ((ViewGroup) detail.getChildAt(1)).getChildAt(0);
		RelativeLayout.LayoutParams second = (RelativeLayout.LayoutParams) images.getChildAt(1).getLayoutParams();
		// The second item image is laid out below the first, so several item images stack.
		assertEquals(images.getChildAt(0).getId(), second.getRule(RelativeLayout.BELOW));
		assertEquals(R.drawable.button_green_round_corner, background(find(detail, "DIPROSES")));
		assertNull(find(detail, "PRINT"));
		d.onBackPressed();
		assertEquals(14, page(d));
		// Back returns to the list with its rows kept, without a reload.
		assertEquals(10, list.getChildCount());
		detail = openDetail(d, list, "6");
		assertEquals(R.drawable.button_red_round_corner, background(find(detail, "BATAL")));
		d.onBackPressed();
		detail = openDetail(d, list, "5");
		assertTrue(text(detail), text(detail).endsWith(" To : Andi Wijaya\nAlamat: Jl. Mawar No. 3, Jakarta "
				+ "STATUS TRANSAKSI SELESAI PRINT "));
		d.onBackPressed();
		server.state.trxs.removeIf(t -> t.id == 9);
		list.findViewWithTag("9").performClick();
		// The row is still listed but the server no longer has the transaction, so the detail
		// request shows a dialog and the list stays.
		assertEquals("Transaksi tidak ditemukan", message(waitDialog()));
		assertEquals(14, page(d));
		assertEquals(10, list.getChildCount());
	}

	@Test
	public void uploadsReceiptProofFromDetail() throws Exception {
		Dashboard d = openDashboard();
		ViewGroup list = openList(d, 10);
		find(openDetail(d, list, "12"), "UPLOAD").performClick();
		assertEquals(17, page(d));
		at(d, 17, 1).performClick();
		byte[] png = pickImage(d);
		assertEquals("resi.png", text(d, R.id.actHomeCompleteUploadProof));
		// On the upload page view 1 picks the file and view 2 sends it.
		at(d, 17, 2).performClick();
		AlertDialog done = waitDialog();
		assertEquals("Berhasil", title(done));
		assertEquals("Resi transaksi #TRX25020800C berhasil diupload", message(done));
		assertSame(done, press(done));
		// Pressing OK brings no new dialog but starts an activity for result with request code 6.
		assertEquals(6, shadowOf(d).getNextStartedActivityForResult().requestCode);
		Trx t = trx(12);
		assertEquals(7, t.status);
		// The server set status 7, which the list shows as SELESAI, and stored the uploaded bytes
		// under web/ plus the proof name.
		assertArrayEquals(png, server.state.images.get("web/" + t.proof));
		assertEquals(14, page(d));
		waitUntil(() -> list.getChildCount() == 10);
		assertTrue(text(list.getChildAt(0)).startsWith("SELESAI Pembayaran di Toko Sejahtera"));
	}

	@Test
	public void uploadNeedsFileAndShowsServerRefusal() throws Exception {
		Dashboard d = openDashboard();
		find(openDetail(d, openList(d, 10), "4"), "UPLOAD").performClick();
		at(d, 17, 2).performClick();
		// Sending with no file shows this dialog at once.
		assertEquals("File belum dipilih.", message(latest()));
		at(d, 17, 1).performClick();
		assertEquals(222, shadowOf(d).getNextStartedActivityForResult().requestCode);
		Uri photo = Uri.parse("content://photos.test/image/7");
		// The cursor has a row but none of the columns the app asks for, so saving the picked
		// photo fails.
		shadowOf(d.getContentResolver()).setCursor(photo, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndex(String column) {
				return -1;
			}

			@Override
			public void close() {
			}
		});
		shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
		assertEquals("Gagal menyimpan gambar.", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(d, R.id.actHomeCompleteUploadProof));
		at(d, 17, 1).performClick();
		pickImage(d);
		// Changing the status on the server makes it refuse the upload.
		trx(4).status = 7;
		at(d, 17, 2).performClick();
		AlertDialog refused = waitDialog();
		assertEquals("Gagal Upload Resi", title(refused));
		assertEquals("Transaksi ini tidak menunggu upload resi", message(refused));
		assertNull(trx(4).proof);
		assertEquals(17, page(d));
		// After the refusal the chosen file name is cleared and no proof is stored.
		assertEquals("", text(d, R.id.actHomeCompleteUploadProof));
	}
}
