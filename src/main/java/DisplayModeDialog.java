import jalrator.util.Node;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.DisplayMode;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ImageObserver;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
	A cool dialog that lets the user select a {@link DisplayMode} for use in
	full screen mode.  There are also a few options like hardware acceleration
	and such.  This dialog is opened as a modal dialog with an owning Dialog
	or Frame instance.  See the <CODE>main</CODE> method for an example of
	using this class.
*/
public class DisplayModeDialog extends JDialog implements ChangeListener,ActionListener
{
	// various elements from gridbaglayout
	private ScreenRatioComponent screenRatio;
	/**
	 * Each slider's value is a child index at its level of the resolution, bit depth, refresh rate
	 * tree under rootNode.
	 */
	private JSlider resSlider ,
					bitSlider ,
					htzSlider;
	private JLabel  resLabel ,
					bitLabel ,
					htzLabel;
	private JButton ok = new JButton("OK"),
					advanced = new JButton("Advanced"),
					cancel = new JButton("Cancel");
	private JCheckBox fullscreen ,
					buffers ,
					acceleration ,
					hardwareTranslucency;
	private Node rootNode = new Node();
	private DisplayMode[] dms;
	private DisplayModeComparator dmc;
	/**
	 * Stays true unless OK closes the dialog; closing the window or pressing Cancel leaves it
	 * true.
	 */
	private boolean cancelled = true;
	public final GraphicsDevice device;
	
