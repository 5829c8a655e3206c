/*
 * Gives cubic easing curves in which start is the first value and end is the total change, so at
 * time equal to duration the result is start plus end.
 */
package app.editor.easing;

public class CubicEasing implements Easing {
    @Override
    public double easeOut(double time, double start, double end, double duration) {
        return end*((time=time/duration-1)*time*time+1) + start;
    }

    @Override
    public double easeInOut(double time, double start, double end, double duration) {
        // Time is scaled to the range 0..2, and the first half accelerates up to start plus end/2.
        if ((time/=duration/2) < 1) return end/2*time*time*time + start;
        return end/2*((time-=2)*time*time + 2) + start;
    }
}
