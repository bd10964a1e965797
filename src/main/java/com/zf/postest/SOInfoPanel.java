/*
 * Builds a fixed-size grid of labels showing the device name, its description, and the version and
 * description of the device service and device control. The top row pairs the name and description
 * captions with their boxed value cells. Below it, three vertical columns (row captions, Version,
 * Description) sit side by side, separated by stretchable fillers. The constructor sets only the
 * name value from its argument. The other value cells stay empty until updatePanel copies strings
 * from a property map into them.
 */
package com.zf.postest;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * Shows the physical device name and description together with the version and
 * description of the device service and the device control.
 */

public class SOInfoPanel extends JPanel
{
	private static final long serialVersionUID = 1676492600214670577L;
	/**
	 * Stacks topP above bottomP; it is the only child added to this panel.
	 */
	private JPanel mainPanel             = new JPanel();
    private JPanel topP                  = new JPanel();
    private JLabel physicalDeviceNameL   = new JLabel("PhysicalDeviceName",       SwingConstants.RIGHT);
    /**
     * Replaced in the constructor before being added, so this initial label never appears on
     * screen.
     */
    private JLabel physicalDeviceNameValueL = new JLabel("MSR",  SwingConstants.RIGHT);
    private JLabel physicalDeviceDescriptionL = new JLabel("PhysicalDeviceDescription",      SwingConstants.RIGHT);
    private JLabel physicalDeviceDescriptionValueL   = new JLabel();

    private JPanel bottomP         = new JPanel();
    private JPanel bottomPc1       = new JPanel();
    /**
     * Blank top cell of the caption column, so the DeviceService and DeviceControl captions line
     * up with the value rows under the Version and Description headers.
     */
    private JLabel emptyL                  = new JLabel("");
    private JLabel deviceServiceL          = new JLabel("DeviceService",         SwingConstants.RIGHT);
    private JLabel deviceControlL          = new JLabel("DeviceControl",         SwingConstants.RIGHT);
    private JPanel bottomPc2       = new JPanel();
    private JLabel versionL                = new JLabel("Version");
    private JLabel deviceServiceVersionValueL             = new JLabel();
    private JLabel deviceControlVersionValueL             = new JLabel();
    private JPanel bottomPc3       = new JPanel();
    private JLabel descriptionL            = new JLabel("Description");
    private JLabel deviceServiceDescriptionValueL             = new JLabel();
    private JLabel deviceControlDescriptionValueL             = new JLabel();

    private Color c = Color.black;
    /**
     * 80 wide: shared by the three cells of the caption column.
     */
    private Dimension d = new Dimension(80, 25);
    private Dimension verD = new Dimension(80, 25);
    /**
     * 380 wide: used by the Description header and both description value cells.
     */
    private Dimension descD = new Dimension(380, 25);
    private Dimension bpkeyD = new Dimension(120, 25);
    private Dimension bpkeyV = new Dimension(100, 25);
    private Dimension bpvalueD = new Dimension(200, 25);
    /**
     * The fillers are at least 5 wide, with no upper limit on width (Short.MAX_VALUE). BoxLayout
     * therefore gives any spare width to the gaps between columns rather than to the fixed-size
     * columns.
     */
    private Dimension minSize = new Dimension(5,100);
    private Dimension prefSize = new Dimension(5,100);
    private Dimension maxSize = new Dimension(Short.MAX_VALUE,100);


