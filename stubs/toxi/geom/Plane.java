// Stand-in for toxiclibs' Plane: a plane through a point, with a normal.
package toxi.geom;

public class Plane {
	Vec3D point, normal;

	public Plane(Vec3D point, Vec3D normal) {
		this.point = new Vec3D().set(point);
		this.normal = new Vec3D().set(normal).normalize();
	}

	// the point's distance from the plane, never negative
	public float getDistanceToPoint(Vec3D p) {
		return Math.abs((p.x - point.x) * normal.x + (p.y - point.y) * normal.y + (p.z - point.z) * normal.z);
	}
}