	/**
		Construct a DisplayModeDialog as a modal Dialog with an owner.
		@param dialog the owning dialog of this dialog
		@param device the GraphicsDevice to use or null if this method should
		determine a valid graphics device using {@link #getScreenDevice()}
		@param image null or an image which will be displayed as an example of
		how this display mode will effect the desktop.  The image should be a
		screen shot of the actual desktop with decorations.  Scaling will be
		performed when the actual rendering of the image takes place but it
		will only scale in simple ratio to the current display mode.
	*/
	public DisplayModeDialog(Dialog dialog,GraphicsDevice device,Image image)
	{
		super(dialog,"Display Mode Selection",true);
		if ( device == null )
			device = getScreenDevice();
		this.device = device;
		init(image);
	}
	/**
		Construct a DisplayModeDialog as a modal Dialog with an owner.
		@param owner the owning frame of this dialog
		@param device the GraphicsDevice to use or null if this method should
		determine a valid graphics device using {@link #getScreenDevice()}
		@param image null or an image which will be displayed as an example of
		how this display mode will effect the desktop.  The image should be a
		screen shot of the actual desktop with decorations.  Scaling will be
		performed when the actual rendering of the image takes place but it
		will only scale in simple ratio to the current display mode.
	*/
	public DisplayModeDialog(Frame owner,GraphicsDevice device,Image image)
	{
		super(owner,"Display Mode Selection",true);
		if ( device == null )
			device = getScreenDevice();
		this.device = device;
		init(image);
	}
	private void init(Image image)
	{
		DragManager.add(this);
		dms = device.getDisplayModes();
		DisplayMode current = device.getDisplayMode();
		// Sorting keeps equal resolutions, and within them equal bit depths, next to each other.
		// The tree loop below depends on this, because it only compares each mode with the
		// previous branch.
		Arrays.sort(dms,dmc = new DisplayModeComparator());
		Resolution res = null;
		BitDepth bit = null;
		RefreshRate htz = null;
		int rIndex = 0 , bIndex = 0 , hIndex = 0;
		int crIndex = 0 , cbIndex = 0 , chIndex = 0;
		int i = 0;
		// build a resolution -> bit depth -> refresh rate tree from the sorted modes
		for ( ; i < dms.length; ++i)
		{
			// A new resolution starts a new bit depth and refresh rate branch under it as well, so
			// no deeper node is left attached to the previous resolution.
			if ( res == null || !res.equals(dms[i]) )
			{		
				res = new Resolution(dms[i]);
				rIndex = rootNode.addChild(res);
				bit = new BitDepth(dms[i]);
				bIndex = res.addChild(bit);
				htz = new RefreshRate(dms[i]);
				hIndex = bit.addChild(htz);
			}
			else if ( !bit.equals(dms[i]) )
			{
				bit = new BitDepth(dms[i]);
				bIndex = res.addChild(bit);
				htz = new RefreshRate(dms[i]);
				hIndex = bit.addChild(htz);
			}
			else if ( !htz.equals(dms[i]) )
			{
				htz = new RefreshRate(dms[i]);
				hIndex = bit.addChild(htz);
			}
			// If the current mode is not in the list, all three indices stay 0 and the sliders
			// start at the first mode.
			if ( dms[i].equals(current) )
			{
				crIndex = rIndex;
				cbIndex = bIndex;
				chIndex = hIndex;
			}
		}
		Node node = rootNode;
		// Assumes at least one display mode exists; with an empty list getChild(crIndex) would
		// have no child to return.
		resSlider = new JSlider(0,node.numChildren()-1,crIndex);
		// A slider with a single choice is disabled rather than hidden.
		resSlider.setEnabled(node.numChildren() != 1);
		resLabel = new JLabel(node.getChild(crIndex).toString());
		resLabel.setHorizontalAlignment(JLabel.CENTER);
		resSlider.setMajorTickSpacing(1);
		resSlider.setMinorTickSpacing(1);
		resSlider.setSnapToTicks(true);
		resSlider.setPaintTicks(true);
		resSlider.addChangeListener(this);
		
		node = node.getChild(crIndex);
		bitSlider = new JSlider(0,node.numChildren()-1,cbIndex);
		bitSlider.setEnabled(node.numChildren() != 1);
		bitLabel = new JLabel(node.getChild(cbIndex).toString());
		bitLabel.setHorizontalAlignment(JLabel.CENTER);
		bitSlider.setMajorTickSpacing(1);
		bitSlider.setMinorTickSpacing(1);
		bitSlider.setSnapToTicks(true);
		bitSlider.setPaintTicks(true);
		bitSlider.addChangeListener(this);
		
		node = node.getChild(cbIndex);
		htzSlider = new JSlider(0,node.numChildren()-1,chIndex);
		htzSlider.setEnabled(node.numChildren() != 1);
		htzLabel = new JLabel(node.getChild(chIndex).toString());
		htzLabel.setHorizontalAlignment(JLabel.CENTER);
		htzSlider.setMajorTickSpacing(1);
		htzSlider.setMinorTickSpacing(1);
		htzSlider.setSnapToTicks(true);
		htzSlider.setPaintTicks(true);
		htzSlider.addChangeListener(this);
		
		screenRatio = new ScreenRatioComponent(this,image,dms,current);
		// additional structures
		JPanel panel = new JPanel();
		panel.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
		JPanel parent = panel;
		getContentPane().add(panel);

		GridBagLayout grid = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		// initialize a lot of the constraints
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.NORTHEAST;
		parent.setLayout(grid);

		// 1st component
		panel = screenRatio;
		// Called on the dialog itself, so the dialog background matches the ratio preview.
		setBackground(panel.getBackground());
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 3;
		constraints.gridheight = 1;
		constraints.weightx = 1;
		constraints.weighty = 1;
		grid.setConstraints(panel,constraints);
		parent.add(panel);

		panel = new JPanel();
		panel.setBorder(new TitledBorder("Resolution"));

		// second panel
		GridBagLayout grid1 = new GridBagLayout();
		panel.setLayout(grid1);

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1;
		constraints.weighty = 0;
		grid1.setConstraints(resSlider,constraints);
		panel.add(resSlider);

		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1;
		constraints.weighty = 1;
		grid1.setConstraints(resLabel,constraints);
		panel.add(resLabel);

		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 3;
		constraints.gridheight = 1;
		constraints.weightx = 1;
		constraints.weighty = 0;
		grid.setConstraints(panel,constraints);
		parent.add(panel);

		panel = new JPanel();
		panel.setBorder(new TitledBorder("Color Depth"));

		// third panel
		GridBagLayout grid2 = new GridBagLayout();
		panel.setLayout(grid2);

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1;
		constraints.weighty = 0;
		grid2.setConstraints(bitSlider,constraints);
		panel.add(bitSlider);

		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1;
		constraints.weighty = 1;
		grid2.setConstraints(bitLabel,constraints);
		panel.add(bitLabel);

		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 7;
		constraints.weighty = 0;
		grid.setConstraints(panel,constraints);
		parent.add(panel);

		panel = new JPanel();
		panel.setBorder(new TitledBorder("Refresh Rate"));

		// fourth panel
		GridBagLayout grid3 = new GridBagLayout();
		panel.setLayout(grid3);

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1;
		constraints.weighty = 0;
		grid3.setConstraints(htzSlider,constraints);
		panel.add(htzSlider);

		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1;
		constraints.weighty = 1;
		grid3.setConstraints(htzLabel,constraints);
		panel.add(htzLabel);

		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 3;
		constraints.weighty = 0;
		grid.setConstraints(panel,constraints);
		parent.add(panel);

		panel = new JPanel();
		panel.setBorder(new TitledBorder("Settings"));

		// fifth panel
		GridBagLayout grid4 = new GridBagLayout();
		panel.setLayout(grid4);

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1;
		constraints.weighty = 0;
		fullscreen = new JCheckBox("FullScreen", device.isFullScreenSupported());
		fullscreen.setEnabled(device.isFullScreenSupported());
		grid4.setConstraints(fullscreen,constraints);
		panel.add(fullscreen);

		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1;
		constraints.weighty = 0;
		hardwareTranslucency = new JCheckBox("Hardware Translucency",false);
		hardwareTranslucency.setEnabled(device.isFullScreenSupported());
		grid4.setConstraints(hardwareTranslucency,constraints);
		panel.add(hardwareTranslucency);

		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1;
		constraints.weighty = 0;
		acceleration = new JCheckBox("HW Back Buffer",true);
		acceleration.addChangeListener(this);
		grid4.setConstraints(acceleration,constraints);
		panel.add(acceleration);

		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1;
		constraints.weighty = 0;
		buffers = new JCheckBox("Triple Buffer",true);
		grid4.setConstraints(buffers,constraints);
		panel.add(buffers);

		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.gridwidth = 3;
		constraints.gridheight = 1;
		constraints.weightx = 0;
		constraints.weighty = 0;
		grid.setConstraints(panel,constraints);
		parent.add(panel);

		panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		advanced.addActionListener(this);
		ok.addActionListener(this);
		cancel.addActionListener(this);
		panel.add(advanced);
		panel.add(ok);
		panel.add(cancel);

		constraints.gridx = 0;
		constraints.gridy = 4;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		constraints.weightx = 1;
		constraints.weighty = 0;
		grid.setConstraints(panel,constraints);
		parent.add(panel);
		
		// The dialog is capped at 370x500 but never made larger than the current screen mode.
		setSize((370 > current.getWidth() ? current.getWidth() : 370),
					(500 > current.getHeight() ? current.getHeight() : 500));
		setLocationRelativeTo(null);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}
	/**
		Returns the array of available display modes for this device.
		@see java.awt.DisplayMode
	*/
	public DisplayMode[] getDisplayModes()
	{
		return dms;
	}
	public void actionPerformed(ActionEvent e)
	{
		if ( e.getSource() == advanced )
			new DeviceInfoDialog(this,device).show();
		else
		{
			if ( e.getSource() == ok )
				cancelled = false;
			dispose();
		}
	}
	public void show()
	{
		// Resetting here means a dialog reopened after an earlier OK still reports cancelled
		// unless OK is pressed again.
		cancelled = true;
		super.show();
	}
	/**
		Returns the display mode which is currently selected by the dialog.
		@see java.awt.DisplayMode
	*/
	public DisplayMode getDisplayMode()
	{
		// Walks the tree with the three slider values. This is valid only because stateChanged
		// keeps each slider's maximum in range of its parent node.
		return ((RefreshRate)rootNode.getChild(resSlider.getValue()).getChild(bitSlider.getValue()).getChild(htzSlider.getValue())).source;
	}
	public int getDisplayModeIndex(DisplayMode dm)
	{
		// Relies on dms being sorted with the same comparator. A mode that is not present gives a
		// negative insertion point.
		return Arrays.binarySearch(dms,dm,dmc);
	}
	/**
		Indicates if the dialog was canceled
		@return true if the dialog was canceled or if the dialog was never
		opened
	*/
	public boolean dialogCancelled()
	{
		return cancelled;
	}
	public boolean getFullScreen()
	{
		return fullscreen.isSelected();
	}
	public void setFullScreen(boolean b)
	{
		fullscreen.setSelected(b);
	}
	public void setFullScreenEnabled(boolean b)
	{
		fullscreen.setEnabled(b);
	}

