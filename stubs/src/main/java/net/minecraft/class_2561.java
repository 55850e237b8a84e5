package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/** Stand-in for Minecraft's Text: content (a literal String or a translation), style and siblings. */
public interface class_2561 {
	Object method_10851();

	List<class_2561> method_10855();

	class_2583 method_10866();

	/** Every piece of text in order, with its style resolved against its parents'. */
	default void visit(class_2583 parent, BiConsumer<String, class_2583> out) {
		class_2583 style = method_10866().withParent(parent);
		Object content = method_10851();
		if (content instanceof class_2588 translatable) translatable.visit(style, out);
		else if (!"".equals(content)) out.accept((String) content, style);
		for (class_2561 sibling : method_10855()) sibling.visit(style, out);
	}

	default String getString() {
		StringBuilder text = new StringBuilder();
		visit(class_2583.field_24360, (part, style) -> text.append(part));
		return text.toString();
	}

	default class_5250 method_27661() {
		class_5250 copy = new class_5250(method_10851());
		copy.method_10862(method_10866());
		copy.method_10855().addAll(new ArrayList<>(method_10855()));
		return copy;
	}

	static class_5250 method_43470(String text) {
		return new class_5250(text);
	}

	static class_5250 method_43471(String key) {
		return new class_5250(new class_2588(key, new Object[0]));
	}

	static class_5250 method_43469(String key, Object... args) {
		return new class_5250(new class_2588(key, args));
	}

	static class_5250 method_43473() {
		return new class_5250("");
	}
}
