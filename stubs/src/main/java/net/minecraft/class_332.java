/*
 * Text drawing uses only the underline from a style, item and texture drawing paint flat squares,
 * and clips and tooltips are simplified; the comments below say where this differs from the game.
 */
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's DrawContext: paints into a BufferedImage. */
public class class_332 {
	private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 9);
	private final BufferedImage image;
	private final Graphics2D graphics;
	private final MatrixStack matrices = new MatrixStack();

	public class_332(BufferedImage image) {
		this.image = image;
		this.graphics = image.createGraphics();
		graphics.setFont(FONT);
	}

	private Graphics2D g(int color) {
		graphics.setTransform(matrices.transform());
		graphics.setPaint(new Color(color, true));
		return graphics;
	}

	public int method_51421() {
		return image.getWidth();
	}

	public int method_51443() {
		return image.getHeight();
	}

	public MatrixStack method_51448() {
		return matrices;
	}

	public void method_25294(int x1, int y1, int x2, int y2, int color) {
		g(color).fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
		Graphics2D g = g(colorTop);
		g.setPaint(new GradientPaint(0, y1, new Color(colorTop, true), 0, y2, new Color(colorBottom, true)));
		g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	public void method_49601(int x, int y, int width, int height, int color) {
		method_25294(x, y, x + width, y + 1, color);
		method_25294(x, y + height - 1, x + width, y + height, color);
		method_25294(x, y + 1, x + 1, y + height - 1, color);
		method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
	}

	/**
	 * A second call replaces the clip, where the game's scissor stack intersects nested ones;
	 * disabling clears all clipping rather than popping one.
	 */
	public void method_44379(int x1, int y1, int x2, int y2) {
		graphics.setTransform(new AffineTransform());
		graphics.setClip(x1, y1, x2 - x1, y2 - y1);
	}

	public void method_44380() {
		graphics.setClip(null);
	}

	/** Text colors with almost no alpha are drawn opaque, as the game does; a style color replaces the rgb. */
	private int draw(class_5481 line, int x, int y, int color, boolean shadow) {
		int base = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
		for (int pass = shadow ? 0 : 1; pass < 2; pass++) {
			int cx = x + (pass == 0 ? 1 : 0), cy = y + (pass == 0 ? 1 : 0);
			for (class_5481.Run run : line.runs()) {
				int rgb = run.style().color() != null ? (base & 0xFF000000) | run.style().color() : base;
				if (pass == 0) rgb = (rgb & 0xFCFCFC) >> 2 | rgb & 0xFF000000;
				for (int c : run.text().codePoints().toArray()) {
					g(rgb).drawString(new String(Character.toChars(c)), cx, cy + 8);
					if (run.style().underlined()) graphics.fillRect(cx, cy + 9, class_327.CHAR_WIDTH, 1);
					cx += class_327.CHAR_WIDTH;
				}
			}
		}
		return x + line.length() * class_327.CHAR_WIDTH + (shadow ? 1 : 0);
	}

	public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
		return draw(font.line(text), x, y, color, shadow);
	}

	public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
		return draw(font.line(class_2561.method_43470(text)), x, y, color, shadow);
	}

	public int method_51430(class_327 font, class_5481 line, int x, int y, int color, boolean shadow) {
		return draw(line, x, y, color, shadow);
	}

	public int method_35720(class_327 font, class_5481 line, int x, int y, int color) {
		return draw(line, x, y, color, true);
	}

	public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
		class_5481 line = font.line(text);
		draw(line, centerX - font.method_30880(line) / 2, y, color, true);
	}

	public void method_25300(class_327 font, String text, int centerX, int y, int color) {
		method_27534(font, class_2561.method_43470(text), centerX, y, color);
	}

	public void method_35719(class_327 font, class_5481 line, int centerX, int y, int color) {
		draw(line, centerX - font.method_30880(line) / 2, y, color, true);
	}

	/** A skin is a flat square in a color of its own; the hat layer (u from 32) is left out. */
	public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
		if (u < 32) method_25294(x, y, x + width, y + height, 0xFF000000 | texture.hashCode() & 0xFFFFFF);
	}

	/** An item is a flat square showing its initial. */
	public void method_51427(class_1799 stack, int x, int y) {
		method_25294(x, y, x + 16, y + 16, 0xFF000000 | stack.item().hashCode() & 0x7F7F7F);
		draw(new class_327().line(class_2561.method_43470(stack.item().substring(0, 1).toUpperCase())), x + 5, y + 4, 0xFFFFFFFF, true);
	}

	public void method_51431(class_327 font, class_1799 stack, int x, int y) {
		// Only the count is drawn; the durability bar and cooldown overlay the game adds are left
		// out.
		if (stack.count() > 1) method_51433(font, String.valueOf(stack.count()), x + 17 - font.method_1727(String.valueOf(stack.count())), y + 9, 0xFFFFFFFF, true);
	}

	public void method_51446(class_327 font, class_1799 stack, int x, int y) {
		// Only the item name is shown, not the further tooltip lines the game builds.
		tooltip(font, List.of(stack.method_7964()), x, y);
	}

	public void method_51441(class_327 font, class_2583 style, int x, int y) {
		class_2568 hover = style == null ? null : style.method_10969();
		if (hover == null) return;
		class_2568.class_5249 item = hover.method_10891(class_2568.class_5247.field_24343);
		class_2568.class_5248 entity = hover.method_10891(class_2568.class_5247.field_24344);
		// A SHOW_TEXT hover draws nothing here, though the game shows its text.
		if (item != null) tooltip(font, List.of(item.stack().method_7964()), x, y);
		else if (entity != null) tooltip(font, List.of(entity.name, class_2561.method_43470(entity.field_24352.toString())), x, y);
	}

	/** A box with the lines, beside the mouse. */
	public void tooltip(class_327 font, List<class_2561> lines, int x, int y) {
		int width = 0;
		List<class_5481> parts = new ArrayList<>();
		for (class_2561 line : lines) {
			parts.add(font.line(line));
			width = Math.max(width, font.method_27525(line));
		}
		// The box is not shifted to stay on screen as the game's is.
		int left = x + 12, top = y - 12;
		method_25294(left - 3, top - 3, left + width + 3, top + parts.size() * 10 + 1, 0xF0100010);
		method_49601(left - 3, top - 3, width + 6, parts.size() * 10 + 4, 0x505000FF);
		for (class_5481 part : parts) {
			draw(part, left, top, 0xFFFFFFFF, true);
			top += 10;
		}
	}
}
