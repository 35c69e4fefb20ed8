/*
 * Drives one GraphicsDevice through two frames: a decorated window and an undecorated full-screen
 * copy. show picks one of the frames, sets the display mode and prepares one of three drawing
 * paths: drawing directly to the frame, drawing to a software image, or using a BufferStrategy.
 * Each rendered frame is bracketed by startRender and endRender, which share the rendering flag
 * and activeGraphics. show and dispose throw while that flag is set.
 */
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;

public class GameFrame {
    /** The current Frame that we are rendering to **/
    Frame currentFrame;
    /** The BufferStrategy to use for rendering **/
    BufferStrategy bs;
    /** True if we use a software BackBuffer (type 0 or 1) **/
    boolean softwareBackBuffer = false;
    /** Image to use for a software backBuffer (type 1) **/
    BufferedImage backBuffer;

    /** Render mode: Draw directly to the Window **/
    public static final int NO_BUFFER = 0;
    /** Render mode: Draw to a Software backbuffer and copy to the window when done **/
    public static final int BACKBUFFER = 1;
    /** Render mode: Use a hardware BufferStrategy with 2 buffers **/
    public static final int BUFFER_STRATEGY = 2;
    /** Render mode: Use a hardware BufferStrategy with 3 buffers **/
    public static final int BUFFER_STRATEGY_TRIPLE = 3;

    /**
     * Values at or below 0 count as no buffer. Values of 2 and above report their own number, so 3
     * gives "BufferStrategy with 3 buffers".
     */
    public static String getRenderModeName(int renderMode) {
        if (renderMode <= NO_BUFFER) return "No Back Buffer";
        if (renderMode == BACKBUFFER) return "Software Back Buffer";
        return "BufferStrategy with "+renderMode+" buffers";
    }

    /** The GraphicsDevice to manage **/
    public final GraphicsDevice gd;

    public GameFrame() {
        this(null);
    }

    /**
     * A null device falls back to the default screen device. The starting display mode is kept so
     * that leaving full screen can put it back. The window stays current and bs stays unset until
     * show runs.
     */
    public GameFrame(GraphicsDevice gd) {
        if (gd==null)
            gd = getScreenDevice();
        this.gd = gd;
        initialDisplayMode = gd.getDisplayMode();
        currentFrame = window = createFrame();
        full = createFrame();
        full.setUndecorated(true);
    }

    /**
     * Repaint events are ignored because all drawing goes through startRender and endRender rather
     * than paint.
     */
    private Frame createFrame() {
        Frame frame = new Frame();
        frame.setIgnoreRepaint(true);
        frame.setResizable(false);
        frame.setLayout(null);
        return frame;
    }

    public Frame getFrame() {
        return currentFrame;
    }

    /**
     * Listeners go on both frames, so input keeps arriving after show switches between them.
     */
    public void addKeyListener(KeyListener kl) {
        window.addKeyListener(kl);
        full.addKeyListener(kl);
    }
    public void addMouseListener(MouseListener ml) {
        window.addMouseListener(ml);
        full.addMouseListener(ml);
    }

    /** Frame to use for windowed mode **/
    Frame window;
    /** Frame to use for full screen mode (Same as window but undecorated) **/
    Frame full;

    final DisplayMode initialDisplayMode;

