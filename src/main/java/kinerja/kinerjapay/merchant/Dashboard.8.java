package kinerja.kinerjapay.merchant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Hosts the merchant product and voucher input forms. All selections are kept as fields rather
 * than read back from the views, so the clear methods and productOption must reset them together
 * with their labels.
 */
public class Dashboard extends Activity implements Runnable {

	Base base = new Base();
	int currentView = 0;
	long timestamp = System.currentTimeMillis();
	int imgCount = 0;
	String variationData = "";
	/**
	 * Voucher terms are stored as concatenated "|<id>#<text>" entries, e.g. "|1#A|2#B". Deleting a
	 * row removes its exact entry string, so ids must stay unique within one form.
	 */
	String SKData = "";
	/**
	 * Counters for generated rows. They are reset to 0 whenever a form is cleared, and ids are
	 * then issued from 1 again.
	 */
	int variationIDCount = 0;
	int SKIDCount = 0;

	String selectedCategory = "";
	String selectedSubCategory = "";
	String selectedSubSubCategory = "";
	String selectedOngkir = "";
	String selectedPromo = "";
    String selectedValidate = "";
    String selectedUseValidDate = "";
	String[][] productCategory, productSubCategory, productSubSubCategory;

	final String[] Ongkir = new String[]{"Biaya kirim ditanggung toko",
			"Biaya kirim ditanggung pembeli"};
	final String[] Promo = new String[]{"Bukan Promo", "Promo"};
    final String[] Validate = new String[]{"Tanpa Validasi", "Divalidasi oleh Merchant"};
    final String[] ValidDate = new String[]{"Tanpa Tanggal Valid", "Pakai Tanggal Valid"};

	/**
	 * Resets every product field and selection to its initial state. Shipping and promo go to "0"
	 * rather than "" so they match the first option labels written back below.
	 */
	private void clearProductData() {

		selectedCategory = "";
		selectedSubCategory = "";
		selectedSubSubCategory = "";
		// A fresh timestamp is taken each time the form is cleared.
		timestamp = System.currentTimeMillis();
		variationData = "";
		variationIDCount = 0;
		imgCount = 0;
		selectedOngkir = "0";
		selectedPromo = "0";

		((EditText) findViewById(R.id.actHomeProductInputName)).setText("");
		((TextView) findViewById(R.id.actHomeProductInputCategory))
				.setText("-pilih-");
		((TextView) findViewById(R.id.actHomeProductInputShipping))
				.setText(Ongkir[0]);
		((TextView) findViewById(R.id.actHomeProductInputPromo))
				.setText(Promo[0]);
		findViewById(R.id.actHomeProductInputSubCategory).setVisibility(
				View.GONE);
		findViewById(R.id.actHomeProductInputSubSubCategory).setVisibility(
				View.GONE);
		((EditText) findViewById(R.id.actHomeProductInputDescription))
				.setText("");
		((EditText) findViewById(R.id.actHomeProductInputWeight)).setText("");
		((EditText) findViewById(R.id.actHomeProductInputInsurance)).setText("");
		((EditText) findViewById(R.id.actHomeProductPromoStart)).setText("");
		findViewById(R.id.actHomeProductPromoStart).setVisibility(View.GONE);
		((EditText) findViewById(R.id.actHomeProductPromoEnd)).setText("");
		findViewById(R.id.actHomeProductPromoEnd).setVisibility(View.GONE);
		((EditText) findViewById(R.id.actHomeProductBasePrice)).setText("");
		findViewById(R.id.actHomeProductBasePrice).setVisibility(View.GONE);
		((EditText) findViewById(R.id.actHomeProductPrice)).setText("");

		((LinearLayout) findViewById(R.id.actHomeProductVarContainer))
				.removeAllViews();

		((EditText) findViewById(R.id.actHomeProductInputStock)).setText("");
		((EditText) findViewById(R.id.actHomeProductInputDailyMax)).setText("");
		((EditText) findViewById(R.id.actHomeProductInputTotalMax)).setText("");

		((LinearLayout) findViewById(R.id.actHomeProductImgContainer))
				.removeAllViews();
	}

