package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/** Stand-in for Minecraft's MutableText. */
public class class_5250 implements class_2561 {
	private final Object content;
	private final List<class_2561> siblings = new ArrayList<>();
	private class_2583 style = class_2583.field_24360;

	class_5250(Object content) {
		this.content = content;
	}

	@Override
	public Object method_10851() {
		return content;
	}

	@Override
	public List<class_2561> method_10855() {
		return siblings;
	}

	@Override
	public class_2583 method_10866() {
		return style;
	}

	public class_5250 method_10862(class_2583 style) {
		this.style = style;
		return this;
	}

	public class_5250 method_10852(class_2561 text) {
		siblings.add(text);
		return this;
	}

	public class_5250 method_27693(String text) {
		return method_10852(class_2561.method_43470(text));
	}

	public class_5250 method_27692(class_124 formatting) {
		return method_10862(style.method_10977(formatting));
	}

	public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
		return method_10862(styleUpdater.apply(style));
	}

	@Override
	public String toString() {
		// Returns the plain string here, whereas the game's text toString shows the content,
		// siblings and style.
		return getString();
	}
}