    public void show(DisplayMode mode, boolean fullscreen, int renderMode) {
        if (rendering)
            throw new IllegalStateException("show can not be called part way through rendering a frame");
        // A null mode keeps the device's current display mode.
        if (mode==null)
            mode = gd.getDisplayMode();
        Frame newFrame;
        if (fullscreen) {
            newFrame = full;
            window.setVisible(false);
            // The window must be full screen before setDisplayMode, since display changes take
            // effect only for a full-screen window; a device that can not change modes keeps its own.
            gd.setFullScreenWindow(full);
            if (gd.isDisplayChangeSupported())
                gd.setDisplayMode(mode);
        } else {
            newFrame = window;
            // The initial mode is restored only when a window is actually full screen, and before
            // that window is released.
            if (gd.getFullScreenWindow()!=null) {
                if (gd.isDisplayChangeSupported())
                    gd.setDisplayMode(initialDisplayMode);
                gd.setFullScreenWindow(null);
            }
            full.setVisible(false);
            window.setSize(mode.getWidth(),mode.getHeight());
            window.setLocationRelativeTo(null);
            window.setVisible(true);
        }
        // Mode 0 draws straight to the frame's Graphics, so backBuffer is null. Mode 1 draws to an
        // opaque image sized to the display mode.
        if (renderMode<BUFFER_STRATEGY) {
            softwareBackBuffer = true;
            if (renderMode==BACKBUFFER) {
                backBuffer = newFrame.getGraphicsConfiguration().createCompatibleImage(
                        mode.getWidth(), mode.getHeight(), Transparency.OPAQUE);
            } else {
                backBuffer = null;
            }
        } else {
            softwareBackBuffer = false;
            backBuffer = null;
            try {
                // invokeAndWait runs the strategy creation on the event dispatch thread and blocks
                // until it has finished, so the next line sees the new strategy. invokeAndWait
                // throws if it is called from the dispatch thread itself.
                EventQueue.invokeAndWait(new CreateBuffers(newFrame, renderMode));
            } catch (Exception e) {
                System.out.println("You interupted the BufferStrategy creation - its going to break");
            }
        }
        bs = newFrame.getBufferStrategy();
        currentFrame = newFrame;
    }
    /**
     * Wraps createBufferStrategy so that it can be handed to the event queue.
     */
    private class CreateBuffers implements Runnable {
        int buffers;
        Frame frame;
        public CreateBuffers(Frame frame, int buffers) {
            this.buffers = buffers;
            this.frame = frame;
        }
        public void run() {
            frame.createBufferStrategy(buffers);
        }
    }


    private long events = 0;

    /**
     * True from the first startRender of a frame until endRender.
     */
    boolean rendering = false;
    Graphics activeGraphics = null;

    static public GraphicsDevice getScreenDevice() {
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        return env.getDefaultScreenDevice();
    }

    /**
     * A fully transparent cursor at the toolkit's best size. It is null when the toolkit reports a
     * zero size, which is how it signals that custom cursors are unsupported.
     */
    static public Cursor NO_CURSOR;
    static {
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension dim = tk.getBestCursorSize(1,1);
        if (dim.width==0 || dim.height==0) {
            NO_CURSOR = null;
        } else {
            NO_CURSOR = tk.createCustomCursor(new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_ARGB),
                    new Point(0,0), "NO_CURSOR");
        }
    }

    /**
     * Only the first call in a frame acquires a Graphics; later calls return the same one. The
     * translation by the insets moves the origin past the title bar and borders. An undecorated
     * full-screen frame has zero insets, so its origin does not move.
     */
    public Graphics startRender() {
        if (!rendering) {
            rendering = true;
            if (softwareBackBuffer) {
                if (backBuffer==null) {
                    activeGraphics = currentFrame.getGraphics();
                } else {
                    activeGraphics = backBuffer.getGraphics();
                }
            } else {
                activeGraphics = bs.getDrawGraphics();
            }
        }
        Insets insets = currentFrame.getInsets();
        activeGraphics.translate(insets.left, insets.top);
        return activeGraphics;
    }

    /**
     * Does nothing outside a frame. In mode 1 the finished image is copied onto the frame at
     * (0,0). In mode 0 the drawing has already happened on the frame itself, so nothing needs
     * copying.
     */
    public void endRender() {
        if (rendering) {
            rendering = false;
            activeGraphics.dispose();
            if (softwareBackBuffer) {
                if (backBuffer!=null) {
                    Graphics g = currentFrame.getGraphics();
                    g.drawImage(backBuffer, 0,0, null);
                    g.dispose();
                }
            } else {
                bs.show();
            }
        }
    }

    /**
     * Releases both frames, including whichever one is not currently showing.
     */
    public void dispose() {
        if (rendering)
            throw new IllegalStateException("dispose should not be called part way through rendering a frame");
        window.dispose();
        full.dispose();
    }
}
