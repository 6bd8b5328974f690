package kinerja.kinerjapay.merchant;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.DataInputStream;
import java.io.PipedInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import kinerja.kinerjapay.merchant.printer.DeviceListActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stub.server.State.Item;
import stub.server.State.Trx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PrintTest extends AppTest {
	private BluetoothAdapter adapter;
	private BluetoothDevice printer;

	@Before
	public void pairPrinter() {
		adapter = BluetoothAdapter.getDefaultAdapter();
		printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(printer).setName("Printer58");
		shadowOf(adapter).setBondedDevices(Set.of(printer));
	}

	/** First PRINT: Bluetooth switched on when asked, the printer picked from the device list, connected. */
	private void connect(Dashboard d, View print) {
		print.performClick();
		IntentForResult enable = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
		assertEquals(6, enable.requestCode);
		shadowOf(adapter).setEnabled(true);
		shadowOf(d).receiveResult(enable.intent, Activity.RESULT_OK, null);
		pickPrinter(d);
		waitUntil(() -> "DeviceConnected".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Picks the printer from the device list the app opened. */
	private static void pickPrinter(Dashboard d) {
		IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(DeviceListActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(5, pick.requestCode);
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
		ListView devices = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Printer58\n00:11:22:33:44:55", devices.getAdapter().getItem(0));
		devices.performItemClick(null, 0, 0);
		shadowOf(d).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** Clicks PRINT and returns the text that reaches the printer before the icon_struk raster (64 x 24). */
	private byte[] print(View print, int textLength) throws Exception {
		PipedInputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
		byte[] got = new byte[textLength + 8 + 8 * 24 + 7];
		AtomicBoolean clicked = new AtomicBoolean();
		long[] extra = {0};
		Thread reader = new Thread(() -> {
			try {
				DataInputStream in = new DataInputStream(sink);
				in.readFully(got);
				while (!clicked.get() || in.available() > 0)
					if (in.available() > 0)
						extra[0] += in.skip(in.available());
					else
						Thread.sleep(5);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		reader.setDaemon(true);
		reader.start();
		print.performClick();
		clicked.set(true);
		reader.join(10000);
		assertFalse("fewer bytes than expected", reader.isAlive());
		assertEquals(0, extra[0]);
		assertArrayEquals(new byte[] {0x1d, 0x76, 0x30, 0, 8, 0, 24, 0}, Arrays.copyOfRange(got, textLength, textLength + 8));
		assertEquals("\n\n    \n", new String(got, got.length - 7, 7, StandardCharsets.US_ASCII));
		return Arrays.copyOf(got, textLength);
	}

	private static byte[] receipt(String date, String... lines) {
		String small = "\u001b!\u0003\u001ba\u0001", eq = "=".repeat(42);
		StringBuilder sb = new StringBuilder("\u001b!\u0008\u001ba\u0001Toko Sejahtera\n" + small
				+ "Jl. Melati No. 5, Kebayoran Baru\n" + small + "Telp.0215550101\n" + small + date + "\n" + eq + "\n");
		for (String line : lines)
			sb.append(line);
		return sb.append(eq).append("\n\u001ba\u0001").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String item(String name) {
		return "\u001b!\u0003\u001ba\u0000" + name + "\n";
	}

	private static String columns(String left, int spaces, String right) {
		return "\u001ba\u0001" + left + " ".repeat(spaces) + right + "\n";
	}

	@Test
	public void printsReceiptFromTransactionDetail() throws Exception {
		Dashboard d = openDashboard();
		View print = find(openDetail(d, openList(d, 10), "5"), "PRINT");
		connect(d, print);
		byte[] text = receipt("2025-01-15 11:30:00", item("Kaos Polos"), columns("3x", 32, "135.000"), "-".repeat(42),
				columns("Total", 25, "Rp. 135.000"));
		assertArrayEquals(text, print(print, text.length));
	}

	@Test
	public void receiptCutsLongNamesAndFillsFortyOneColumns() throws Exception {
		Trx t = new Trx();
		t.id = 20;
		t.merchant = 101;
		t.buyer = 201;
		t.status = 7;
		t.date = "2025-03-01 09:00:00";
		String[] names = {"Paket Perawatan Wajah dan Pijat Refleksi 9", "Sepatu Lari Pria Ukuran 42 Warna Biru Tua"};
		int[][] qtyPrice = {{2, 1250000}, {1, 99500}};
		for (int i = 0; i < 2; i++) {
			Item it = new Item();
			it.name = names[i];
			it.qty = qtyPrice[i][0];
			it.price = qtyPrice[i][1];
			t.items.add(it);
		}
		server.state.trxs.add(t);
		Dashboard d = openDashboard();
		View print = find(openDetail(d, openList(d, 10), "20"), "PRINT");
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		print.performClick();
		assertEquals("Bluetooth Tidak Tersedia", ShadowToast.getTextOfLatestToast());
		ShadowBluetoothAdapter.setIsBluetoothSupported(true);
		print.performClick();
		IntentForResult enable = shadowOf(d).getNextStartedActivityForResult();
		shadowOf(d).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Gagal Menyambungkan ke device", ShadowToast.getTextOfLatestToast());
		connect(d, print);
		byte[] text = receipt("2025-03-01 09:00:00", item("Paket Perawatan Wajah dan Pijat Refleksi "),
				columns("2x", 30, "2.500.000"), item(names[1]), columns("1x", 33, "99.500"), "-".repeat(42),
				columns("Total", 23, "Rp. 2.599.500"));
		assertArrayEquals(text, print(print, text.length));
	}

	@Test
	public void failedConnectionClosesProgressAndNextPrintPicksAgain() throws Exception {
		Dashboard d = openDashboard();
		View print = find(openDetail(d, openList(d, 10), "5"), "PRINT");
		shadowOf(adapter).setEnabled(true);
		printer.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
		print.performClick();
		pickPrinter(d);
		Dialog connecting = ShadowDialog.getLatestDialog();
		waitUntil(() -> !connecting.isShowing());
		print.performClick();
		pickPrinter(d);
	}
}
