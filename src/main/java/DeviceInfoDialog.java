/*
 * Shows a modal dialog with the ID string of one graphics device and its available accelerated
 * memory. The memory value is read into lastMem only when refresh is pressed, and once at the end
 * of init. Clicking the memory label cycles memUnits, which changes only how the cached value is
 * shown. It does not query the device again.
 */
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class DeviceInfoDialog extends JDialog implements ActionListener,MouseListener
{
	// various elements from gridbaglayout
	private JButton refresh = new JButton("refresh");
	private JLabel memLabel = new JLabel();
	
	/**
	 * Indexed by memUnits; entry n is shown after dividing by 2 to the power 10*n.
	 */
	private final static String[] unitNames = new String[] {" bytes" , " kb" , " mb"};
	private int lastMem;
	private int memUnits = 0;
	public final GraphicsDevice device;
	
	public DeviceInfoDialog(Dialog parent,GraphicsDevice device)
	{
		super(parent,"Device Info.",true);
		this.device = device;
		init();
	}
	public DeviceInfoDialog(Frame parent,GraphicsDevice device)
	{
		super(parent,"Device Info.",true);
		this.device = device;
		init();
	}
	private void init()
	{
		DragManager.add(this);
		// additional structures
		Container content = getContentPane();
		
		refresh.addActionListener(this);
		memLabel.addMouseListener(this);
		
		GridBagLayout grid = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		// initialize a lot of the constraints
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.NORTH;
		content.setLayout(grid);

		// main label
		JLabel label = new JLabel("Device ID = " + device.getIDstring());
		label.setHorizontalAlignment(JLabel.CENTER);
		// Row 0 holds the ID label across both columns; row 1 holds memLabel and refresh.
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		constraints.weightx = 1;
		constraints.weighty = 0;
		grid.setConstraints(label,constraints);
		content.add(label);

		memLabel.setHorizontalAlignment(JLabel.CENTER);
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1;
		constraints.weighty = 0;
		grid.setConstraints(memLabel,constraints);
		content.add(memLabel);

		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		// Zero weight lets memLabel take all extra width, so the button keeps its preferred width.
		constraints.weightx = 0;
		constraints.weighty = 0;
		grid.setConstraints(refresh,constraints);
		content.add(refresh);
		
		setSize(400,200);
		setLocationRelativeTo(null);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// A synthetic event from refresh fills memLabel on open; otherwise it stays empty until
		// the first click.
		actionPerformed(new ActionEvent(refresh,0,null));
	}
	private void updateMem()
	{
		lastMem = device.getAvailableAcceleratedMemory();
	}
	private void updateMemLabel()
	{
		// Integer division truncates: 3000000 bytes in mb is 3000000 / 1048576 = 2.
		memLabel.setText("Available Accelerated Memory = " + (lastMem / (1 << (memUnits * 10))) + unitNames[memUnits]);
	}
	public void actionPerformed(ActionEvent e)
	{
		if ( e.getSource() == refresh )
		{
			updateMem();
			updateMemLabel();
		}
	}
	public void mousePressed(MouseEvent e)
	{
		if ( e.getSource() == memLabel )
		{
			// Wraps 0, 1, 2, 0 using the array length, so the index always stays valid.
			memUnits = (memUnits + 1) % unitNames.length;
			updateMemLabel();
		}
	}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}
	public void mouseReleased(MouseEvent e){}
	public void mouseClicked(MouseEvent e){}
}
