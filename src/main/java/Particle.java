import java.awt.AlphaComposite;
import java.awt.DisplayMode;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Polygon;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;

public class Particle {

    /** The original image that the other images are copied from **/
    static BufferedImage sourceImage;
    /** An unmanaged, unaccelerated copy of sourceImage with bitmask transparency **/
    static BufferedImage unaccImage;

    /** A managed, opaque copy of sourceImage **/
    static BufferedImage autoImage;
    /** A managed copy of sourceImage with bitmask transparency **/
    static BufferedImage maskedAutoImage;

    /** A VolatileImage copy of sourceImage **/
    static VolatileImage volatileImage;

    /** An unmanaged copy of sourceImage with a full alpha channel **/
    static BufferedImage fullAutoImage;

    /** A managed copy of sourceImage with a full alpha channel **/
    static BufferedImage fullAutoImageAcc;

    /**
     * Triangle centred near the origin; render translates to the particle position before drawing
     * it.
     */
    static Polygon polygon = new Polygon(new int[] { 10, -10, 0 }, new int[] { 10, 10, -10} , 3);

    static final int NUM_IMAGE_TYPES = 13;

    static final int SOURCE = 0;
    static final int UNACC = 1;
    static final int AUTO = 2;
    static final int AUTO_MASKED = 3;
    static final int VOLATILE = 4;
    static final int AUTO_FULL = 5;
    static final int AUTO_FULL_ACC = 6;
    static final int PRIMITIVE_RECT = 7;
    static final int PRIMITIVE_OVAL = 8;
    static final int PRIMITIVE_ROUNDRECT = 9;
    static final int PRIMITIVE_LINE = 10;
    static final int POLYGON = 11;
    static final int POLYGON_FILL = 12;

    static final String[] imageTypes = new String[] { "ImageIO", "Unaccelerated", "Managed", "Masked Managed", "Volatile", "Full Alpha", "Acc FullAlpha", "Primative Rect" , "Primitive Oval" , "Primitive R.Rect", "Primitive Line" , "Polygon"  , "Filled Polygon"};

    public static int imageType = SOURCE;

    /**
     * Launch directions cycle through 60 evenly spaced angles, each with speed 5.
     */
    static final int NUM_ANGLES = 60;
    static final float G = 0.2f;
    static int nextAngle = 0;
    static float[] sin = new float[NUM_ANGLES];
    static float[] cos = new float[NUM_ANGLES];

    static int particleRadius;
    static int particleDiameter;

    static int imageOffsetX;
    static int imageOffsetY;

    static int arenaWidth;
    static int arenaHeight;

    public static void init(DisplayMode dm, GraphicsConfiguration gc, BufferedImage src) {
        sourceImage = src;
        particleDiameter = Math.max(src.getWidth(), src.getHeight());
        particleRadius = particleDiameter/2;
        // Centres the source inside a square of the larger side; for a 20x10 source the diameter
        // is 20 and the offsets are 0 and 5.
        imageOffsetX = (particleDiameter-src.getWidth())/2;
        imageOffsetY = (particleDiameter-src.getHeight())/2;
        setArenaBounds(dm);
        // Unacceleration depends on the data buffer being grabbed right after creation, before any
        // drawing.
        unaccImage = gc.createCompatibleImage(particleDiameter, particleDiameter, Transparency.BITMASK);
        // Grabbing the data buffer stops the image from being managed
        unaccImage.getRaster().getDataBuffer();
        Graphics2D g = (Graphics2D)unaccImage.getGraphics();
        // Src replaces destination pixels, so the copy keeps the source alpha instead of blending
        // over the blank image.
        g.setComposite(AlphaComposite.Src);
        g.drawImage(src, imageOffsetX, imageOffsetY, null);
        g.dispose();

        autoImage = gc.createCompatibleImage(particleDiameter, particleDiameter, Transparency.OPAQUE);
        g = (Graphics2D)autoImage.getGraphics();
        g.setComposite(AlphaComposite.Src);
        g.drawImage(src, imageOffsetX, imageOffsetY, null);
        g.dispose();

        maskedAutoImage = gc.createCompatibleImage(particleDiameter, particleDiameter, Transparency.BITMASK);
        g = (Graphics2D)maskedAutoImage.getGraphics();
        g.setComposite(AlphaComposite.Src);
        g.drawImage(src, imageOffsetX, imageOffsetY, null);
        g.dispose();


        fullAutoImage = gc.createCompatibleImage(particleDiameter, particleDiameter, Transparency.TRANSLUCENT);
        // Grabbed for the same reason as unaccImage, making this the unaccelerated counterpart of
        // fullAutoImageAcc.
        fullAutoImage.getRaster().getDataBuffer();
        g = (Graphics2D)fullAutoImage.getGraphics();
        g.setComposite(AlphaComposite.Src);
        g.drawImage(src, imageOffsetX, imageOffsetY, null);
        g.dispose();

        fullAutoImageAcc = gc.createCompatibleImage(particleDiameter, particleDiameter, Transparency.TRANSLUCENT);
        g = (Graphics2D)fullAutoImageAcc.getGraphics();
        g.setComposite(AlphaComposite.Src);
        g.drawImage(src, imageOffsetX, imageOffsetY, null);
        g.dispose();

        volatileImage = gc.createCompatibleVolatileImage(particleDiameter, particleDiameter);
        // validate may answer IMAGE_OK for a new image, whose contents are undefined, so the
        // restore path draws them on IMAGE_OK too.
        restoreVolatile(gc);

        
        for (int i=0;i<NUM_ANGLES;i++) {
            double angle = 2*Math.PI*i/NUM_ANGLES;
            sin[i] = (float)(5*Math.sin(angle));
            cos[i] = (float)(5*Math.cos(angle));
        }
    }

