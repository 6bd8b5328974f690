/*
 * Fills the dashboard's add-product and add-voucher forms through their pickers, date and time
 * dialogs and row dialogs. It then saves and checks the fields the stub server stored for its last
 * product. The helpers find dialog contents by child position: date picker or date text first and
 * time second, row text first and remove button second. The validation tests save after each
 * change to show the form naming one missing field at a time in a fixed order, ending with a
 * refusal only the server gives.
 */
package kinerja.kinerjapay.merchant;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import stub.server.State.Product;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddProductTest extends AppTest {

	/** Opens an add form from the main page: Toko Online, then its entry (1 product, 2 voucher). */
	private static Dashboard openForm(int entry) {
		Dashboard d = openDashboard();
		// The second tile of the main page opens the shop menu; its entry 1 opens the product form
		// (page 10), entry 2 the voucher form (page 11).
		at(d, 0, 1).performClick();
		at(d, 2, entry).performClick();
		assertEquals(9 + entry, page(d));
		return d;
	}

	private static void pick(Dashboard d, int id, String label) {
		pickItem(d, id, label);
		// idle() lets dependent fields update, such as a sub-category list being reset, before the
		// label is checked.
		idle();
		assertEquals(label, text(d, id));
	}

	/** Presses the dialog's positive button and returns the next dialog, if one comes. */
	private static AlertDialog press(AlertDialog dialog, boolean answer) {
		press(dialog);
		// With answer false the condition holds at once; otherwise it waits until a dialog newer
		// than this one is shown.
		waitUntil(() -> !answer || latest() != dialog);
		return latest();
	}

	private static LinearLayout form(AlertDialog dialog) {
		return (LinearLayout) shadowOf(dialog).getView();
	}

	private static void date(Dashboard d, int id, int y, int m, int day) {
		// DatePicker months start at 0, so m - 1 turns a calendar month into its index.
		d.findViewById(id).performClick();
		((DatePicker) form(latest()).getChildAt(0)).updateDate(y, m - 1, day);
		press(latest(), false);
	}

	/** Fills a promo field through its date and time pickers (hour -1: no time picked). */
	private static AlertDialog promo(Dashboard d, int id, int y, int m, int day, int h, int min) {
		d.findViewById(id).performClick();
		AlertDialog dialog = latest();
		// The promo dialog holds a date button first and a time button second, each opening its
		// own picker dialog.
		form(dialog).getChildAt(0).performClick();
		((DatePicker) form(latest()).getChildAt(0)).updateDate(y, m - 1, day);
		press(latest(), false);
		// An hour of -1 skips the time picker, which makes the form refuse the value with its own
		// dialog.
		if (h >= 0) {
			form(dialog).getChildAt(1).performClick();
			TimePicker tp = (TimePicker) form(latest()).getChildAt(0);
			tp.setHour(h);
			tp.setMinute(min);
			press(latest(), false);
		}
		// A refusal dialog is expected only when the time was skipped; a complete date and time
		// closes the dialog with nothing new shown.
		return press(dialog, h < 0);
	}

	private static AlertDialog addRow(Dashboard d, int button, String... values) {
		d.findViewById(button).performClick();
		AlertDialog dialog = latest();
		for (int i = 0; i < values.length; i++)
			((EditText) form(dialog).getChildAt(i)).setText(values[i]);
		// An empty first value is refused with a dialog, so only then does the helper wait for a
		// new one.
		return press(dialog, values[0].isEmpty());
	}

	private static String row(Dashboard d, int container, int index) {
		ViewGroup row = (ViewGroup) ((ViewGroup) d.findViewById(container)).getChildAt(index);
		// The first child of a row holds its text; removeRow clicks the second child.
		return ((TextView) row.getChildAt(0)).getText().toString();
	}

	private static void removeRow(Dashboard d, int container, int index) {
		((ViewGroup) ((ViewGroup) d.findViewById(container)).getChildAt(index)).getChildAt(1).performClick();
	}

	/** Picks a PNG through the image chooser, as the gallery answers it, and waits for its upload. */
	private static byte[] upload(Dashboard d, int button) throws Exception {
		d.findViewById(button).performClick();
		// The dialog shown before the upload is kept so the wait below ends only when the upload's
		// own dialog appears.
		AlertDialog before = latest();
		File png = choose(d, "pick.png");
		waitUntil(() -> latest() != before);
		assertEquals("Gambar telah ditambahkan", message(latest()));
		return Files.readAllBytes(png.toPath());
	}

	private static String save(Dashboard d, int button) {
		d.findViewById(button).performClick();
		// The positive button confirms the save; the returned text is either the form's refusal or
		// the server's reply.
		return message(press(latest(), true));
	}

	private Product saved() {
		// The stub appends new products, so the last entry is the one just saved.
		return server.state.products.get(server.state.products.size() - 1);
	}

	@Test
	public void addsProductWithCategoryPromoVariationAndImage() throws Exception {
		Dashboard d = openForm(1);
		type(d, R.id.actHomeProductInputName, "Kemeja Flanel");
		pick(d, R.id.actHomeProductInputCategory, "Fashion");
		pick(d, R.id.actHomeProductInputSubCategory, "Pakaian");
		pick(d, R.id.actHomeProductInputSubSubCategory, "Atasan");
		pick(d, R.id.actHomeProductInputShipping, "Biaya kirim ditanggung pembeli");
		pick(d, R.id.actHomeProductInputPromo, "Promo");
		promo(d, R.id.actHomeProductPromoStart, 2030, 1, 5, 8, 0);
		promo(d, R.id.actHomeProductPromoEnd, 2030, 2, 28, 21, 30);
		// Date and time are joined as year-month-day hours:minutes:seconds, with seconds always
		// 00.
		assertEquals("2030-01-05 08:00:00", text(d, R.id.actHomeProductPromoStart));
		type(d, R.id.actHomeProductBasePrice, "200000");
		type(d, R.id.actHomeProductPrice, "150000");
		type(d, R.id.actHomeProductInputStock, "20");
		addRow(d, R.id.actHomeProductVarAdd, "L", "");
		addRow(d, R.id.actHomeProductVarAdd, "XL", "15000");
		// An empty variation price is shown as IDR 0, and 15000 is shown dot-grouped as 15.000.
		assertEquals("Variasi: L\nHarga: IDR 0", row(d, R.id.actHomeProductVarContainer, 0));
		assertEquals("Variasi: XL\nHarga: IDR 15.000", row(d, R.id.actHomeProductVarContainer, 1));
		// Removing the first row leaves only XL, which the save sends as product_var[1]: indices
		// count from 1 over the rows that are left.
		removeRow(d, R.id.actHomeProductVarContainer, 0);
		assertEquals(1, ((ViewGroup) d.findViewById(R.id.actHomeProductVarContainer)).getChildCount());
		byte[] png = upload(d, R.id.actHomeProductImageAdd);
		assertEquals(1, ((ViewGroup) d.findViewById(R.id.actHomeProductImgContainer)).getChildCount());

		assertEquals("Produk Kemeja Flanel berhasil disimpan", save(d, R.id.actHomeProductBtnSave));
		assertEquals(2, page(d));
		Product p = saved();
		assertFalse(p.voucher);
		// 16 is the id sent for the Fashion, Pakaian, Atasan path.
		assertEquals("16", p.f.get("category_id"));
		assertEquals("1", p.f.get("shipping_cost_type"));
		assertEquals("2030-02-28 21:30:00", p.f.get("promo_end"));
		assertEquals("200000", p.f.get("unit_price_before"));
		assertEquals("XL", p.f.get("product_var[1]"));
		assertEquals("15000", p.f.get("product_var_price[1]"));
		assertFalse(p.f.containsKey("product_var[2]"));
		assertArrayEquals(png, server.state.images.get("web/" + p.images.get(0)));
	}

	@Test
	public void productFormNamesTheFirstMissingFieldAndShowsServerRefusal() throws Exception {
		Dashboard d = openForm(1);
		int save = R.id.actHomeProductBtnSave;
		assertEquals("Nama Produk harus diisi", save(d, save));
		type(d, R.id.actHomeProductInputName, "Panci");
		assertEquals("Kategori harus dipilih", save(d, save));
		pick(d, R.id.actHomeProductInputCategory, "Household");
		// A category with sub-categories shows that picker and requires it; Dapur has no third
		// level, so that picker stays hidden and is not checked.
		assertTrue(visible(d, R.id.actHomeProductInputSubCategory));
		assertEquals("Sub Kategori harus dipilih", save(d, save));
		pick(d, R.id.actHomeProductInputSubCategory, "Dapur");
		assertFalse(visible(d, R.id.actHomeProductInputSubSubCategory));
		assertEquals("Harga Produk harus diisi", save(d, save));
		pick(d, R.id.actHomeProductInputCategory, "Fashion");
		pick(d, R.id.actHomeProductInputSubCategory, "Pakaian");
		// Changing the category resets the third-level picker to its prompt, so the sub-category
		// rule applies again.
		assertEquals("-pilih-", text(d, R.id.actHomeProductInputSubSubCategory));
		assertEquals("Sub Kategori harus dipilih", save(d, save));
		pick(d, R.id.actHomeProductInputSubSubCategory, "Gaun");
		type(d, R.id.actHomeProductPrice, "100000");
		pick(d, R.id.actHomeProductInputPromo, "Promo");
		assertEquals("Waktu Promo Mulai harus diisi", save(d, save));
		promo(d, R.id.actHomeProductPromoStart, 2030, 3, 10, 10, 0);
		assertEquals("Waktu Promo Selesai harus diisi", save(d, save));
		// An end date before the start is accepted by the form and left for the server to refuse.
		promo(d, R.id.actHomeProductPromoEnd, 2030, 3, 1, 10, 0);
		assertEquals("Harga Sebelum Promo harus diisi", save(d, save));
		type(d, R.id.actHomeProductBasePrice, "120000");
		assertEquals("Minimal 1 foto produk harus dipilih", save(d, save));
		upload(d, R.id.actHomeProductImageAdd);

		// The server's refusal keeps the form open on page 10.
		assertEquals("Waktu promo selesai harus setelah waktu mulai", save(d, save));
		assertEquals("Gagal Menyimpan Produk", title(latest()));
		assertEquals(10, page(d));
		// Nothing was added: the stub's product list still holds 12 entries.
		assertEquals(12, server.state.products.size());
	}

	@Test
	public void pickersAndRowsRefuseIncompleteInput() {
		Dashboard d = openForm(1);
		pick(d, R.id.actHomeProductInputPromo, "Promo");
		// A date without a time is refused, and the promo start field stays empty.
		assertEquals("Tanggal dan waktu harus dipilih",
				message(promo(d, R.id.actHomeProductPromoStart, 2030, 1, 5, -1, 0)));
		assertEquals("", text(d, R.id.actHomeProductPromoStart));
		promo(d, R.id.actHomeProductPromoStart, 2030, 1, 5, 9, 5);
		d.findViewById(R.id.actHomeProductPromoStart).performClick();
		// Reopening a filled promo field shows the date and the time separately on its two
		// buttons.
		assertEquals("2030-01-05", ((TextView) form(latest()).getChildAt(0)).getText().toString());
		assertEquals("09:05:00", ((TextView) form(latest()).getChildAt(1)).getText().toString());
		pick(d, R.id.actHomeProductInputPromo, "Bukan Promo");
		// Choosing no promo hides both promo times and the price before the promo.
		assertFalse(visible(d, R.id.actHomeProductPromoStart));
		assertFalse(visible(d, R.id.actHomeProductBasePrice));
		// A variation with an empty name is refused and no row is added.
		assertEquals("Info variasi harus diisi", message(addRow(d, R.id.actHomeProductVarAdd, "", "5000")));
		assertEquals(0, ((ViewGroup) d.findViewById(R.id.actHomeProductVarContainer)).getChildCount());
	}

	@Test
	public void addsVoucherWithValidationDatesAndTerms() throws Exception {
		Dashboard d = openForm(2);
		// The voucher form starts with two terms rows already in place.
		assertEquals(2, ((ViewGroup) d.findViewById(R.id.actHomeVoucherSKContainer)).getChildCount());
		type(d, R.id.actHomeVoucherInputName, "Menginap Akhir Pekan");
		pick(d, R.id.actHomeVoucherInputCategory, "Travel");
		pick(d, R.id.actHomeAddVoucherValidate, "Divalidasi oleh Merchant");
		pick(d, R.id.actHomeAddVoucherUseValidDate, "Pakai Tanggal Valid");
		date(d, R.id.actHomeVoucherInputValidStart, 2030, 1, 1);
		date(d, R.id.actHomeVoucherInputValidEnd, 2030, 6, 30);
		type(d, R.id.actHomeVoucherInputVoucherAmount, "500000");
		type(d, R.id.actHomeVoucherPrice, "450000");
		// Removing the first default row and adding one puts the new row at index 1, sent as
		// voucher_tnc[2] behind the remaining default.
		removeRow(d, R.id.actHomeVoucherSKContainer, 0);
		addRow(d, R.id.actHomeVoucherSKAdd, "Berlaku di semua cabang.");
		assertEquals("Berlaku di semua cabang.", row(d, R.id.actHomeVoucherSKContainer, 1));
		byte[] png = upload(d, R.id.actHomeVoucherImageAdd);

		assertEquals("Voucher Menginap Akhir Pekan berhasil disimpan", save(d, R.id.actHomeVoucherBtnSave));
		assertEquals(2, page(d));
		Product p = saved();
		assertTrue(p.voucher);
		// 95 is the id sent for Travel; validated_by 1 stands for validation by the merchant.
		assertEquals("95", p.f.get("category_id"));
		assertEquals("1", p.f.get("validated_by"));
		assertEquals("2030-01-01", p.f.get("voucher_valid_start"));
		assertEquals("2030-06-30", p.f.get("voucher_valid_end"));
		assertEquals("500000", p.f.get("voucher_value"));
		assertEquals("Voucher tidak dapat digabungkan dengan promo lainnya.", p.f.get("voucher_tnc[1]"));
		assertEquals("Berlaku di semua cabang.", p.f.get("voucher_tnc[2]"));
		assertFalse(p.f.containsKey("voucher_tnc[3]"));
		assertArrayEquals(png, server.state.images.get("web/" + p.images.get(0)));
	}

	@Test
	public void voucherFormChecksValidationFieldsOnlyWhenChosen() {
		Dashboard d = openForm(2);
		int save = R.id.actHomeVoucherBtnSave;
		assertEquals("Nama Voucher harus diisi", save(d, save));
		type(d, R.id.actHomeVoucherInputName, "Tiket Bioskop");
		assertEquals("Kategori harus dipilih", save(d, save));
		pick(d, R.id.actHomeVoucherInputCategory, "Tiket Nonton");
		// Choosing validation by the merchant makes the voucher value and, once valid dates are
		// chosen, both dates required.
		pick(d, R.id.actHomeAddVoucherValidate, "Divalidasi oleh Merchant");
		assertEquals("Nilai Voucher harus diisi", save(d, save));
		type(d, R.id.actHomeVoucherInputVoucherAmount, "50000");
		pick(d, R.id.actHomeAddVoucherUseValidDate, "Pakai Tanggal Valid");
		assertEquals("Waktu Mulai Valid Voucher harus diisi", save(d, save));
		date(d, R.id.actHomeVoucherInputValidStart, 2030, 5, 1);
		assertEquals("Waktu Selesai Valid Voucher harus diisi", save(d, save));
		// Switching to no validation hides those fields and clears the value typed before, so only
		// the price is required next.
		pick(d, R.id.actHomeAddVoucherValidate, "Tanpa Validasi");
		assertFalse(visible(d, R.id.actHomeAddVoucherUseValidDate));
		assertFalse(visible(d, R.id.actHomeVoucherInputValidStart));
		assertEquals("", text(d, R.id.actHomeVoucherInputVoucherAmount));
		assertEquals("Harga Produk harus diisi", save(d, save));
		type(d, R.id.actHomeVoucherPrice, "45000");
		assertEquals("Minimal 1 foto produk harus dipilih", save(d, save));
		// An empty terms row is refused, and the count stays at the two default rows.
		assertEquals("Info Syarat dan Ketentuan harus diisi", message(addRow(d, R.id.actHomeVoucherSKAdd, "")));
		assertEquals(2, ((ViewGroup) d.findViewById(R.id.actHomeVoucherSKContainer)).getChildCount());
	}
}
