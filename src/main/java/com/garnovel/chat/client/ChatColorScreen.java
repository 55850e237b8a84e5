/*
 * Builds a color settings screen with a row of preset buttons, a hex field per
 * ChatConfig.COLOR_KEYS entry in two columns, and a done button. Typing a valid value writes it
 * straight into the shared ChatConfig. A preset button applies the preset and rewrites every field
 * from the config. Fields are matched to keys by index, so they must stay in key order.
 */
package com.garnovel.chat.client;

import com.garnovel.chat.config.ChatConfig;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class ChatColorScreen extends class_437 {
	private final class_437 parent;
	private final List<class_342> fields = new ArrayList<>();

	public ChatColorScreen(class_437 parent) {
		super(class_2561.method_43471("screen.garnovel_chat.colors.title"));
		this.parent = parent;
	}

	@Override
	protected void method_25426() {
		ChatConfig config = ChatConfig.get();
		// Cleared first so a rebuild doesn't add a second set; refreshFields and the render loop
		// index fields by COLOR_KEYS position.
		fields.clear();
		int presetCount = ChatConfig.PRESETS.size();
		int buttonWidth = 76;
		// Centers the preset row. The total width counts one 80 px step per preset less the last
		// 4 px gap. For example, 3 presets give 3*80-4 = 236, so the first button starts at
		// width/2 - 118.
		int presetX = this.field_22789 / 2 - (presetCount * (buttonWidth + 4) - 4) / 2;
		for (String preset : ChatConfig.PRESETS.keySet()) {
			this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.garnovel_chat.preset." + preset), button -> {
						config.applyPreset(preset);
						refreshFields();
					})
					.method_46434(presetX, 32, buttonWidth, 20)
					.method_46431());
			presetX += buttonWidth + 4;
		}

		// Splits the keys into two columns, rounding up: 5 keys give 3 rows, keys 0-2 on the left
		// and 3-4 on the right.
		int rows = (ChatConfig.COLOR_KEYS.length + 1) / 2;
		for (int i = 0; i < ChatConfig.COLOR_KEYS.length; i++) {
			String key = ChatConfig.COLOR_KEYS[i];
			int column = i / rows;
			// Columns sit 210 px apart; the extra 104 leaves room for the label drawn 100 px left
			// of each field.
			int x = this.field_22789 / 2 - 205 + column * 210 + 104;
			int y = 62 + (i % rows) * 23;
			class_342 field = new class_342(this.field_22793, x, y, 72, 18,
					class_2561.method_43471("screen.garnovel_chat.color." + key));
			// Nine characters fit an eight-digit hex value plus a leading '#'.
			field.method_1880(9);
			field.method_1852(ChatConfig.colorHex(config.color(key)));
			field.method_1863(text -> {
				String value = text.trim().replace("#", "");
				// Only complete 6- or 8-digit values are applied, so half-typed input leaves the
				// stored color alone; the current color is passed to parseColor as its fallback.
				if (value.length() == 6 || value.length() == 8) {
					config.setColor(key, ChatConfig.parseColor(value, config.color(key)));
				}
			});
			fields.add(this.method_37063(field));
		}

		// Sits at 70 + rows*23, just under the hint line, but never lower than 26 px above the
		// bottom edge.
		this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), button -> method_25419())
				.method_46434(this.field_22789 / 2 - 100, Math.min(this.field_22790 - 26, 70 + rows * 23), 200, 20)
				.method_46431());
	}

	private void refreshFields() {
		ChatConfig config = ChatConfig.get();
		for (int i = 0; i < fields.size(); i++) {
			// Field i shows COLOR_KEYS[i], the same order the fields were created in.
			fields.get(i).method_1852(ChatConfig.colorHex(config.color(ChatConfig.COLOR_KEYS[i])));
		}
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		super.method_25394(context, mouseX, mouseY, delta);
		context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 14, 0xFFFFFFFF);
		ChatConfig config = ChatConfig.get();
		for (int i = 0; i < fields.size(); i++) {
			class_342 field = fields.get(i);
			String key = ChatConfig.COLOR_KEYS[i];
			context.method_51439(this.field_22793, class_2561.method_43471("screen.garnovel_chat.color." + key),
					field.method_46426() - 100, field.method_46427() + 5, 0xFFC8D2D6, false);
			// A 20 px black frame at field x + 78 holds a 2x2 checkerboard of 9 px squares, with
			// the stored color drawn over all of it last.
			int swatchX = field.method_46426() + 78;
			// checkerboard behind the swatch so translucent colors stay visible
			context.method_25294(swatchX - 1, field.method_46427() - 1, swatchX + 19, field.method_46427() + 19, 0xFF000000);
			context.method_25294(swatchX, field.method_46427(), swatchX + 9, field.method_46427() + 9, 0xFF9A9A9A);
			context.method_25294(swatchX + 9, field.method_46427() + 9, swatchX + 18, field.method_46427() + 18, 0xFF9A9A9A);
			context.method_25294(swatchX + 9, field.method_46427(), swatchX + 18, field.method_46427() + 9, 0xFFDADADA);
			context.method_25294(swatchX, field.method_46427() + 9, swatchX + 9, field.method_46427() + 18, 0xFFDADADA);
			context.method_25294(swatchX, field.method_46427(), swatchX + 18, field.method_46427() + 18, config.color(key));
		}
		// The bottom field row ends at 62 + (rows-1)*23 + 18 = 57 + rows*23, so the hint lands
		// just below it and 12 px above the done button.
		context.method_27534(this.field_22793, class_2561.method_43471("screen.garnovel_chat.settings.color_hint"),
				this.field_22789 / 2, Math.min(this.field_22790 - 40, 58 + ((ChatConfig.COLOR_KEYS.length + 1) / 2) * 23), 0xFF8A9AA3);
	}

	@Override
	public void method_25419() {
		// Saving before switching screens persists edits from both the field responders and the
		// preset buttons.
		ChatConfig.save();
		if (this.field_22787 != null) {
			this.field_22787.method_1507(parent);
		}
	}
}
