/*
 * Holds a 3x3 float matrix as nine values, where indices 0 and 4 are scales and 2 and 5 are
 * translations, as invert reads them.
 */
package app.media;

public class Matrix3 {

    public float[] values = new float[9];

    public Matrix3() {

    }

    public Matrix3(float[] values) {
        this();
        setValues(values);
    }

    public void setValues(float[] values) {
        // Only values.length entries are copied, so a shorter array leaves the rest unchanged and
        // a longer one throws.
        int n = values.length;
        for (int i = 0; i < n; i++) {
            this.values[i] = values[i];
        }
    }

    public Matrix3  copy() {
        return new Matrix3(this.toArray());
    }
    public float[] toArray() {
        float [] a = new float[9];
        System.arraycopy(values,0,a,0,9);
        return a;
    }

    /**
     * Skew and perspective are ignored. For x' = a·x + tx the inverse is x'/a − tx/a, so a=2 and
     * tx=10 give 0.5 and −5. A zero scale yields infinity.
     */
    public Matrix3 invert() {
        float[] m = copy().toArray();
        float a = m[0];
        float b = m[4];
        m[0] = 1.0f / a;
        m[1] = 0.0f;
        m[2] = (-1.0f) * values[2] / a;
        m[3] = 0.0f;
        m[4] = 1.0f / b;
        m[5] = (-1.0f) * values[5] / b;
        m[6] = 0.0f;
        m[7] = 0.0f;
        m[8] = 1.0f;
        return new Matrix3(m);
    }
}
