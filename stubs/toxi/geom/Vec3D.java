// Stand-in for toxiclibs' Vec3D: a 3D vector with only the members the sketch calls.
package toxi.geom;

public class Vec3D {
	public float x, y, z;

	public Vec3D() {
	}

	public Vec3D(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	// a random unit vector, uniform over the sphere
	public static Vec3D randomVector() {
		double zz = Math.random() * 2 - 1, a = Math.random() * 2 * Math.PI, r = Math.sqrt(1 - zz * zz);
		return new Vec3D((float) (r * Math.cos(a)), (float) (r * Math.sin(a)), (float) zz);
	}

	public Vec3D addSelf(float ax, float ay, float az) {
		x += ax;
		y += ay;
		z += az;
		return this;
	}

	public Vec3D addSelf(Vec3D v) {
		return addSelf(v.x, v.y, v.z);
	}

	public Vec3D subSelf(Vec3D v) {
		return addSelf(-v.x, -v.y, -v.z);
	}

	public Vec3D scaleSelf(float s) {
		x *= s;
		y *= s;
		z *= s;
		return this;
	}

	public Vec3D scale(float s) {
		return new Vec3D(x * s, y * s, z * s);
	}

	public Vec3D set(Vec3D v) {
		x = v.x;
		y = v.y;
		z = v.z;
		return this;
	}

	public float magnitude() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	// scales to length 1 in place; the zero vector stays as it is
	public Vec3D normalize() {
		float m = magnitude();
		return m > 0 ? scaleSelf(1 / m) : this;
	}

	public Vec3D clear() {
		x = y = z = 0;
		return this;
	}
}