    public static void setArenaBounds(DisplayMode dm) {
        arenaWidth = dm.getWidth();
        arenaHeight = dm.getHeight();
    }

    /**
     * Revalidates the volatile image, recreating it for gc if it is incompatible, and redraws its
     * contents.
     */
    private static void restoreVolatile(GraphicsConfiguration gc) {
        switch (volatileImage.validate(gc)) {
            case VolatileImage.IMAGE_INCOMPATIBLE:
                System.out.println("VolatileImage incompatible");
                volatileImage.flush();
                volatileImage = gc.createCompatibleVolatileImage(particleDiameter, particleDiameter);
                if (volatileImage==null) {
                    System.out.println("ERROR: gc.createCompatibleVolateImage() returned null!");
                    System.out.println("When using 'Normal' rendering mode, you cannot use VolatileImages");
                    System.out.println("Its going to bomb out :P");
                }
                // falls through to restore the contents
            case VolatileImage.IMAGE_OK:
            case VolatileImage.IMAGE_RESTORED:
                System.out.println("VolatileImage restoring");
                Graphics2D g = volatileImage.createGraphics();
                g.setComposite(AlphaComposite.Src);
                g.drawImage(sourceImage, imageOffsetX, imageOffsetY, null);
                g.dispose();
                System.out.println("VolatileImage restored");
                break;
        }

    }

    Vector2f pos;
    Vector2f vel;

    Particle next;

    /**
     * Particles form a singly linked list by prepending; each starts at the arena centre with the
     * next angle in the cycle.
     */
    public Particle(Particle parent) {
        this.next = parent;
        pos = new Vector2f(arenaWidth/2,arenaHeight/2);
        vel = new Vector2f(sin[nextAngle], cos[nextAngle]);
        nextAngle = (nextAngle+1)%NUM_ANGLES;
    }

    /**
     * Moves through checkCollisions, then wraps position around the arena edges; positions moving
     * more than one arena per step would still wrap only once.
     */
    public void update(Particle root) {
        checkCollisions(root);
        if (pos.x<0 || pos.x>=arenaWidth) {
            pos.x = (pos.x+arenaWidth)%arenaWidth;
        }
        if (pos.y<0 || pos.y>=arenaHeight) {
            pos.y = (pos.y+arenaHeight)%arenaHeight;
        }
    }

    static Vector2f newPos = new Vector2f();
    static Vector2f normVel = new Vector2f();
    static Vector2f vecAB = new Vector2f();
    static Vector2f velCopy = new Vector2f();
    static Vector2f vecABnorm = new Vector2f();
    /** Counts checkCollisions calls; hitIn holds the call in which a particle was last hit. */
    static int collisionChecks;
    int hitIn;

