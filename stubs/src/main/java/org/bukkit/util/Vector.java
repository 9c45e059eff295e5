// Stand-in for the Bukkit server (stubs/), not part of the plugins: a mutable 3D vector.
package org.bukkit.util;

public class Vector {
	private double x, y, z;

	public Vector(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public Vector setX(double x) {
		this.x = x;
		return this;
	}

	public Vector setY(double y) {
		this.y = y;
		return this;
	}

	public Vector setZ(double z) {
		this.z = z;
		return this;
	}

	/** Scales this vector in place. */
	public Vector multiply(double m) {
		x *= m;
		y *= m;
		z *= m;
		return this;
	}

	public double length() {
		return Math.sqrt(x * x + y * y + z * z);
	}

	public Vector clone() {
		return new Vector(x, y, z);
	}
}
