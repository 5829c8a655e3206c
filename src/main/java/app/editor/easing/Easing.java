/*
 * Sets the contract for curves that map elapsed time over a duration to a value.
 */
package app.editor.easing;

public interface Easing {
    double easeOut(double time, double start, double end,double duration);

    double easeInOut(double time, double start, double end, double duration);
}
