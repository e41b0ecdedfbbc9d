// Stand-in for the androidjhlabs image filters (com.jabistudio.androidjhlabs.filter; not on any
// registry, and com.jhlabs:filters works on AWT images, which Android lacks). Filters work on ARGB
// int[] pixels and return new pixels; this one ripples the area within the radius of the centre
// like water (wavelength and amplitude in pixels).
package com.jabistudio.androidjhlabs.filter;

public class WaterFilter extends TransformFilter {
    private float wavelength = 16;
    private float amplitude = 10;

    public void setWavelength(float wavelength) { this.wavelength = wavelength; }
    public void setAmplitude(float amplitude) { this.amplitude = amplitude; }

    @Override
    protected void transformInverse(int x, int y, float[] out) {
        float dx = x - icentreX, dy = y - icentreY;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        if (distance > radius || distance == 0) {
            out[0] = x;
            out[1] = y;
        } else {
            float amount = amplitude * (float) Math.sin(distance / wavelength * Math.PI * 2) * (radius - distance) / radius;
            out[0] = x + dx / distance * amount;
            out[1] = y + dy / distance * amount;
        }
    }
}
