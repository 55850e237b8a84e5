package net.minecraft;

/** Stand-in for Minecraft's text Style: color, underline, insertion, click and hover events. */
public final class class_2583 {
	public static final class_2583 field_24360 = new class_2583(null, null, null, null, null);
	private final Integer color;
	private final Boolean underline;
	private final String insertion;
	private final class_2558 clickEvent;
	private final class_2568 hoverEvent;

	private class_2583(Integer color, Boolean underline, String insertion, class_2558 clickEvent, class_2568 hoverEvent) {
		this.color = color;
		this.underline = underline;
		this.insertion = insertion;
		this.clickEvent = clickEvent;
		this.hoverEvent = hoverEvent;
	}

	/**
	 * A null formatting throws here, where Minecraft's withColor clears the color.
	 */
	public class_2583 method_10977(class_124 formatting) {
		return new class_2583(formatting.rgb(), underline, insertion, clickEvent, hoverEvent);
	}

	public class_2583 method_30938(Boolean underline) {
		return new class_2583(color, underline, insertion, clickEvent, hoverEvent);
	}

	public class_2583 withInsertion(String insertion) {
		return new class_2583(color, underline, insertion, clickEvent, hoverEvent);
	}

	public class_2583 method_10958(class_2558 clickEvent) {
		return new class_2583(color, underline, insertion, clickEvent, hoverEvent);
	}

	public class_2583 method_10949(class_2568 hoverEvent) {
		return new class_2583(color, underline, insertion, clickEvent, hoverEvent);
	}

	public String method_10955() {
		return insertion;
	}

	public class_2568 method_10969() {
		return hoverEvent;
	}

	public class_2558 method_10970() {
		return clickEvent;
	}

	public Integer color() {
		return color;
	}

	public boolean underlined() {
		return Boolean.TRUE.equals(underline);
	}

	/** Unset parts are taken from the parent. */
	public class_2583 withParent(class_2583 parent) {
		return new class_2583(color != null ? color : parent.color, underline != null ? underline : parent.underline,
				insertion != null ? insertion : parent.insertion, clickEvent != null ? clickEvent : parent.clickEvent,
				hoverEvent != null ? hoverEvent : parent.hoverEvent);
	}
}
