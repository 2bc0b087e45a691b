package unnamed;

/**
 * Where an entity stands on the canvas: its centre in pixels, its scale and its rotation in
 * degrees around that centre.
 */
public class Layer {

    public float x;
    public float y;
    public float scale = 1.0F;
    public float rotationInDegrees;
}