	/**
	 * Resets the voucher form. Unlike the product form, it also rebuilds the two default terms
	 * rows so the screen matches the pre-filled SKData.
	 */
	private void clearVoucherData() {

		selectedCategory = "";
		selectedSubCategory = "";
		selectedSubSubCategory = "";
		timestamp = System.currentTimeMillis();
		variationData = "";
		variationIDCount = 0;
        // These two entries must stay identical to SKTexts below, with ids 1 and 2. Otherwise a
        // row's delete button would not find its entry in SKData, and the entry would remain after
        // the row is gone.
        SKData = "|1#Voucher tidak dapat diuangkan.|2#Voucher tidak dapat digabungkan dengan promo lainnya.";
        // Must be zeroed before the loop, because the loop's increments regenerate ids 1 and 2 to
        // match the entries above.
        SKIDCount = 0;
		imgCount = 0;
		selectedOngkir = "0";
		selectedPromo = "0";
        selectedValidate = "0";
        selectedUseValidDate = "0";

		((EditText) findViewById(R.id.actHomeVoucherInputName)).setText("");
		((TextView) findViewById(R.id.actHomeVoucherInputCategory))
				.setText("-pilih-");
		((TextView) findViewById(R.id.actHomeVoucherInputShipping))
				.setText(Ongkir[0]);
		((TextView) findViewById(R.id.actHomeVoucherInputPromo))
				.setText(Promo[0]);
        ((TextView) findViewById(R.id.actHomeAddVoucherValidate))
                .setText(Validate[0]);
		findViewById(R.id.actHomeVoucherInputSubCategory).setVisibility(
				View.GONE);
		findViewById(R.id.actHomeVoucherInputSubSubCategory).setVisibility(
				View.GONE);
		((EditText) findViewById(R.id.actHomeVoucherInputDescription))
				.setText("");
        ((EditText) findViewById(R.id.actHomeVoucherInputFacilities)).setText("");
		((EditText) findViewById(R.id.actHomeVoucherInputWeight)).setText("");
		((EditText) findViewById(R.id.actHomeVoucherInputInsurance)).setText("");
		((EditText) findViewById(R.id.actHomeVoucherPromoStart)).setText("");
		findViewById(R.id.actHomeVoucherPromoStart).setVisibility(View.GONE);
		((EditText) findViewById(R.id.actHomeVoucherPromoEnd)).setText("");
		findViewById(R.id.actHomeVoucherPromoEnd).setVisibility(View.GONE);
		((EditText) findViewById(R.id.actHomeVoucherBasePrice)).setText("");
		findViewById(R.id.actHomeVoucherBasePrice).setVisibility(View.GONE);
		((EditText) findViewById(R.id.actHomeVoucherPrice)).setText("");

        ((LinearLayout) findViewById(R.id.actHomeVoucherSKContainer))
                .removeAllViews();

		((LinearLayout) findViewById(R.id.actHomeVoucherVarContainer))
				.removeAllViews();

		((EditText) findViewById(R.id.actHomeVoucherInputStock)).setText("");
		((EditText) findViewById(R.id.actHomeVoucherInputDailyMax)).setText("");
		((EditText) findViewById(R.id.actHomeVoucherInputTotalMax)).setText("");

		((LinearLayout) findViewById(R.id.actHomeVoucherImgContainer))
				.removeAllViews();

        findViewById(R.id.actHomeAddVoucherUseValidDate).setVisibility(View.GONE);
        findViewById(R.id.actHomeVoucherInputValidStart).setVisibility(View.GONE);
        findViewById(R.id.actHomeVoucherInputValidEnd).setVisibility(View.GONE);
        // The validation-dependent fields start hidden, matching selectedValidate "0" (no
        // validation).
        findViewById(R.id.actHomeVoucherInputVoucherAmount).setVisibility(View.GONE);

        // Default terms rows, matching the entries pre-filled in SKData
        String[] SKTexts = new String[] {"Voucher tidak dapat diuangkan.", "Voucher tidak dapat digabungkan dengan promo lainnya."};
        for (int i = 0; i < SKTexts.length; i++) {
            String SK = SKTexts[i];
            SKIDCount++;
            // Rebuilt with the same format as SKData, e.g. "|1#Voucher tidak dapat diuangkan.", so
            // the delete handler can remove this exact entry.
            final String textAdd = "|" + SKIDCount + "#" + SK;

            LinearLayout SKContainer;
            // currentView picks which screen's terms container receives the rows. 11 is the one
            // mapped to the voucher container.
            if (currentView == 10)
                SKContainer = null;
            else if (currentView == 11)
                SKContainer = (LinearLayout) findViewById(R.id.actHomeVoucherSKContainer);
            else
                SKContainer = null;

            final LinearLayout SKRow = new LinearLayout(this);
            LinearLayout.LayoutParams SKRowParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            SKRowParams.bottomMargin = base.DPI2Pixel(this, 5);
            SKRow.setLayoutParams(SKRowParams);
            SKRow.setBackgroundResource(R.drawable.variation_rounded_box);
            SKRow.setOrientation(LinearLayout.HORIZONTAL);

            TextView SKText = new TextView(this);
            LinearLayout.LayoutParams SKTextParams = new LinearLayout.LayoutParams(
                    0, LayoutParams.WRAP_CONTENT);
            // Zero width with weight 1 lets the text fill the row and leaves the delete button at
            // its natural width on the right.
            SKTextParams.weight = 1;
            SKText.setLayoutParams(SKTextParams);
            SKText.setTextColor(Color.BLACK);
            SKText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            SKText.setText(SK);
            SKText.setPadding(0, 0, 0, base.DPI2Pixel(this, 5));
            SKRow.addView(SKText);

            TextView SKDelete = new TextView(this);
            LinearLayout.LayoutParams SKDeleteParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            SKDelete.setLayoutParams(SKDeleteParams);
            SKDelete.setTextColor(0xff880000);
            SKDelete.setBackgroundColor(0xffcccccc);
            SKDelete.setText("x");
            SKDelete.setTypeface(Typeface.DEFAULT_BOLD);
            SKDelete.setPadding(base.DPI2Pixel(this, 5),
                    base.DPI2Pixel(this, 0), base.DPI2Pixel(this, 5),
                    base.DPI2Pixel(this, 0));

            // Captured in a final local so the click listener can remove the row from the same
            // container it was added to.
            final LinearLayout SKContainerFinal = SKContainer;

            SKDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View upperView) {
                    // Removes only this row's entry. The id after "|" keeps it from matching
                    // another entry, e.g. "|1#" does not occur inside "|11#".
                    SKData=SKData.replace(textAdd,"");
                    Log.v("SK",SKData);
                    SKContainerFinal.removeView(SKRow);
                }
            });

            SKRow.addView(SKDelete);
            SKContainer.addView(SKRow);
        }

	}

	/**
	 * Wires the category, shipping and promo pickers for the "product" or "voucher" form. Voucher
	 * mode also wires the validation pickers. Each picker's current selection is reset to option 0
	 * here.
	 */
	private void productOption(final String accessMode) {

		Boolean isProduct = false;
		Boolean isVoucher = false;

		if (accessMode.contentEquals("product"))
			isProduct = true;
		else if (accessMode.contentEquals("voucher"))
			isVoucher = true;

		KinerjaDB kinerjadb = new KinerjaDB(this);

		Cursor c = null;
		if (isProduct)
			c = kinerjadb
					.SelectQuery("SELECT * FROM dt_product_category WHERE product_type='0' AND display='1' AND parent_id IS NULL");
		else if (isVoucher)
			c = kinerjadb
					.SelectQuery("SELECT * FROM dt_product_category WHERE product_type='1' AND display='1' AND parent_id IS NULL");

		if (c.getCount() > 0) {
			// Row 0 holds category ids (column 0) and row 1 holds display names (column 3). The
			// dialog lists row 1, and the chosen position indexes row 0 for the id.
			productCategory = new String[2][c.getCount()];
			int index = 0;
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				productCategory[0][index] = c.getString(0);
				productCategory[1][index] = c.getString(3);
				index++;
			}
		}

		c.close();
		kinerjadb.close();

		final View categoryInput;
		final View subCategoryInput;
		final View subSubCategoryInput;

		if (isProduct) {
			categoryInput = findViewById(R.id.actHomeProductInputCategory);
			subCategoryInput = findViewById(R.id.actHomeProductInputSubCategory);
			subSubCategoryInput = findViewById(R.id.actHomeProductInputSubSubCategory);
		} else {
			categoryInput = findViewById(R.id.actHomeVoucherInputCategory);
			subCategoryInput = findViewById(R.id.actHomeVoucherInputSubCategory);
			subSubCategoryInput = findViewById(R.id.actHomeVoucherInputSubSubCategory);
		}

		categoryInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				new AlertDialog.Builder(Dashboard.this)
						.setTitle("Pilih Kategori")
						.setCancelable(false)
						.setItems(productCategory[1],
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											final int position) {

										// The stored value is the id, while the view shows the
										// name.
										selectedCategory = productCategory[0][position];
										((TextView) v)
												.setText(productCategory[1][position]);

										KinerjaDB kinerjadb = new KinerjaDB(
												Dashboard.this);

										// Child categories are found by parent_id equal to the
										// chosen category id.
										Cursor c = kinerjadb
												.SelectQuery("SELECT * FROM dt_product_category WHERE product_type='0' AND display='1' AND parent_id='"
														+ productCategory[0][position]
														+ "'");

										if (c.getCount() > 0) {
											productSubCategory = new String[2][c
													.getCount()];
											int index = 0;
											for (c.moveToFirst(); !c
													.isAfterLast(); c
													.moveToNext()) {
												productSubCategory[0][index] = c
														.getString(0);
												productSubCategory[1][index] = c
														.getString(3);
												index++;
											}

											subCategoryInput
													.setVisibility(View.VISIBLE);
										} else {
											subCategoryInput
													.setVisibility(View.GONE);
											subSubCategoryInput
													.setVisibility(View.GONE);
										}

										// Changing the parent invalidates any deeper choice, so
										// both lower levels are cleared even when they stay
										// visible.
										selectedSubCategory = "";
										selectedSubSubCategory = "";
										((TextView) subCategoryInput)
												.setText("-pilih-");
										((TextView) subSubCategoryInput)
												.setText("-pilih-");

										c.close();
										kinerjadb.close();

										// Re-attached after every category choice so the
										// sub-category dialog reads the productSubCategory array
										// filled just above.
										subCategoryInput
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(
															final View v2) {

														new AlertDialog.Builder(
																Dashboard.this)
																.setTitle(
																		"Pilih Sub-Kategori")
																.setCancelable(
																		false)
																.setItems(
																		productSubCategory[1],
																		new DialogInterface.OnClickListener() {

																			@Override
																			public void onClick(
																					DialogInterface arg0,
																					final int position) {

																				// Same pattern one level down: the id is stored and
																				// the name is shown, then the third level is
																				// reloaded from this id.
																				selectedSubCategory = productSubCategory[0][position];
																				((TextView) v2)
																						.setText(productSubCategory[1][position]);

																				KinerjaDB kinerjadb = new KinerjaDB(
																						Dashboard.this);

																				Cursor c = kinerjadb
																						.SelectQuery("SELECT * FROM dt_product_category WHERE product_type='0' AND display='1' AND parent_id='"
																								+ productSubCategory[0][position]
																								+ "'");

																				if (c.getCount() > 0) {
																					productSubSubCategory = new String[2][c
																							.getCount()];
																					int index = 0;
																					for (c.moveToFirst(); !c
																							.isAfterLast(); c
																							.moveToNext()) {
																						productSubSubCategory[0][index] = c
																								.getString(0);
																						productSubSubCategory[1][index] = c
																								.getString(3);
																						index++;
																					}

																					subSubCategoryInput
																							.setVisibility(View.VISIBLE);
																				} else {
																					subSubCategoryInput
																							.setVisibility(View.GONE);
																				}

																				selectedSubSubCategory = "";
																				((TextView) subSubCategoryInput)
																						.setText("-pilih-");

																				c.close();
																				kinerjadb.close();

																				// Re-attached after every sub-category choice so it
																				// lists the productSubSubCategory array just loaded.
																				subSubCategoryInput
																						.setOnClickListener(new View.OnClickListener() {

																							@Override
																							public void onClick(
																									final View v3) {

																								new AlertDialog.Builder(
																										Dashboard.this)
																										.setTitle(
																												"Pilih Sub-Kategori")
																										.setCancelable(
																												false)
																										.setItems(
																												productSubSubCategory[1],
																												new DialogInterface.OnClickListener() {

																													@Override
																													public void onClick(
																															DialogInterface arg0,
																															final int position) {

																														selectedSubSubCategory = productSubSubCategory[0][position];
																														((TextView) v3)
																																.setText(productSubSubCategory[1][position]);
																													}
																												})
																										.show();
																							}
																						});
																			}
																		}).show();
													}
												});
									}
								}).show();
			}
		});

		selectedOngkir = "0";
		View productInputShipping = null;

		if (isProduct)
			productInputShipping = findViewById(R.id.actHomeProductInputShipping);
		else if (isVoucher)
			productInputShipping = findViewById(R.id.actHomeVoucherInputShipping);

		((TextView) productInputShipping).setText(Ongkir[0]);
		productInputShipping.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				new AlertDialog.Builder(Dashboard.this)
						.setTitle("Pengaturan Ongkos Kirim")
						.setItems(Ongkir,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											final int position) {

										((TextView) v).setText(Ongkir[position]);
										// Stored as the option index string, where "0" is the
										// first entry of Ongkir. The array order therefore defines
										// the stored value.
										selectedOngkir = position + "";
									}
								}).show();
			}
		});

		View productInputPromo = null;
		View productInputPromoStart = null;
		View productInputPromoEnd = null;
		View productInputBasePrice = null;

		if (isProduct) {
			productInputPromo = findViewById(R.id.actHomeProductInputPromo);
			productInputPromoStart = findViewById(R.id.actHomeProductPromoStart);
			productInputPromoEnd = findViewById(R.id.actHomeProductPromoEnd);
			productInputBasePrice = findViewById(R.id.actHomeProductBasePrice);
		} else if (isVoucher) {
			productInputPromo = findViewById(R.id.actHomeVoucherInputPromo);
			productInputPromoStart = findViewById(R.id.actHomeVoucherPromoStart);
			productInputPromoEnd = findViewById(R.id.actHomeVoucherPromoEnd);
			productInputBasePrice = findViewById(R.id.actHomeVoucherBasePrice);
		}

		selectedPromo = "0";
		((TextView) productInputPromo).setText(Promo[0]);
		final View promostart = productInputPromoStart;
		final View promoend = productInputPromoEnd;
		final View promobaseprice = productInputBasePrice;
		productInputPromo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				new AlertDialog.Builder(Dashboard.this)
						.setTitle("Pengaturan Promo")
						.setItems(Promo, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0,
									final int position) {

								((TextView) v).setText(Promo[position]);
								// "1" selects the promo option. Only then are the promo start, end
								// and base price fields shown.
								selectedPromo = position + "";

								if (position == 1) {
									promostart.setVisibility(View.VISIBLE);
									promoend.setVisibility(View.VISIBLE);
									promobaseprice.setVisibility(View.VISIBLE);
								} else {
									promostart.setVisibility(View.GONE);
									promoend.setVisibility(View.GONE);
									promobaseprice.setVisibility(View.GONE);
								}
							}
						}).show();
			}
		});

        // The validation label is reset in both modes, but the picker is wired only for vouchers.
        selectedValidate = "0";
        ((TextView) findViewById(R.id.actHomeAddVoucherValidate)).setText(Validate[0]);
        if (isVoucher) {
            View productInputValidate = findViewById(R.id.actHomeAddVoucherValidate);
            productInputValidate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    new AlertDialog.Builder(Dashboard.this)
                            .setTitle("Pengaturan Validasi")
                            .setItems(Validate, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0,
                                                    final int position) {

                                    ((TextView) findViewById(R.id.actHomeAddVoucherValidate)).setText(Validate[position]);
                                    selectedValidate = position + "";

                                    // Validation ("1") reveals the valid-date toggle and the
                                    // amount field. The amount is cleared either way so a stale
                                    // value is not kept.
                                    if (position == 1) {
                                        findViewById(R.id.actHomeAddVoucherUseValidDate).setVisibility(View.VISIBLE);
                                        ((EditText) findViewById(R.id.actHomeVoucherInputVoucherAmount)).setText("");
                                        findViewById(R.id.actHomeVoucherInputVoucherAmount).setVisibility(View.VISIBLE);
                                    } else {
                                        // Without validation, the valid-date choice is forced back
                                        // to "0" and its dates are cleared and hidden. Otherwise a
                                        // hidden valid-date setting could remain selected.
                                        selectedUseValidDate="0";
                                        ((TextView) findViewById(R.id.actHomeAddVoucherUseValidDate)).setText(ValidDate[0]);
                                        ((EditText) findViewById(R.id.actHomeVoucherInputVoucherAmount)).setText("");
                                        ((EditText) findViewById(R.id.actHomeVoucherInputValidStart)).setText("");
                                        ((EditText) findViewById(R.id.actHomeVoucherInputValidEnd)).setText("");
                                        findViewById(R.id.actHomeAddVoucherUseValidDate).setVisibility(View.GONE);
                                        findViewById(R.id.actHomeVoucherInputVoucherAmount).setVisibility(View.GONE);
                                        findViewById(R.id.actHomeVoucherInputValidStart).setVisibility(View.GONE);
                                        findViewById(R.id.actHomeVoucherInputValidEnd).setVisibility(View.GONE);
                                    }
                                }
                            }).show();
                }
            });
        }

        selectedUseValidDate = "0";
        ((TextView) findViewById(R.id.actHomeAddVoucherUseValidDate)).setText(ValidDate[0]);
        if (isVoucher) {
            final View productInputUseValidDate = findViewById(R.id.actHomeAddVoucherUseValidDate);
            productInputUseValidDate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    new AlertDialog.Builder(Dashboard.this)
                            .setTitle("Pengaturan Tanggal Validasi")
                            .setItems(ValidDate, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0,
                                                    final int position) {

                                    ((TextView) findViewById(R.id.actHomeAddVoucherUseValidDate)).setText(ValidDate[position]);
                                    // "1" means use valid dates and shows the start and end
                                    // inputs. "0" clears and hides them.
                                    selectedUseValidDate = position + "";

                                    if (position == 1) {
                                        findViewById(R.id.actHomeVoucherInputValidStart).setVisibility(View.VISIBLE);
                                        findViewById(R.id.actHomeVoucherInputValidEnd).setVisibility(View.VISIBLE);
                                    } else {
                                        findViewById(R.id.actHomeVoucherInputValidStart).setVisibility(View.GONE);
                                        findViewById(R.id.actHomeVoucherInputValidEnd).setVisibility(View.GONE);
                                        ((EditText) findViewById(R.id.actHomeVoucherInputValidStart)).setText("");
                                        ((EditText) findViewById(R.id.actHomeVoucherInputValidEnd)).setText("");
                                        findViewById(R.id.actHomeVoucherInputValidStart).setVisibility(View.GONE);
                                        findViewById(R.id.actHomeVoucherInputValidEnd).setVisibility(View.GONE);
                                    }
                                }
                            }).show();
                }
            });
        }
	}

	/**
	 * Handles an upload reply of the form "<status>|<message>". Status "0" shows the message as
	 * the failure reason. Status "1" treats the second part as the uploaded image reference. Any
	 * other status is ignored.
	 */
	private void uploadTempImageResponse(final String response) {

		final String[] resp = response.split("\\|");

		if (resp[0].contentEquals("0"))
			base.ShowAlert(Dashboard.this, "Upload Gagal", resp[1]);
		else if (resp[0].contentEquals("1")) {

			// The count is raised before the image is added, so it tracks successful uploads.
			imgCount++;

			base.ShowAlert(Dashboard.this, "Upload Berhasil",
					"Gambar telah ditambahkan");

			addNewProductImage(resp[1]);
		}
	}
}
