// Stand-in for the androidjhlabs image filters (com.jabistudio.androidjhlabs.filter; not on any
// registry, and com.jhlabs:filters works on AWT images, which Android lacks). Filters work on ARGB
// int[] pixels and return new pixels; this one shows the area within the radius of the centre as
// through a glass sphere (refraction index 1.5).
package com.jabistudio.androidjhlabs.filter;

public class SphereFilter extends TransformFilter {
    private float refractionIndex = 1.5f;

    @Override
    protected void transformInverse(int x, int y, float[] out) {
        float dx = x - icentreX, dy = y - icentreY;
        float r2 = radius * radius, d2 = dx * dx + dy * dy;
        if (d2 >= r2) {
            out[0] = x;
            out[1] = y;
            return;
        }
        float z = (float) Math.sqrt(r2 - d2);
        // refract the view ray at the sphere's surface, whose normal is (dx, dy, z) / radius
        float angleX = (float) Math.acos(dx / Math.sqrt(dx * dx + z * z));
        float angleY = (float) Math.acos(dy / Math.sqrt(dy * dy + z * z));
        float refractX = (float) ((Math.PI / 2 - angleX) * (1 - 1 / refractionIndex));
        float refractY = (float) ((Math.PI / 2 - angleY) * (1 - 1 / refractionIndex));
        out[0] = x - (float) Math.tan(refractX) * z;
        out[1] = y - (float) Math.tan(refractY) * z;
    }
}