    /**
     * Moves this particle along its velocity, stopping at the first particle it would touch,
     * exchanging velocity along the contact line, then spending the rest of the step with the new
     * velocity; repeats until no hit remains.
     */
    public void checkCollisions(Particle root) {
        collisionChecks++;
        velCopy.setTo(vel);
        while (true) {
            float velLengthSqr = velCopy.lengthSqr();
            if (velLengthSqr==0) {
                return;
            }
            float minDist = 0;
            Particle hit = null;
            for (Particle p = root; p!=null; p=p.next) {
                if (p==this)
                    continue;
                // Skips particles already bounced off in this move, so none is hit again at zero
                // distance and a particle wedged between others does not bounce for ever.
                if (p.hitIn==collisionChecks)
                    continue;
                if (pos.distanceSqr(p.pos)<=(particleDiameter*particleDiameter)) {
                    // Collisions are weird if particle A and B overlap, but are not planning to collid
                    // if they carry on in their current directions.
                    // So we ignore overlapping particles
                    continue;
                }
                newPos.setTo(pos).add(velCopy);
                // Check to see its worth testing for a collision.
                if (Vector2f.ptSegDistSq(pos, newPos, p.pos)>(particleDiameter*particleDiameter)) {
                    continue;
                }

                float diameter = particleDiameter;
                normVel.setTo(velCopy).normalize();
                vecAB.setTo(p.pos).minus(pos);
                float rMultiplyD = normVel.dot(vecAB);
                float radialDist = vecAB.length();

                // Ray-circle test with radius one diameter; negative means the path misses and
                // dist is how far along the path contact occurs.
                float discRoot = ((diameter*diameter)-(radialDist*radialDist - rMultiplyD*rMultiplyD));

                if (!(discRoot<0)) {
                    float dist = rMultiplyD - (float)Math.sqrt(discRoot);
                    // Shortens the remaining move to the contact point; later particles are then
                    // tested against this shorter move.
                    velCopy.setTo(normVel.mul(dist));
                    minDist = dist;
                    hit = p;
                }
            }
            pos.add(velCopy);
            if (hit==null) {
                return;
            }
            hit.hitIn = collisionChecks;
            // Fraction of the original move already used; the leftover (1-velScale) is applied
            // with the new velocity.
            float velScale = minDist / (float)Math.sqrt(velLengthSqr);
            vecABnorm.setTo(hit.pos).minus(pos).normalize();
            float m1 = 1;
            float m2 = 1;
            float a = vel.dot(vecABnorm);
            float b = hit.vel.dot(vecABnorm);
            // Equal-mass elastic collision swaps the velocity components along the centre line.
            float impulse = 2*(a-b)/(m1+m2);
            vecABnorm.mul(impulse);
            vel.minus(vecABnorm);
            hit.vel.add(vecABnorm);
            velCopy.setTo(vel).mul(1-velScale);

        }
    }

    public void render(Graphics2D g) {
        // Offset by the radius so pos is the particle centre when drawing top-left anchored
        // shapes.
        g.translate(-particleRadius, -particleRadius);
        switch (imageType) {
            case SOURCE :
                g.drawImage(sourceImage, (int)pos.x, (int)pos.y, null);
                break;
            case UNACC:
                g.drawImage(unaccImage, (int)pos.x, (int)pos.y, null);
                break;
            case AUTO:
                g.drawImage(autoImage, (int)pos.x, (int)pos.y, null);
                break;
            case AUTO_MASKED:
                g.drawImage(maskedAutoImage, (int)pos.x, (int)pos.y, null);
                break;
            case VOLATILE:
                // Volatile contents can be lost at any time; redraw after restoring until a draw
                // completes with contents intact.
                do {
                    g.drawImage(volatileImage, (int)pos.x, (int)pos.y, null);
                    if (volatileImage.contentsLost()) {
                        restoreVolatile(g.getDeviceConfiguration());
                    } else {
                        break;
                    }
                } while (true);
                break;
            case AUTO_FULL:
                g.drawImage(fullAutoImage, (int)pos.x, (int)pos.y, null);
                break;
            case AUTO_FULL_ACC:
                g.drawImage(fullAutoImageAcc, (int)pos.x, (int)pos.y, null);
                break;
            case PRIMITIVE_RECT:
                g.fillRect((int)pos.x, (int)pos.y, particleDiameter, particleDiameter);
                break;
            case PRIMITIVE_OVAL:
                g.fillOval((int)pos.x, (int)pos.y, particleDiameter, particleDiameter);
                break;
            case PRIMITIVE_ROUNDRECT:
                g.fillRoundRect((int)pos.x, (int)pos.y, particleDiameter, particleDiameter, particleRadius, particleRadius);
                break;
            case PRIMITIVE_LINE:
                g.drawLine((int)pos.x, (int)pos.y, (int)(pos.x+10*vel.x), (int)(pos.y+10*vel.y));
                break;
            case POLYGON:
                g.translate(pos.x, pos.y);
                g.drawPolygon(polygon);
                g.translate(-pos.x, -pos.y);
                break;
            case POLYGON_FILL:
                g.translate(pos.x, pos.y);
                g.fillPolygon(polygon);
                g.translate(-pos.x, -pos.y);
                break;
        }
        g.translate(particleRadius, particleRadius);
    }
}
