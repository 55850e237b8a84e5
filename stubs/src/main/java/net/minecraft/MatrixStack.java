package net.minecraft;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

/** Stand-in for Minecraft's MatrixStack: a stack of 2D transforms (z is ignored). */
public final class MatrixStack {
	private final Deque<AffineTransform> stack = new ArrayDeque<>();

	public MatrixStack() {
		stack.push(new AffineTransform());
	}

	public void method_22903() {
		stack.push(new AffineTransform(stack.peek()));
	}

	public void method_22909() {
		stack.pop();
	}

	public void method_46416(float x, float y, float z) {
		stack.peek().translate(x, y);
	}

	public void method_22905(float x, float y, float z) {
		stack.peek().scale(x, y);
	}

	public AffineTransform transform() {
		return stack.peek();
	}
}
