/*
 * Exercises DisplayModeDialog against a Device subclass that reports five fixed display modes and
 * a settable accelerated-memory figure. The tests cover slider navigation through the sorted
 * modes, OK and Cancel results, the buffer checkbox, the output of main, the device-info dialog
 * and dragging. Each test gets a fresh owner Frame, Device and dialog from the field initializers,
 * and dispose closes the owner afterwards. The helpers slider, label and panel reach into the
 * dialog by component position, so they depend on its layout order. answer runs show on its own
 * thread and joins that thread after the click.
 */
import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class DisplayModeDialogTest {

    /** A screen that offers several display modes, in no particular order. */
    static class Device extends GraphicsDevice {
        /**
         * Listed out of order on purpose, so the dialog must sort them. Sorted, they are
         * 640x480x8@0, 800x600x16@60, 800x600x32@60, 800x600x32@75 and 1024x768x32@60.
         */
        DisplayMode[] modes = {
            new DisplayMode(800, 600, 32, 75), new DisplayMode(1024, 768, 32, 60),
            new DisplayMode(800, 600, 16, 60), new DisplayMode(640, 480, 8, 0),
            new DisplayMode(800, 600, 32, 60) };
        /**
         * 5 << 20 is 5242880 bytes, which is 5120 kb or 5 mb, the three forms the device-info
         * label cycles through.
         */
        int memory = 5 << 20;
        public int getType() { return TYPE_RASTER_SCREEN; }
        public String getIDstring() { return "fake0"; }
        public GraphicsConfiguration[] getConfigurations() { return new GraphicsConfiguration[0]; }
        /**
         * Borrows the real screen's configuration so the dialog's windows can be built on it.
         */
        public GraphicsConfiguration getDefaultConfiguration() { return GameFrame.getScreenDevice().getDefaultConfiguration(); }
        /**
         * Returns a copy, so a caller that sorts the array leaves modes, and with it modes[2] as
         * the current mode, unchanged.
         */
        public DisplayMode[] getDisplayModes() { return modes.clone(); }
        public DisplayMode getDisplayMode() { return modes[2]; }
        public int getAvailableAcceleratedMemory() { return memory; }
    }

    Frame owner = new Frame();
    Device device = new Device();
    DisplayModeDialog dialog = new DisplayModeDialog(owner, device, null);

    @After
    public void dispose() {
        owner.dispose();
    }

    @Test
    public void slidersWalkTheSortedModeTree() throws Exception {
        // Slider 0 picks the resolution, slider 1 the bit depth and slider 2 the refresh rate.
        JSlider res = slider(0), bit = slider(1), htz = slider(2);
        // 640x480, 800x600, 1024x768; the current mode is 800x600 16 bit
        assertEquals(2, res.getMaximum());
        // 800x600 is the middle of three resolutions; it offers 16 and 32 bit, and 16 bit comes
        // first; at 16 bit only 60 Hz exists, so the rate slider is disabled.
        assertEquals(1, res.getValue());
        assertEquals(1, bit.getMaximum());
        assertEquals(0, bit.getValue());
        assertFalse(htz.isEnabled());
        assertEquals(new DisplayMode(800, 600, 16, 60), dialog.getDisplayMode());

        // invokeAndWait lets the slider listeners finish on the event thread before the labels and
        // limits are read.
        SwingUtilities.invokeAndWait(() -> bit.setValue(1));
        assertEquals("32 bit", label(1));
        // At 800x600 32 bit both 60 and 75 Hz exist, so the rate slider gets two positions and is
        // enabled again.
        assertEquals(1, htz.getMaximum());
        assertTrue(htz.isEnabled());
        SwingUtilities.invokeAndWait(() -> htz.setValue(1));
        assertEquals("75htz", label(2));
        assertEquals(new DisplayMode(800, 600, 32, 75), dialog.getDisplayMode());

        // 640x480 has a single depth and a refresh rate of 0, which the rate label shows as
        // Unknown.
        SwingUtilities.invokeAndWait(() -> res.setValue(0));
        assertEquals("640x480", label(0));
        assertEquals(0, bit.getMaximum());
        assertFalse(bit.isEnabled());
        assertEquals("8 bit", label(1));
        assertEquals("Unknown", label(2));
        // The preview component tracks the mode the sliders currently select.
        DisplayModeDialog.ScreenRatioComponent preview = ParticleAnimTest.find(dialog, DisplayModeDialog.ScreenRatioComponent.class, null);
        assertEquals(new DisplayMode(640, 480, 8, 0), preview.current);

        SwingUtilities.invokeAndWait(() -> res.setValue(2));
        assertEquals(new DisplayMode(1024, 768, 32, 60), preview.current);
        // Indexes are positions in the sorted list: 1024x768x32@60 is last at 4, and 800x600x32@60
        // sits at 2.
        assertEquals(4, dialog.getDisplayModeIndex(dialog.getDisplayMode()));
        assertEquals(new DisplayMode(800, 600, 32, 60), dialog.getDisplayModes()[2]);
    }

    JSlider slider(int index) {
        return (JSlider)panel(index).getComponent(0);
    }

    String label(int index) {
        return ((JLabel)panel(index).getComponent(1)).getText().trim();
    }

    /** The resolution, colour depth and refresh rate panels, below the preview. */
    Container panel(int index) {
        // Child 0 of the first content-pane container is the preview, so panel n is child n + 1.
        return (Container)((Container)dialog.getContentPane().getComponent(0)).getComponent(index + 1);
    }

    /** Shows the dialog as ParticleAnim does, presses a button or closes it, and returns dialogCancelled. */
    boolean answer(String button) throws Exception {
        // show is called on a separate thread; the test thread waits until the dialog appears and
        // then answers it.
        Thread shower = new Thread(dialog::show);
        shower.start();
        ParticleAnimTest.waitFor(dialog::isShowing);
        // A null button means closing the window, which must count as cancelling.
        if (button == null)
            SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
        else
            ParticleAnimTest.click(dialog, button);
        shower.join();
        return dialog.dialogCancelled();
    }

    @Test
    public void okCancelAndTheBufferBox() throws Exception {
        // Clearing the box and then turning acceleration off relabels it Back Buffer, yet
        // getBuffers still reports true; turning acceleration on restores the Triple Buffer label.
        JCheckBox buffers = ParticleAnimTest.find(dialog, JCheckBox.class, "Triple Buffer");
        SwingUtilities.invokeAndWait(() -> {
            buffers.setSelected(false);
            dialog.setHWAcceleration(false);
        });
        assertEquals("Back Buffer", buffers.getText());
        assertTrue(dialog.getBuffers());
        SwingUtilities.invokeAndWait(() -> dialog.setHWAcceleration(true));
        assertEquals("Triple Buffer", buffers.getText());

        // Before the dialog has ever been shown, it reports cancelled.
        assertTrue(dialog.dialogCancelled());
        // Alternating the answers checks that each showing sets the result afresh rather than
        // keeping the last one.
        assertFalse(answer("OK"));
        assertTrue(answer("Cancel"));
        assertFalse(answer("OK"));
        assertTrue(answer(null));
    }

    @Test
    public void mainPrintsTheChosenMode() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is captured and restored in finally, so a failure cannot leave the stream
        // redirected for later tests.
        System.setOut(new PrintStream(printed, true));
        try {
            for (String button : new String[] { "Cancel", "OK" }) {
                Thread main = new Thread(() -> DisplayModeDialog.main(new String[0]));
                main.start();
                // main builds its own dialog on the real screen, so the test finds it among the
                // showing windows.
                ParticleAnimTest.click(ParticleAnimTest.showing(DisplayModeDialog.class), button);
                main.join();
            }
        } finally {
            System.setOut(out);
        }
        DisplayMode dm = GameFrame.getScreenDevice().getDisplayMode();
        // Cancel prints the quitting line. OK prints the chosen mode as width x height x depth @
        // rate, then FullScreen or Windowed depending on whether the screen supports full screen,
        // then true.
        assertEquals("no selection made, quitting\n"
            + dm.getWidth() + "x" + dm.getHeight() + "x" + dm.getBitDepth() + "@" + dm.getRefreshRate() + "\n"
            + (GameFrame.getScreenDevice().isFullScreenSupported() ? "FullScreen" : "Windowed") + "\ntrue\n",
            printed.toString());
    }

    @Test
    public void advancedShowsTheDeviceInfo() throws Exception {
        // invokeLater, unlike invokeAndWait, leaves the test thread free to wait for the
        // DeviceInfoDialog instead of waiting for the click to return.
        SwingUtilities.invokeLater(() -> ParticleAnimTest.find(dialog, JButton.class, "Advanced").doClick());
        DeviceInfoDialog info = ParticleAnimTest.showing(DeviceInfoDialog.class);
        assertEquals("Device ID = fake0", ParticleAnimTest.find(info, JLabel.class, null).getText());
        JLabel memory = (JLabel)info.getContentPane().getComponent(1);
        String prefix = "Available Accelerated Memory = ";
        assertEquals(prefix + "5242880 bytes", memory.getText());
        // Each press moves to the next unit: 5242880 bytes, then 5120 kb, then 5 mb, then back to
        // bytes.
        for (String shown : new String[] { "5120 kb", "5 mb", "5242880 bytes" }) {
            SwingUtilities.invokeAndWait(() -> memory.dispatchEvent(
                new MouseEvent(memory, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
            assertEquals(prefix + shown, memory.getText());
        }
        // refresh rereads the device; after the full cycle the unit is bytes again, so 2048 is
        // shown as bytes.
        device.memory = 2048;
        ParticleAnimTest.click(info, "refresh");
        assertEquals(prefix + "2048 bytes", memory.getText());
        SwingUtilities.invokeAndWait(info::dispose);
    }

    @Test
    public void draggingMovesTheDialog() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            dialog.setLocation(100, 100);
            // The press at (10,10) and the drag to (40,25) move the mouse by (30,15), so the
            // dialog at (100,100) ends at (130,115).
            dialog.dispatchEvent(new MouseEvent(dialog, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, false, MouseEvent.BUTTON1));
            dialog.dispatchEvent(new MouseEvent(dialog, MouseEvent.MOUSE_DRAGGED, 0, 0, 40, 25, 1, false, MouseEvent.BUTTON1));
        });
        assertEquals(new Point(130, 115), dialog.getLocation());
    }
}
