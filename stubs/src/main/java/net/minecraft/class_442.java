package net.minecraft;

/** Stand-in for Minecraft's TitleScreen: a title and a Singleplayer button that starts the world. */
public class class_442 extends class_437 {
	public class_442() {
		super(class_2561.method_43470("Minecraft"));
	}

	@Override
	protected void method_25426() {
		// Singleplayer starts the world at once instead of opening the game's world list.
		method_37063(class_4185.method_46430(class_2561.method_43471("menu.singleplayer"), button -> field_22787.play())
				.method_46434(field_22789 / 2 - 100, field_22790 / 4 + 48, 200, 20).method_46431());
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		super.method_25394(context, mouseX, mouseY, delta);
		context.method_27534(field_22793, field_22785, field_22789 / 2, 40, 0xFFFFFFFF);
	}

	@Override
	public boolean shouldCloseOnEsc() {
		return false;
	}
}
