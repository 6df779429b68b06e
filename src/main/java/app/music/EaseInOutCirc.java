/*
 * Maps time t over duration d onto b to b+c along two quarter-circle arcs, slow at both ends and
 * fastest midway.
 */
package app.music;

public final class EaseInOutCirc extends BaseInterpolator
{
    @Override
    public final Float evaluate(float t, float b, float c, float d)
    {
        float f;

        if ((f = t / (d / 2)) < 1)
        {
            return -c / 2 * ((float) Math.sqrt(1 - f * f) - 1) + b;
        }

        return c / 2 * ((float) Math.sqrt(1 - (f -= 2) * f) + 1) + b;
    }
}
