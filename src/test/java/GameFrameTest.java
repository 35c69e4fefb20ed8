/*
 * Checks GameFrame's switching between its windowed and full-screen frames across render modes 0
 * to 3. It also checks that show and dispose are refused between startRender and endRender, and
 * that full screen still works on a device that inherits GraphicsDevice's own display-mode
 * behaviour.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;

import org.junit.Test;

public class GameFrameTest {

    @Test
    public void showsEveryRenderModeWindowedAndFullScreen() {
        GameFrame gf = new GameFrame();
        try {
            // Going windowed, then full screen, then windowed again tests both directions of the
            // switch.
            for (boolean fullscreen : new boolean[] { false, true, false }) {
                for (int renderMode = 0; renderMode <= 3; renderMode++) {
                    gf.show(null, fullscreen, renderMode);
                    assertSame(fullscreen ? gf.full : gf.window, gf.getFrame());
                    assertTrue(gf.getFrame().isShowing());
                    assertFalse((fullscreen ? gf.window : gf.full).isShowing());
                    assertSame(fullscreen ? gf.full : null, gf.gd.getFullScreenWindow());
                    // Modes 0 and 1 draw through a software back buffer, and only mode 1 keeps a
                    // BufferedImage one, so only there can the red square be read back at (5,5).
                    assertEquals(renderMode < 2, gf.softwareBackBuffer);
                    assertEquals(renderMode == 1, gf.backBuffer != null);
                    Graphics g = gf.startRender();
                    g.setColor(Color.red);
                    g.fillRect(0, 0, 20, 20);
                    gf.endRender();
                    if (renderMode == 1)
                        assertEquals(Color.red.getRGB(), gf.backBuffer.getRGB(5, 5));
                }
            }
        } finally {
            // dispose runs in finally so no frame outlives a failed assertion.
            gf.dispose();
        }
        assertFalse(gf.window.isDisplayable());
        assertFalse(gf.full.isDisplayable());
    }

    @Test
    public void showAndDisposeRefuseMidFrame() {
        GameFrame gf = new GameFrame();
        gf.show(null, false, 2);
        // startRender opens a frame; show and dispose must throw IllegalStateException until
        // endRender closes it.
        gf.startRender();
        try {
            gf.show(null, false, 0);
            fail("show mid-frame");
        } catch (IllegalStateException e) {
        }
        try {
            gf.dispose();
            fail("dispose mid-frame");
        } catch (IllegalStateException e) {
        }
        gf.endRender();
        gf.dispose();
        assertFalse(gf.window.isDisplayable());
    }

    /** A screen that shows a window full screen but can not change its display mode. */
    @Test
    public void fullScreenWithoutDisplayChange() {
        GraphicsDevice screen = GameFrame.getScreenDevice();
        // Only the four abstract methods are overridden, each delegating to the real screen, so
        // display-mode and full-screen support fall back to GraphicsDevice defaults.
        GameFrame gf = new GameFrame(new GraphicsDevice() {
            public int getType() { return screen.getType(); }
            public String getIDstring() { return screen.getIDstring(); }
            public GraphicsConfiguration[] getConfigurations() { return screen.getConfigurations(); }
            public GraphicsConfiguration getDefaultConfiguration() { return screen.getDefaultConfiguration(); }
        });
        try {
            gf.show(null, true, 2);
            assertSame(gf.full, gf.getFrame());
            assertTrue(gf.full.isShowing());
            gf.show(null, false, 2);
            assertSame(gf.window, gf.getFrame());
            assertFalse(gf.full.isShowing());
        } finally {
            gf.dispose();
        }
    }
}
