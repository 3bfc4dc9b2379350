/*
 * Builds and runs the account form, whose fields map onto slots of
 * MailMainScreen.getAccountFields(). In mode 0 it has four fields. Field 0 is the login in slot 1,
 * field 1 the password in slot 2, field 2 the phone in slot 7 and field 3 the name in slot 4. In
 * any other mode it has two fields, stored in slots 5 and 6. setup has to run before drawing or
 * key handling, because it is what creates the fields. On confirmation in mode 0, onKey stores the
 * login details and fixes the server URL. It then sends setPhone and setName requests only for
 * values that changed, restores the old value when a request fails, and persists everything with
 * saveAccount.
 */
package src;

import java.util.Vector;

import javax.microedition.lcdui.Display;

final class LoginScreen extends ItemGroup {

	private final MailMainScreen mainScreen;

	/**
	 * A value of 0 selects the four-field form; any other value selects the two-field form.
	 */
	private int mode;

	private int fieldCount;

	private int firstTitleId;

	private int secondTitleId;

	private int thirdTitleId;

	private int fourthTitleId;

	private int selected;

	/**
	 * The constructor allocates four empty entries, and setup replaces the array with fieldCount
	 * built fields.
	 */
	TextField2[] fields;

	LoginScreen(MailMainScreen mainScreen, int x, int y, int width, int height) {
		super(mainScreen, x, y, width, height);
		this.mainScreen = mainScreen;
		this.selected = 0;
		this.fields = new TextField2[4];

		TextRenderer renderer = new TextRenderer();
		renderer.setFontIndex(1);
	}

