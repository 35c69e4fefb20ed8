/*
 * Provides polling and component-search helpers that the other test classes also use, plus
 * end-to-end tests of ParticleAnim. Each test builds ParticleAnim on the starter thread and waits
 * for its DisplayModeDialog to appear. It then answers the dialog and joins starter, so the
 * constructor has returned before the animation is inspected. Later steps drive the animation by
 * calling its key handlers directly and polling its fields and string holders. stop ends any
 * animation thread and clears the static paused flag, so later tests start unpaused.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.DisplayMode;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class ParticleAnimTest {

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for at most 20 seconds, then fails the calling test with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The first component of the given type, and with the given text when it is a button. */
    static <T> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            // When text is given, the match is cast to AbstractButton, so text is only meaningful
            // for button types.
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton)child).getText())))
                return type.cast(child);
            // The search is depth-first, so a match nested in an earlier child wins over a later
            // sibling.
            if (child instanceof Container) {
                T found = find((Container)child, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static <T extends Window> T showing(Class<T> type) throws InterruptedException {
        AtomicReference<T> result = new AtomicReference<>();
        waitFor(() -> {
            // If several windows of the type are showing, the last one in Window.getWindows is
            // returned.
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                    result.set(type.cast(w));
            return result.get() != null;
        });
        return result.get();
    }

    static void click(Container c, String text) throws Exception {
        AbstractButton b = find(c, AbstractButton.class, text);
        // doClick runs on the event thread, and invokeAndWait waits for its listeners to return.
        SwingUtilities.invokeAndWait(b::doClick);
    }

    AtomicReference<ParticleAnim> anim = new AtomicReference<>();
    /**
     * The constructor runs off the test thread because it does not return until its dialog is
     * answered.
     */
    Thread starter = new Thread(() -> anim.set(new ParticleAnim()));

    /** Starts ParticleAnim as main does, and returns its display-mode dialog. */
    DisplayModeDialog start() throws InterruptedException {
        starter.start();
        return showing(DisplayModeDialog.class);
    }

    @After
    public void stop() throws Exception {
        ParticleAnim a = anim.get();
        // thread stays null when the dialog was cancelled, so there may be nothing to stop.
        if (a != null && a.thread != null) {
            a.running = false;
            a.thread.join();
        }
        ParticleAnim.paused = false;
    }

    @Test
    public void okStartsTheAnimationAndMeetsTheTarget() throws Exception {
        DisplayModeDialog dialog = start();
        SwingUtilities.invokeAndWait(() -> {
            // Windowed and without acceleration gives render mode 1, the software back buffer.
            dialog.setFullScreen(false);
            dialog.setHWAcceleration(false);
        });
        click(dialog, "OK");
        starter.join();
        ParticleAnim a = anim.get();
        assertEquals(1, a.renderMode);
        assertSame(a.gf.window, a.gf.getFrame());
        assertTrue(a.gf.window.isShowing());
        assertTrue(a.currentModeString.string.endsWith("Windowed Software Back Buffer"));

        // above the target particles are added, below it they are removed
        waitFor(() -> a.particleCount > 10);
        assertNotEquals("0", a.fpsString.string);
        a.targetFPS = Integer.MAX_VALUE;
        waitFor(() -> a.particleCount == 0);
        assertEquals("0", a.particleCountString.string);
    }

    @Test
    public void cancelOrClosingStartsNothing() throws Exception {
        click(start(), "Cancel");
        starter.join();
        assertNull(anim.get().thread);

        // A Thread cannot be started twice, so a fresh starter is made for the second run.
        anim.set(null);
        starter = new Thread(() -> anim.set(new ParticleAnim()));
        DisplayModeDialog dialog = start();
        SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
        starter.join();
        assertNull(anim.get().thread);
        // Closing the dialog must also leave the game frame and every other window undisplayable.
        assertFalse(anim.get().gf.getFrame().isDisplayable());
        for (Window w : Window.getWindows())
            assertFalse(w.isDisplayable());
    }

    /**
     * Calls keyReleased directly with the current frame as source, bypassing the event queue.
     */
    void key(ParticleAnim a, int code, int count) {
        for (int i = 0; i < count; i++)
            a.keyReleased(new KeyEvent(a.gf.getFrame(), KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    int redPixels(ParticleAnim a) {
        // Renders one frame into an image the size of the current mode and counts pure red pixels
        // in the strip x < 300, covering the 13 rows that end at the vertical centre.
        BufferedImage img = new BufferedImage(a.currentDM.getWidth(), a.currentDM.getHeight(), BufferedImage.TYPE_INT_RGB);
        a.render(img.createGraphics());
        int red = 0;
        for (int x = 0; x < 300; x++)
            for (int y = a.currentDM.getHeight()/2 - 12; y <= a.currentDM.getHeight()/2; y++)
                if (img.getRGB(x, y) == Color.red.getRGB())
                    red++;
        return red;
    }

    /** Presses F4 with the given modifiers, and returns what System.exit was asked, if anything. */
    String pressF4(ParticleAnim a, int modifiers) {
        // The installed security manager turns System.exit into a SecurityException, whose message
        // is returned.
        try {
            a.keyPressed(new KeyEvent(a.gf.getFrame(), KeyEvent.KEY_PRESSED, 0, modifiers, KeyEvent.VK_F4, KeyEvent.CHAR_UNDEFINED));
            return null;
        } catch (SecurityException e) {
            return e.getMessage();
        }
    }

    @Test
    public void keys() throws Exception {
        click(start(), "OK");
        starter.join();
        ParticleAnim a = anim.get();
        // With the dialog defaults, OK gives render mode 3 in the full-screen frame.
        assertEquals(3, a.renderMode);
        assertSame(a.gf.full, a.gf.gd.getFullScreenWindow());

        // Enter steps through image types: from the starting type, thirteen presses reach ImageIO
        // and four more reach Volatile. Particle.imageType becomes 4 only once the animation
        // thread applies the change, hence the wait.
        key(a, KeyEvent.VK_ENTER, 13);
        assertEquals("ImageIO", a.imageTypeString.string);
        key(a, KeyEvent.VK_ENTER, 4);
        assertEquals("Volatile", a.imageTypeString.string);
        waitFor(() -> Particle.imageType == 4);
        // In mode 3, volatile images draw normally, so none of the red message shows.
        assertEquals(0, redPixels(a));

        DisplayMode dm = a.currentDM;
        // Three identical modes let the index move without the chosen mode differing from the
        // current one.
        a.displayModes = new DisplayMode[] { dm, dm, dm };
        key(a, KeyEvent.VK_DOWN, 1);
        assertEquals(2, a.dmIndex);
        key(a, KeyEvent.VK_UP, 2);
        assertEquals(1, a.dmIndex);
        // Four Lefts bring the pending render mode to 0. Right then selects 1 and F turns full
        // screen off; renderMode stays 3 until Space applies the pending choice.
        key(a, KeyEvent.VK_LEFT, 4);
        assertEquals(0, a.newRenderMode);
        key(a, KeyEvent.VK_RIGHT, 1);
        key(a, KeyEvent.VK_F, 1);
        assertEquals(a.getModeDescription(dm, false, 1), a.newModeString.string);
        assertEquals(3, a.renderMode);
        key(a, KeyEvent.VK_SPACE, 1);
        // displayChange is cleared once the switch requested by Space has been carried out.
        waitFor(() -> !a.displayChange);
        assertEquals(1, a.renderMode);
        assertSame(a.gf.window, a.gf.getFrame());
        assertNull(a.gf.gd.getFullScreenWindow());
        assertEquals(a.newModeString.string, a.currentModeString.string);
        // volatile images can't be drawn below render mode 2: the message stands in their place
        assertTrue(redPixels(a) > 0);

        key(a, KeyEvent.VK_A, 1);
        assertTrue(a.composite);
        assertEquals("ON", a.compositeString.string);
        // PAGE_UP and PAGE_DOWN move the target by one frame per second: 30 goes to 31, then down
        // to 29.
        key(a, KeyEvent.VK_PAGE_UP, 1);
        assertEquals("31", a.targetFPSString.string);
        key(a, KeyEvent.VK_PAGE_DOWN, 2);
        assertEquals(29, a.targetFPS);
        // F1 toggles help, which starts out shown.
        key(a, KeyEvent.VK_F1, 1);
        assertFalse(a.showingHelp);

        // End pauses the animation; after the frame already under way ends, the last particle in
        // the list must stay put for 200 ms, and a second End sets it moving again.
        key(a, KeyEvent.VK_END, 1);
        waitFor(() -> a.particleHead != null);
        Thread.sleep(100); // the frame under way when End was pressed
        Particle p = a.particleHead;
        while (p.next != null)
            p = p.next;
        float x = p.pos.x, y = p.pos.y;
        Thread.sleep(200);
        assertTrue(x == p.pos.x && y == p.pos.y);
        key(a, KeyEvent.VK_END, 1);
        Particle oldest = p;
        waitFor(() -> x != oldest.pos.x || y != oldest.pos.y);

        // Escape ends the animation thread and disposes the window.
        key(a, KeyEvent.VK_ESCAPE, 1);
        a.thread.join(20000);
        assertFalse(a.thread.isAlive());
        assertFalse(a.gf.window.isDisplayable());

        // Alt+F4 exits at once; F4 alone does not
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission perm) {}
            public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            assertNull(pressF4(a, 0));
            assertEquals("exit 0", pressF4(a, KeyEvent.ALT_DOWN_MASK));
        } finally {
            System.setSecurityManager(null);
        }
    }
}
