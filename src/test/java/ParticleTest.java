/*
 * Tests Particle's static image setup and its per-step update, which must keep colliding particles
 * apart. Before each test, init prepares the images for a 640x480 mode from ball.gif. The update
 * tests link particles through the constructor and call update on each particle, passing the list
 * head.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.DisplayMode;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

public class ParticleTest {

    @Before
    public void init() throws Exception {
        Particle.init(new DisplayMode(640, 480, 32, 60), GameFrame.getScreenDevice().getDefaultConfiguration(),
            ImageIO.read(ParticleAnim.class.getResource("images/ball.gif")));
    }

    /** A 20x10 source is drawn centred into each 20x20 copy, the volatile one included. */
    @Test
    public void initDrawsTheSourceCentredIntoEveryCopy() {
        // A 20x10 red source centred in 20x20 is offset by (20 - 10) / 2 = 5 rows, so rows 5 to 14
        // are red and row 2 is not.
        BufferedImage src = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
        Graphics g = src.getGraphics();
        g.setColor(Color.red);
        g.fillRect(0, 0, 20, 10);
        g.dispose();
        Particle.init(new DisplayMode(640, 480, 32, 60), GameFrame.getScreenDevice().getDefaultConfiguration(), src);
        for (BufferedImage copy : new BufferedImage[] { Particle.unaccImage, Particle.autoImage, Particle.maskedAutoImage,
                Particle.fullAutoImage, Particle.fullAutoImageAcc, Particle.volatileImage.getSnapshot() }) {
            assertEquals(Color.red.getRGB(), copy.getRGB(10, 5));
            assertEquals(Color.red.getRGB(), copy.getRGB(10, 14));
            assertNotEquals(Color.red.getRGB(), copy.getRGB(10, 2));
        }
    }

    @Test
    public void headOnParticlesBounceInsteadOfPassing() {
        // Each new particle takes the previous head as its next, giving the list a then b.
        Particle b = new Particle(null);
        Particle a = new Particle(b);
        // The particles start 40 apart on one line and close at 10 per step.
        a.pos.setTo(100, 100);
        a.vel.setTo(5, 0);
        b.pos.setTo(140, 100);
        b.vel.setTo(-5, 0);
        for (int step = 0; step < 10; step++) {
            for (Particle p = a; p != null; p = p.next)
                p.update(a);
            // After every step their centres stay at least one particleDiameter apart, within
            // 0.01.
            assertTrue(b.pos.x - a.pos.x >= Particle.particleDiameter - 0.01f);
        }
        // The head-on bounce swaps the velocities along x and leaves y untouched.
        assertEquals(-5, a.vel.x, 0.001f);
        assertEquals(5, b.vel.x, 0.001f);
        assertEquals(100, a.pos.y, 0.001f);
    }

    /** While paused, particles are still added at the centre; released together, they must not jam. */
    @Test(timeout = 20000)
    public void particlesReleasedTogetherKeepMoving() {
        Particle head = null;
        // All 200 particles begin together, so the only check is that 200 steps finish within the
        // 20-second timeout.
        for (int i = 0; i < 200; i++)
            head = new Particle(head);
        for (int step = 0; step < 200; step++)
            for (Particle p = head; p != null; p = p.next)
                p.update(head);
    }
}