    public SOInfoPanel(String dev)
    {
	    /* Physical device name */
	    physicalDeviceNameValueL = new JLabel(dev, SwingConstants.RIGHT);
	    topP.setLayout(new BoxLayout(topP, BoxLayout.X_AXIS));
	    // Each cell is pinned to one size because BoxLayout stretches a component up to its
	    // maximum size.
	    setSize(physicalDeviceNameL, bpkeyD); 
	    setSize(physicalDeviceDescriptionL,bpvalueD); 
	    setSize(physicalDeviceNameValueL, bpkeyV); 
	    setSize(physicalDeviceDescriptionValueL, bpvalueD); 
	    // Value cells get a black line border so they show as outlined boxes even while their text
	    // is empty.
	    physicalDeviceDescriptionValueL.setBorder(new LineBorder(c));
	    physicalDeviceNameValueL.setBorder(new LineBorder(c));

	    topP.add(physicalDeviceNameL);
	    topP.add(physicalDeviceNameValueL);
	    topP.add(physicalDeviceDescriptionL);
	    topP.add(physicalDeviceDescriptionValueL);
	    
		/* Logical Column */

	    bottomPc1.setLayout(new BoxLayout(bottomPc1, BoxLayout.Y_AXIS));
	    setSize(emptyL, d);   
	    setSize(deviceServiceL, d);   
	    setSize(deviceControlL, d);   
	    // These borders belong to the version value cells, which the Version column adds below.
	    deviceServiceVersionValueL.setBorder(new LineBorder(c));
	    deviceControlVersionValueL.setBorder(new LineBorder(c));
	    bottomPc1.add(emptyL);
	    bottomPc1.add(deviceServiceL);
	    bottomPc1.add(deviceControlL);

	    /* Version Column */

	    setSize(versionL, verD);   
	    setSize(deviceServiceVersionValueL, verD);   
	    setSize(deviceControlVersionValueL, verD);   
	    // These borders belong to the description value cells, which the Description column adds
	    // below.
	    deviceServiceDescriptionValueL.setBorder(new LineBorder(c));
	    deviceControlDescriptionValueL.setBorder(new LineBorder(c));
	    bottomPc2.setLayout(new BoxLayout(bottomPc2, BoxLayout.Y_AXIS));
	    bottomPc2.add(versionL);
	    bottomPc2.add(deviceServiceVersionValueL);
	    bottomPc2.add(deviceControlVersionValueL);

	    /* Description Column */
	    bottomPc3.setLayout(new BoxLayout(bottomPc3, BoxLayout.Y_AXIS));
	    setSize(descriptionL, descD);   
	    setSize(deviceServiceDescriptionValueL, descD);   
	    setSize(deviceControlDescriptionValueL,descD);   
	    bottomPc3.add(descriptionL);
	    bottomPc3.add(deviceServiceDescriptionValueL);
	    bottomPc3.add(deviceControlDescriptionValueL);

	    // Left to right: captions, filler, Version column, filler, Description column.
	    bottomP.setLayout(new BoxLayout(bottomP, BoxLayout.X_AXIS));
	    bottomP.add(bottomPc1);
	    
	    bottomP.add(new Box.Filler(minSize, prefSize, maxSize));
	    bottomP.add(bottomPc2);
	    bottomP.add(new Box.Filler(minSize, prefSize, maxSize));
	    bottomP.add(bottomPc3);

	      mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
	      mainPanel.add(topP);
	      mainPanel.add(bottomP);
	      add(mainPanel);
    }

    
    /**
     * Setting preferred, maximum and minimum to the same Dimension keeps the component at exactly
     * that size under BoxLayout.
     */
    private void setSize(JComponent c, Dimension d)
    {
	c.setPreferredSize(d);
	c.setMaximumSize(d);
	c.setMinimumSize(d);
    }

    /* Refreshes the value labels from the given property map */

    public void updatePanel(Map hm)
    {
	    // Each map value is cast to String, so a non-String value throws ClassCastException. A
	    // missing key gives null, which is passed to setText unchanged.
	    deviceServiceVersionValueL.setText((String)hm.get("DeviceServiceVersion"));
	    deviceControlVersionValueL.setText((String)hm.get("DeviceControlVersion"));
	    deviceServiceDescriptionValueL.setText((String)hm.get("DeviceServiceDescription"));
	    deviceControlDescriptionValueL.setText((String)hm.get("DeviceControlDescription"));
	    physicalDeviceDescriptionValueL.setText((String)hm.get("PhysicalDeviceDescription"));
     }
}
