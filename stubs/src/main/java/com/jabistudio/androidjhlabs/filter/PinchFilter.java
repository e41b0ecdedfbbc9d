// Stand-in for the androidjhlabs image filters (com.jabistudio.androidjhlabs.filter; not on any
// registry, and com.jhlabs:filters works on AWT images, which Android lacks). Filters work on ARGB
// int[] pixels and return new pixels; this one pinches the area within the radius of the centre
// towards it.
package com.jabistudio.androidjhlabs.filter;

public class PinchFilter extends TransformFilter {
    private float amount = 0.5f;

    public void setAmount(float amount) { this.amount = amount; }

    @Override
    protected void transformInverse(int x, int y, float[] out) {
        float dx = x - icentreX, dy = y - icentreY;
        float distance2 = dx * dx + dy * dy;
        if (distance2 > radius * radius || distance2 == 0) {
            out[0] = x;
            out[1] = y;
        } else {
            float d = (float) Math.sqrt(distance2 / (radius * radius));
            float t = (float) Math.pow(Math.sin(Math.PI * 0.5 * d), -amount);
            out[0] = icentreX + dx * t;
            out[1] = icentreY + dy * t;
        }
    }
}