	public boolean getBuffers()
	{
		return buffers.isSelected();
	}
	public void setBuffers(boolean b)
	{
		buffers.setSelected(b);
	}
	public void setBuffersEnabled(boolean b)
	{
		buffers.setEnabled(b);
	}

	public boolean getHardwareTranslucency()
	{
		return hardwareTranslucency.isSelected();
	}
	public void setHardwareTranslucency(boolean b)
	{
		hardwareTranslucency.setSelected(b);
	}
	public void setHardwareTranslucencyEnabled(boolean b)
	{
		hardwareTranslucency.setEnabled(b);
	}

	public boolean getHWAcceleration()
	{
		return acceleration.isSelected();
	}
	public void setHWAcceleration(boolean b)
	{
		acceleration.setSelected(b);
	}
	public void setHWAccelerationEnabled(boolean b)
	{
		acceleration.setEnabled(b);
	}
	/**
	 * Set when the resolution changes, so that the preview is redrawn only once, at the end of the
	 * cascade.
	 */
	private boolean resChanged = false;
	/**
	 * A resolution change updates the bit depth slider's range and then cascades to the bit depth
	 * step, which does the same for refresh rate. This keeps every slider index valid for the node
	 * above it. Any other source is the acceleration checkbox, and it relabels the buffer option.
	 */
	public void stateChanged(ChangeEvent e)
	{
		if ( e.getSource() == resSlider )
		{
			resChanged = true;
			Node node = rootNode.getChild(resSlider.getValue());
			resLabel.setText(node.toString());
			// Changing the maximum clamps the slider's value, which can itself fire another bit
			// depth event before the explicit cascade below.
			bitSlider.setMaximum(node.numChildren() - 1);
			bitSlider.setEnabled(node.numChildren() != 1);
			stateChanged(new ChangeEvent(bitSlider));
		}
		else if ( e.getSource() == bitSlider )
		{
			Node node = rootNode.getChild(resSlider.getValue()).getChild(bitSlider.getValue());
			bitLabel.setText(node.toString());
			htzSlider.setMaximum(node.numChildren() - 1);
			htzSlider.setEnabled(node.numChildren() != 1);
			stateChanged(new ChangeEvent(htzSlider));
		}
		else if ( e.getSource() == htzSlider )
		{
			if ( resChanged )
			{
				screenRatio.setDisplayMode(getDisplayMode());
				resChanged = false;
			}
			Node node = rootNode.getChild(resSlider.getValue()).getChild(bitSlider.getValue()).getChild(htzSlider.getValue());
			htzLabel.setText(node.toString());
		}
		else
		{
			// Both branches select the buffer option; only its label depends on hardware
			// acceleration.
			if ( acceleration.isSelected() )
			{
				buffers.setSelected(true);
				buffers.setText("Triple Buffer");
			}
			else
			{
				buffers.setSelected(true);
				buffers.setText("Back Buffer");
			}
		}
	}
	class DisplayModeComparator implements Comparator<DisplayMode>
	{
		public int compare(DisplayMode src,DisplayMode target)
		{
			// Orders by pixel area first, then width, bit depth and refresh rate. For example
			// 1024x768 (786432) comes before 1280x720 (921600). Different resolutions with the same
			// area are told apart by width, so each resolution's modes stay together.
			int score = src.getWidth() * src.getHeight() - target.getWidth() * target.getHeight();
			if ( score != 0 )
				return score;
			score = src.getWidth() - target.getWidth();
			if ( score != 0 )
				return score;
			score = src.getBitDepth() - target.getBitDepth();
			if ( score != 0 )
				return score;
			score = src.getRefreshRate() - target.getRefreshRate();
			return score;
		}
	}
	class RefreshRate extends Node
	{
		int refreshRate;
		public final DisplayMode source;
		public RefreshRate(DisplayMode dm)
		{
			source = dm;
			refreshRate = source.getRefreshRate();
		}
		/**
		 * Also matches a DisplayMode with the same refresh rate, so the tree builder can compare a
		 * node directly with a mode.
		 */
		public boolean equals(Object o)
		{
			if ( o instanceof DisplayMode )
			{
				DisplayMode temp = (DisplayMode)o;
				return refreshRate == temp.getRefreshRate();
			}
			else if ( o instanceof RefreshRate )
			{
				RefreshRate temp = (RefreshRate)o;
				return refreshRate == temp.refreshRate;
			}
			return false;
		}
		public String toString()
		{
			return (refreshRate == DisplayMode.REFRESH_RATE_UNKNOWN ? "Unknown\n" : refreshRate + "htz\n");
		}
	}
	class BitDepth extends Node
	{
		int bitDepth;
		public BitDepth(DisplayMode dm)
		{
			bitDepth = dm.getBitDepth();
		}
		public boolean equals(Object o)
		{
			if ( o instanceof DisplayMode )
			{
				DisplayMode temp = (DisplayMode)o;
				return bitDepth == temp.getBitDepth();
			}
			else if ( o instanceof BitDepth )
			{
				BitDepth temp = (BitDepth)o;
				return bitDepth == temp.bitDepth;
			}
			return false;
		}
		public String toString()
		{
			return (bitDepth == DisplayMode.BIT_DEPTH_MULTI ? "Multi bit" : bitDepth + " bit\n");
		}
	}
	class Resolution extends Node
	{
		int width,height;
		public Resolution(DisplayMode dm)
		{
			width = dm.getWidth();
			height = dm.getHeight();
		}
		public boolean equals(Object o)
		{
			if ( o instanceof DisplayMode )
			{
				DisplayMode temp = (DisplayMode)o;
				return temp.getWidth() == width && temp.getHeight() == height;
			}
			else if ( o instanceof Resolution )
			{
				Resolution temp = (Resolution)o;
				return width == temp.width && height == temp.height;
			}
			return false;
		}
		public String toString()
		{
			return width + "x" + height + "\n";
		}
	}
	// nice ratio component for modeselection
	static class ScreenRatioComponent extends JPanel
	{
		/**
		 * Largest width and largest height across all modes, taken separately, so the biggest mode
		 * fills the preview area.
		 */
		final int scaleX , scaleY;
		final Image image;
		DisplayMode current;
		private final DisplayModeDialog parent;
		public ScreenRatioComponent(DisplayModeDialog parent,Image image,DisplayMode[] dms,DisplayMode current)
		{
			this.parent = parent;
			this.image = image;
			this.current = current;
			int x = 0 , y = 0;
			for (int i = dms.length-1; i >= 0; --i)
			{
				if ( dms[i].getWidth() > x )
					x = dms[i].getWidth();
				if ( dms[i].getHeight() > y )
					y = dms[i].getHeight();
			}
			scaleX = x;
			scaleY = y;
		}
		public void setDisplayMode(DisplayMode dm)
		{
			current = dm;
			repaint();
		}
		/**
		 * Returning false once all bits have arrived stops further updates; until then the
		 * component keeps asking for more.
		 */
		public boolean imageUpdate(Image img,int flags,int x,int y,int width,int height)
		{
			if ( (flags & ImageObserver.ALLBITS) == ImageObserver.ALLBITS )
			{
				repaint();
				return false;
			}
			return true;
		}
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			// leave a 10% margin on every side and scale the mode against the largest one
			int borderX = (int)(getWidth()*.1);
			int borderY = (int)(getHeight()*.1);
			int width = getWidth()-borderX*2;
			int height = getHeight()-borderY*2;
			// For example, a 1000 pixel wide drawing area with a widest mode of 1600 draws an 800
			// wide mode 500 pixels wide.
			int myx = width * current.getWidth() / scaleX;
			int myy = height * current.getHeight() / scaleY;
			if ( image != null )
				g.drawImage(image,borderX+(width-myx)/2,borderY+(height-myy)/2,myx,myy,this);
			else
			{
				g.setColor(Color.black);
				g.fillRect(borderX+(width-myx)/2,borderY+(height-myy)/2,myx,myy);
			}
		}
	}
	/**
		Returns the default screen device of the local graphics environment
		for use in this dialog.
	*/
	public static GraphicsDevice getScreenDevice()
	{
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
	}
	public static void main(String args[])
	{
		Frame frame = new Frame();
		DisplayModeDialog dialog = new DisplayModeDialog(frame,null,null);
		dialog.show();
		// show blocks here because the dialog is modal, so the result is read only after it
		// closes.
		if ( dialog.dialogCancelled() )
			System.out.println("no selection made, quitting");
		else
		{
			DisplayMode dm = dialog.getDisplayMode();
			System.out.println(dm.getWidth() + "x" + dm.getHeight() + "x" + dm.getBitDepth() + "@" + dm.getRefreshRate());
			System.out.println(dialog.getFullScreen() ? "FullScreen" : "Windowed");
			System.out.println(dialog.getBuffers());
		}
		frame.dispose();
	}
}