	final void drawBackground() {
		try {
			this.focusIndex = selected;
			super.drawBackground();

			mainScreen.textRenderer.setColor(0);
			mainScreen.textRenderer.setBold(true);
			mainScreen.textRenderer.setFontIndex(1);

			// Layouts up to LAYOUT_2 use regular font 0 so the labels fit the 15-pixel fields that
			// setup uses there.
			if (GameCanvas.layoutType <= GameCanvas.LAYOUT_2) {
				mainScreen.textRenderer.setBold(false);
				mainScreen.textRenderer.setFontIndex(0);
			}

			// Each label sits one glyph height above its field.
			mainScreen.textRenderer.drawText(mainScreen.bufferGraphics, MailMainScreen.getStrings()[firstTitleId], this.fields[0].left, this.fields[0].top - (mainScreen.textRenderer.glyphHeight()), TextRenderer.ALIGN_LEFT);
			mainScreen.textRenderer.drawText(mainScreen.bufferGraphics, MailMainScreen.getStrings()[secondTitleId], this.fields[1].left, this.fields[1].top - (mainScreen.textRenderer.glyphHeight()), TextRenderer.ALIGN_LEFT);

			if (mode == 0) {
				mainScreen.textRenderer.drawText(mainScreen.bufferGraphics, MailMainScreen.getStrings()[thirdTitleId], this.fields[2].left, this.fields[2].top - (mainScreen.textRenderer.glyphHeight()), TextRenderer.ALIGN_LEFT);
				mainScreen.textRenderer.drawText(mainScreen.bufferGraphics, MailMainScreen.getStrings()[fourthTitleId], this.fields[3].left, this.fields[3].top - (mainScreen.textRenderer.glyphHeight()), TextRenderer.ALIGN_LEFT);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Every call rebuilds the fields and children from scratch and resets focus to the first
	 * field, so anything typed earlier is lost unless it was already stored in the account slots.
	 */
	public final void setup(int mode, boolean refresh) {
		this.selected = 0;
		this.mode = mode;
		this.fieldCount = this.mode == 0 ? 4 : 2;
		this.fields = new TextField2[fieldCount];

		int fieldWidth = width - 20;
		int fieldHeight = 20;
		int fieldSpacing = 37;
		// Field i has its top at top + (padding + spacing) * (i + 1) - fieldHeight. For example,
		// height 248 gives padding 20, so the fields start at top + 37, then top + 94, and so on,
		// every 57 pixels. On small layouts, height 143 gives padding (143 - 63) / 4 = 20 and
		// 15-pixel fields placed every 41 pixels, starting at top + 26.
		int padding = (height - 148) / 5;

		if (GameCanvas.layoutType <= GameCanvas.LAYOUT_2) {
			fieldHeight = 15;
			fieldSpacing = 21;
			padding = (height - 63) / 4;
		}

		// A fresh children vector keeps fields from an earlier setup out of the group.
		this.children = new Vector<Object>();

		for (int i = 0; i < fieldCount; i++) {
			fields[i] = new TextField2(mainScreen, left + 10, top + padding * (i + 1) + fieldSpacing * (i + 1) - fieldHeight, fieldWidth, fieldHeight, 40, mainScreen.textRenderer);
			addChild(fields[i]);
		}

		firstTitleId = mode == 0 ? 102 : 132;
		secondTitleId = mode == 0 ? 103 : 133;
		thirdTitleId = 37;
		fourthTitleId = 47;

		try {
			if (mode == 0) {
				// Without a stored login, the field is seeded from slot 3 with "@" in front. For
				// example, slot 3 "host" gives "@host", which is also written back into slot 1.
				if (MailMainScreen.getAccountFields()[1] != null) {
					this.fields[0].setText(MailMainScreen.getAccountFields()[1]);
				} else if (MailMainScreen.getAccountFields()[3] != null) {
					MailMainScreen.getAccountFields()[1] = "@" + MailMainScreen.getAccountFields()[3];
					this.fields[0].setText(MailMainScreen.getAccountFields()[1]);
				}

				// The password field always starts empty; what is stored in slot 2 is kept unless
				// the user types a new value.
				this.fields[1].setText("");

				if (MailMainScreen.getAccountFields()[7] != null) {
					this.fields[2].setText(MailMainScreen.getAccountFields()[7]);
				}

				if (MailMainScreen.getAccountFields()[4] != null) {
					this.fields[3].setText(MailMainScreen.getAccountFields()[4]);
				} else {
					this.fields[3].setText("");
				}
			} else {
				this.fields[0].setText(MailMainScreen.getAccountFields()[5]);
				this.fields[1].setText(MailMainScreen.getAccountFields()[6]);
			}

			// Any exception in the prefill skips the soft keys and render without any message.
			MailMainScreen.drawSoftKeysFor(mainScreen, 128, 2);
			super.render();
		} catch (Exception e) {
		}
	}

	public final void onKey(int key) {
		try {
			if (key == MailMainScreen.getKeyBackSoft() || key == MailMainScreen.getKeyBack()) {
				// Back leaves the current field and returns to settingsPopup without storing
				// anything.
				fields[selected].leave();
				mainScreen.settingsPopup.render();
				return;
			}

			if (key == MailMainScreen.getKeyUp() || key == MailMainScreen.getKeyDown()) {
				// All fields are blurred, then only the new one is focused. selected stays within
				// 0 to fieldCount - 1, so pressing up on the first field keeps it focused.
				for (int i = 0; i < fieldCount; i++) {
					fields[i].blur();
				}

				if (key == MailMainScreen.getKeyUp() && selected > 0) {
					selected--;
				}

				if (key == MailMainScreen.getKeyDown() && selected < fieldCount - 1) {
					selected++;
				}

				fields[selected].focus();
				return;
			}

			// In mode 0 the login is required, and the password may be left empty only when slot 2
			// already holds a non-empty password. The other mode skips these checks.
			boolean valid = true;
			if (this.fields[0].length == 0) {
				valid = false;
			}

			if (this.fields[1].length == 0 && MailMainScreen.getAccountFields()[2].equals("")) {
				valid = false;
			}

			if (this.mode != 0) {
				valid = true;
			}

			if (key == MailMainScreen.getKeySelect() && valid == true) {
				// Declining the confirmation (string 64) leaves the form, and nothing is stored.
				boolean confirmed = mainScreen.askYesNo(MailMainScreen.getStrings()[64], this, 3);

				if (!confirmed) {
					this.fields[selected].leave();
					mainScreen.settingsPopup.render();
					return;
				}

				if (mode == 0) {
					// Slot 2 is overwritten only when a password was typed, so an empty field
					// keeps the stored password.
					MailMainScreen.getAccountFields()[1] = this.fields[0].getText();

					if (this.fields[1].length != 0) {
						MailMainScreen.getAccountFields()[2] = this.fields[1].getText();
					}

					MailMainScreen.getAccountFields()[0] = MailMainScreen.getAccountFields()[1];
					MailMainScreen.getAccountFields()[3] = "mail.example";
					MailMainScreen.setServerUrl("http://" + MailMainScreen.getAccountFields()[3] + "/server/");

					// The previous phone and name are kept so they can be put back when validation
					// or a server request fails.
					String oldPhone = MailMainScreen.getAccountFields()[7];
					if (this.fields[2].length != 0) {
						MailMainScreen.getAccountFields()[7] = this.fields[2].getText();
					}

					String oldName = MailMainScreen.getAccountFields()[4];
					MailMainScreen.getAccountFields()[4] = this.fields[3].getText();

					// the phone number may only hold digits and a leading '+'
					boolean invalidPhone = false;
					for (int i = 0; i < MailMainScreen.getAccountFields()[7].length(); i++) {
						char c = MailMainScreen.getAccountFields()[7].charAt(i);
						// Codes 48 to 57 are the digits and 43 is '+'. For example, "+12" passes,
						// but "1+2" fails at index 1.
						if ((47 < c && c < 58) || (c == 43 && i == 0)) {
							continue;
						}
						invalidPhone = true;
					}

					if (invalidPhone) {
						mainScreen.showMessage(MailMainScreen.getStrings()[60], MailMainScreen.getStrings()[52], "", 4);
						MailMainScreen.getAccountFields()[7] = oldPhone;
						setup(mode, false);
						// the form keeps the typed name; the stored one stays until set_name is sent
						MailMainScreen.getAccountFields()[4] = oldName;
						return;
					}

					// The phone is sent only when it differs from the value stored before this
					// save.
					if (!oldPhone.equals(MailMainScreen.getAccountFields()[7])) {
						// The login and password are escaped with IoUtils.escapeParam, while the
						// new value goes in "par" without escaping.
						String[] paramNames = { "login", "psw", "par" };
						String[] paramValues = {
								IoUtils.escapeParam(MailMainScreen.getAccountFields()[1]),
								IoUtils.escapeParam(MailMainScreen.getAccountFields()[2]),
								MailMainScreen.getAccountFields()[7] };

						boolean success = false;
						MailMainScreen.getKeyTimer(mainScreen).arm(10);

						MailClient client = null;
						try {
							client = MailClient.setPhone(
									MailMainScreen.getMidlet(mainScreen),
									MailMainScreen.getServerUrl(),
									paramNames, paramValues);
						} catch (Exception e) {
						}

						// A true result from waitRequestFor ends the save there: the form is
						// redrawn, and saveAccount is not reached.
						if (MailMainScreen.waitRequestFor(mainScreen, client)) {
							render();
							return;
						}

						byte[] response = client.getResponse();
						// The form is redrawn before the result message so the message appears
						// over it.
						drawBackground();

						// Only a 2-byte body equal to "ok" counts as success. A null response
						// shows network error 0, any other body shows error 1, and both cases
						// restore the old phone.
						if (response == null) {
							mainScreen.showNetworkError(0);
						} else if (response.length == 2 && new String(response).equals("ok")) {
							success = true;
							mainScreen.showMessage("Ваш номер", "запомнен", "", 3);
						} else {
							mainScreen.showNetworkError(1);
						}

						if (!success) {
							MailMainScreen.getAccountFields()[7] = oldPhone;
						}
					}

					// The name change follows the same request-and-restore steps as the phone,
					// using setName with the new name as "par".
					if (!oldName.equals(MailMainScreen.getAccountFields()[4])) {
						String[] paramNames = { "login", "psw", "par" };
						String[] paramValues = {
								IoUtils.escapeParam(MailMainScreen.getAccountFields()[1]),
								IoUtils.escapeParam(MailMainScreen.getAccountFields()[2]),
								MailMainScreen.getAccountFields()[4] };

						boolean success = false;
						MailMainScreen.getKeyTimer(mainScreen).arm(10);

						MailClient client = null;
						try {
							client = MailClient.setName(
									MailMainScreen.getMidlet(mainScreen),
									MailMainScreen.getServerUrl(),
									paramNames, paramValues);
						} catch (Exception e) {
						}

						if (MailMainScreen.waitRequestFor(mainScreen, client)) {
							render();
							return;
						}

						byte[] response = client.getResponse();
						drawBackground();

						if (response == null) {
							mainScreen.showNetworkError(0);
						} else if (response.length == 2 && new String(response).equals("ok")) {
							success = true;
							mainScreen.showMessage(MailMainScreen.getStrings()[68], MailMainScreen.getStrings()[69], "", 3);
						} else {
							mainScreen.showNetworkError(1);
						}

						if (!success) {
							MailMainScreen.getAccountFields()[4] = oldName;
						}
					}

					// saveAccount runs after both requests, whether they succeeded or not, so a
					// failed value is saved in its restored form.
					MailMainScreen.saveAccount(mainScreen, true);
				} else {
					// The two-field mode stores its values directly, with no validation and no
					// server request.
					MailMainScreen.getAccountFields()[5] = this.fields[0].getText();
					MailMainScreen.getAccountFields()[6] = this.fields[1].getText();
					MailMainScreen.saveAccount(mainScreen, true);
				}

				mainScreen.mainContainer.render();
				return;
			}

			// When the form is invalid, select asks with string 65. Yes leaves the form, and no
			// keeps it open for more input.
			if (key == MailMainScreen.getKeySelect() && valid == false) {
				if (mainScreen.askYesNo(MailMainScreen.getStrings()[65], this, 3)) {
					fields[selected].leave();
					mainScreen.settingsPopup.render();
					return;
				}
			}

			// Other keys open composeBox for the focused field. Fields 0 to 3 use textBoxTarget 1,
			// 2, 8 and 7, and their titles reuse the label strings.
			if (key != MailMainScreen.getKeySelect() && key != MailMainScreen.getKeyUp() && key != MailMainScreen.getKeyDown()) {
				if (selected == 0) {
					mainScreen.textBoxTarget = 1;
					MailMainScreen.getMidlet(mainScreen).composeBox.setTitle(MailMainScreen.getStrings()[firstTitleId]);
					MailMainScreen.getMidlet(mainScreen).composeBox.setString(this.fields[0].getText());
				} else if (selected == 1) {
					mainScreen.textBoxTarget = 2;
					MailMainScreen.getMidlet(mainScreen).composeBox.setTitle(MailMainScreen.getStrings()[secondTitleId]);
					MailMainScreen.getMidlet(mainScreen).composeBox.setString(this.fields[1].getText());
				} else if (selected == 2) {
					mainScreen.textBoxTarget = 8;
					MailMainScreen.getMidlet(mainScreen).composeBox.setTitle(MailMainScreen.getStrings()[37]);
					MailMainScreen.getMidlet(mainScreen).composeBox.setString(this.fields[2].getText());
				} else if (selected == 3) {
					mainScreen.textBoxTarget = 7;
					MailMainScreen.getMidlet(mainScreen).composeBox.setTitle(MailMainScreen.getStrings()[47]);
					MailMainScreen.getMidlet(mainScreen).composeBox.setString(this.fields[3].getText());
				}

				Display.getDisplay(MailMainScreen.getMidlet(mainScreen)).setCurrent(MailMainScreen.getMidlet(mainScreen).composeBox);
			}

			// The soft keys are redrawn after every key that did not leave the form.
			MailMainScreen.drawSoftKeysFor(mainScreen, 128, 2);
		} catch (Exception e) {
		}
	}
}
