/*
 * Builds the shared control panel that drives a POS device. The left column holds operation
 * buttons, and the right column holds property checkboxes plus the power-notify and health-check
 * combo boxes. Each button and both combos send action events to the caller's ActionListener,
 * tagged with the public string constants as action commands. The four checkboxes report to the
 * caller's ItemListener. The two handleCheckboxEvent overloads turn a checkbox change into the
 * matching property setter on an MSR or a POSKeyboard and log the outcome to a DebugMsgPanel.
 * updatePanel pushes a property snapshot back into the controls, and enableCheckBoxes turns them
 * on or off as a group.
 */
package com.zf.postest;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jpos.JposConst;
import jpos.JposException;
import jpos.MSR;
import jpos.POSKeyboard;

/**
 * Input panel with the controls and properties shared by the service objects.
 * The given action listener receives the action commands defined below.
 *
 */

public class SOInputPanelCommon extends JPanel
{
	private static final long serialVersionUID = -6189026267728028493L;

	/**
	 * Each constant serves as a control's caption or as its action command, so one shared
	 * ActionListener can tell which control fired from getActionCommand().
	 */
	public static final String 	OCE                            = "o/c/e";
    public static final String  CE                             = "claim/enable";
    public static final String  E                              = "deviceEnable";
    public static final String  RELEASE_CLOSE                  = "release/close";
    public static final String  OPEN                           = "open";
    public static final String  CLAIM                          = "claim";
    public static final String  RELEASE                        = "release";
    public static final String  CLOSE                          = "close";
    public static final String  CLEAR_INPUT                    = "clearInput";
    public static final String  CLEAR_INPUT_PROPERTIES         = "clearInputProperties";
    public static final String  CHECK_HEALTH                   = "checkHealth";
    public static final String  CURRENT_SO                     = "Current SO";
    public static final String  CLEAR_DEBUG                    = "Clear Window";
    /**
     * These property names are checkbox captions and also the keys that updatePanel reads from the
     * property map.
     */
    public static final String  DEVICE_ENABLED                 = "DeviceEnabled";
    public static final String  DATA_EVENT_ENABLED             = "DataEventEnabled";
    public static final String  AUTO_DISABLE                   = "AutoDisable";
    public static final String  FREEZE_EVENTS                  = "FreezeEvents";
    public static final String  CHECK_HEALTH_TYPE              = "checkHealth Type";
    public static final String  POWER_NOTIFY_TYPE              = "powerNotify Type";
    public static final String  POWER_NOTIFY                   = "PowerNotify";

    
    
    private JPanel mainPanel               = new JPanel();
    private JPanel c1P                     = new JPanel();
    private Dimension c1D                  = new Dimension(130, 22);
    private Dimension c2D                  = new Dimension(150, 22);
    public  JButton oceB                  = new JButton(OCE);
    public  JButton openB                 = new JButton(OPEN);
    public  JButton claimB                = new JButton(CLAIM);
    public  JButton releaseB              = new JButton(RELEASE);
    public  JButton closeB                = new JButton(CLOSE);
    private JButton clearInputB            = new JButton(CLEAR_INPUT);
    private JButton clearInputPropertiesB  = new JButton(CLEAR_INPUT_PROPERTIES);
    private JButton checkHealthB           = new JButton(CHECK_HEALTH);
    private JButton currentSOB             = new JButton(CURRENT_SO);
    private JButton clearB                 = new JButton(CLEAR_DEBUG);
    private JPanel c2P                     = new JPanel();
    public  JCheckBox deviceEnabledCB      = new JCheckBox(DEVICE_ENABLED);
    public  JCheckBox dataEventEnabledCB   = new JCheckBox(DATA_EVENT_ENABLED);
    private JCheckBox autoDisableCB        = new JCheckBox(AUTO_DISABLE);
    private JCheckBox freezeEventsCB       = new JCheckBox(FREEZE_EVENTS);
    private JPanel checkHealthP            = new JPanel();
    private JLabel  checkHealthLabel       = new JLabel(CHECK_HEALTH_TYPE);
    /**
     * The order of chS fixes the combo indexes, and getCheckHealthLevel maps an index back through
     * this array.
     */
    private String[]  chS = { "JPOS_CH_INTERNAL","JPOS_CH_EXTERNAL","JPOS_CH_INTERACTIVE" };
    private JComboBox checkHealthCMB       = new JComboBox<String>(chS);
    /**
     * Maps the selected entry name to its JposConst value. For example, index 1 gives
     * "JPOS_CH_EXTERNAL", which gives JposConst.JPOS_CH_EXTERNAL. With the three names in chS,
     * every index reaches a match before the -1 fallback.
     */
    public int getCheckHealthLevel(){
    	String s = chS[checkHealthCMB.getSelectedIndex()];
		if ( s.compareTo("JPOS_CH_INTERNAL") == 0 )
			return JposConst.JPOS_CH_INTERNAL;
		else if ( s.compareTo("JPOS_CH_EXTERNAL") == 0 )
			return JposConst.JPOS_CH_EXTERNAL;
		else if ( s.compareTo("JPOS_CH_INTERACTIVE") == 0 )
			return JposConst.JPOS_CH_INTERACTIVE;
		return -1;
    }

    
    private JPanel powerNotifyP            = new JPanel();
    private JLabel  powerNotifyLabel       = new JLabel(POWER_NOTIFY);
    /**
     * Index 0 is disabled and index 1 is enabled, and updatePanel relies on this order when it
     * selects an entry.
     */
    private String[]  pn = { "JPOS_PN_DISABLED","JPOS_PN_ENABLED" };
    private JComboBox powerNotifyCMB       = new JComboBox<String>(pn);
    /**
     * Turns a power-notify name into its JposConst value, or -1 for any other string. s must not
     * be null, because the second test calls compareTo on it.
     */
    public int getJPOSPowerNotify( String s )
    {
	    if("JPOS_PN_ENABLED".equals(s))
		    return JposConst.JPOS_PN_ENABLED;

	    if(s.compareTo("JPOS_PN_DISABLED")==0)
		    return JposConst.JPOS_PN_DISABLED;

	    return -1;
    }

    public SOInputPanelCommon( ActionListener actionListener, ItemListener itemListener)
    {
	// Horizontal row: button column c1P, a stretchable filler, then property column c2P.
	mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
	
	/* Column 1 */
	
	c1P.setLayout(new BoxLayout(c1P, BoxLayout.Y_AXIS));
	mainPanel.add(c1P);
	
	// Every button gets its constant as both caption and action command, so the caller's listener
	// receives the same string that is displayed.
	oceB.setActionCommand(OCE);
	oceB.addActionListener(actionListener);
	openB.setActionCommand(OPEN);
	openB.addActionListener(actionListener);
	claimB.setActionCommand(CLAIM);
	claimB.addActionListener(actionListener);
	releaseB.setActionCommand(RELEASE);
	releaseB.addActionListener(actionListener);
	closeB.setActionCommand(CLOSE);
	closeB.addActionListener(actionListener);
	clearInputB.setActionCommand(CLEAR_INPUT);
	clearInputB.addActionListener(actionListener);
	clearInputPropertiesB.setActionCommand(CLEAR_INPUT_PROPERTIES);
	clearInputPropertiesB.addActionListener(actionListener);
	checkHealthB.setActionCommand(CHECK_HEALTH);
	checkHealthB.addActionListener(actionListener);
	currentSOB.setActionCommand(CURRENT_SO);
	currentSOB.addActionListener(actionListener);
	clearB.setActionCommand(CLEAR_DEBUG);
	clearB.addActionListener(actionListener);
	// The combos fire action events on each selection, tagged with their own commands, through the
	// same listener as the buttons.
	checkHealthCMB.setActionCommand(CHECK_HEALTH_TYPE);
	checkHealthCMB.addActionListener(actionListener);
	powerNotifyCMB.setActionCommand(POWER_NOTIFY_TYPE);
	powerNotifyCMB.addActionListener(actionListener);
	
	// The checkboxes use the ItemListener, whose events the caller can pass to
	// handleCheckboxEvent.
	autoDisableCB.addItemListener(itemListener);
	dataEventEnabledCB.addItemListener(itemListener);
	deviceEnabledCB.addItemListener(itemListener);
	freezeEventsCB.addItemListener(itemListener);

	// All buttons are pinned to 130x22 so the column has one uniform width.
	setSize(oceB, c1D);
	setSize(openB, c1D);
	setSize(claimB, c1D);
	setSize(releaseB, c1D);
	setSize(closeB, c1D);
	setSize(clearInputB, c1D);
	setSize(clearInputPropertiesB, c1D);
	setSize(checkHealthB, c1D);
	setSize(currentSOB, c1D);
	setSize(clearB, c1D);

	c1P.add(oceB);
	c1P.add(openB);
	c1P.add(claimB);
	c1P.add(releaseB);
	c1P.add(closeB);
	c1P.add(clearInputB);
	c1P.add(clearInputPropertiesB);
	c1P.add(checkHealthB);
	c1P.add(currentSOB);
	c1P.add(clearB);
	
	/* Column 2 */
	
	c2P.setLayout(new BoxLayout(c2P, BoxLayout.Y_AXIS));
	// Gap between the columns that takes up any extra width, matching the filler used in
	// SOInfoPanel.
	Dimension minSize = new Dimension(5,100);
	Dimension prefSize = new Dimension(5,100);
	Dimension maxSize = new Dimension(Short.MAX_VALUE,100);
	mainPanel.add(new Box.Filler(minSize, prefSize, maxSize));
	mainPanel.add(c2P);
	
	powerNotifyP.setLayout(new BoxLayout(powerNotifyP, BoxLayout.Y_AXIS));
	// The label and combo are right-aligned inside their vertical sub-panel, and the sub-panel
	// itself is left-aligned within c2P.
	powerNotifyLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
	powerNotifyCMB.setAlignmentX(Component.RIGHT_ALIGNMENT);
	powerNotifyP.add(powerNotifyLabel);
	powerNotifyP.add(powerNotifyCMB);
	powerNotifyP.setAlignmentX(Component.LEFT_ALIGNMENT);


	checkHealthP.setLayout(new BoxLayout(checkHealthP, BoxLayout.Y_AXIS));
	checkHealthLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
	checkHealthCMB.setAlignmentX(Component.RIGHT_ALIGNMENT);
	checkHealthP.add(checkHealthLabel);
	checkHealthP.add(checkHealthCMB);
	checkHealthP.setAlignmentX(Component.LEFT_ALIGNMENT);
	
	// The right-hand controls are pinned to 150x22.
	setSize(deviceEnabledCB, c2D);
	setSize(dataEventEnabledCB, c2D);
	setSize(autoDisableCB, c2D);
	setSize(freezeEventsCB, c2D);
	setSize(powerNotifyLabel, c2D);
	setSize(powerNotifyCMB, c2D);
	setSize(checkHealthLabel, c2D);
	setSize(checkHealthCMB, c2D);
	
	c2P.add(deviceEnabledCB);
	c2P.add(dataEventEnabledCB);
	c2P.add(autoDisableCB);
	c2P.add(freezeEventsCB);
	c2P.add(powerNotifyP);
	c2P.add(checkHealthP);
	
	add(mainPanel);
    }

    private void setSize(JComponent c, Dimension d)
    {
	c.setPreferredSize(d);
	c.setMaximumSize(d);
	c.setMinimumSize(d);
    }

    /**
     * Updates the checkboxes and the power notify selection from the given
     * property map.
     *
     */

    public void updatePanel(Map hm)
    {
	// A property is checked only when its value is exactly "TRUE"; a missing key becomes "" and
	// leaves the box unchecked. When setSelected changes a box's state, it fires an ItemEvent to
	// the item listener, just as a user click does.
	String s = (String)hm.get(DEVICE_ENABLED);
	if(s==null) s = "";
	deviceEnabledCB.setSelected(s.compareTo("TRUE") == 0);

	s = (String)hm.get(DATA_EVENT_ENABLED);
	if(s==null) s = "";
	dataEventEnabledCB.setSelected(s.compareTo("TRUE") == 0);

	s = (String)hm.get(AUTO_DISABLE);
	if(s==null) s = "";
	autoDisableCB.setSelected(s.compareTo("TRUE") == 0);

	s = (String)hm.get(FREEZE_EVENTS);
	if(s==null) s = "";
	freezeEventsCB.setSelected(s.compareTo("TRUE") == 0);

	// "JPOS_PN_ENABLED" selects index 1 and "JPOS_PN_DISABLED" selects index 0. A missing or
	// unrecognised value leaves the current selection as it is.
	String tmp = (String)hm.get(POWER_NOTIFY);
	if(tmp == null) tmp = "";
	if (tmp != pn[powerNotifyCMB.getSelectedIndex()])
	{
		if ( tmp.compareTo("JPOS_PN_ENABLED") == 0 )
			powerNotifyCMB.setSelectedIndex(1);
		else if ( tmp.compareTo("JPOS_PN_DISABLED") == 0 )
			powerNotifyCMB.setSelectedIndex(0);
	}
     }

	/* Enables or disables the property controls; the Current SO and Clear Window buttons stay enabled */
	
	public void enableCheckBoxes( boolean enable ) {
		// The open, claim, release, close and clearInput buttons are not changed here.
		deviceEnabledCB.setEnabled( enable );
		dataEventEnabledCB.setEnabled( enable );
		autoDisableCB.setEnabled( enable );
		freezeEventsCB.setEnabled( enable );
		powerNotifyCMB.setEnabled( enable );
		checkHealthCMB.setEnabled( enable );
		checkHealthB.setEnabled( enable );
		currentSOB.setEnabled( true );
		clearB.setEnabled( true );
	}
	

	/**
	 * Applies a change of one of the shared property checkboxes to the MSR.
	 * Returns true if the event was handled, false if it wasn't.  Exceptions
	 * are sent to the DebugMsgPanel.
	 */
	public boolean handleCheckboxEvent(ItemEvent e, MSR msr, DebugMsgPanel dbg)
	{
		// The source is matched by identity against the four checkboxes. The method returns false
		// when the source is none of them, or when the device is unclaimed and disabling it raises
		// no exception.
		boolean ret = false;
		Object source = e.getItemSelectable();
		
		if (source == autoDisableCB) {
			try {
				// DESELECTED means the box was unchecked; any other state change is treated as
				// checked.
				if (e.getStateChange() == ItemEvent.DESELECTED) {
					msr.setAutoDisable(false);
					dbg.debugout("AutoDisable=FALSE");
					ret = true;
				} else {
					msr.setAutoDisable(true);
					dbg.debugout("AutoDisable=TRUE");
					ret = true;
				}
			} catch (JposException je) {
				// A failed setter still counts as handled. The error is logged, but the checkbox
				// keeps its new state.
				dbg.debugout(je);
				ret = true;
			}
		} else if (source == dataEventEnabledCB) {
			try {
				if (e.getStateChange() == ItemEvent.DESELECTED) {
					msr.setDataEventEnabled(false);
					dbg.debugout("DataEventEnabled=FALSE");
					ret = true;
				} else {
					msr.setDataEventEnabled(true);
					dbg.debugout("DataEventEnabled=TRUE");
					ret = true;
				}
			} catch (JposException je) {
				dbg.debugout(je);
				ret = true;
			}
		} else if (source == deviceEnabledCB) {
			// If getDeviceEnabled throws, de stays false and nothing is logged.
			boolean de = false;
			try {
				de = msr.getDeviceEnabled();
			} catch (JposException je) {
			}
			// Unchecking while the device is already disabled ends here without a device call.
			// This also absorbs the DESELECTED event that setSelected(false) below fires whenever
			// the device reports it is not enabled.
			if (e.getStateChange() == ItemEvent.DESELECTED && de == false)
				return true;
			boolean claimed = false;
			// If getClaimed throws, claimed stays false, so control falls through to the branch
			// that forces the device off.
			try {
				claimed = msr.getClaimed();
			} catch (JposException je) {
				dbg.debugout(je);
				ret = true;
			}
			// The device is enabled or disabled only when it is claimed.
			if (claimed) {
				try {
					if (e.getStateChange() == ItemEvent.DESELECTED) {
						msr.setDeviceEnabled(false);
						dbg.debugout("DeviceEnabled=FALSE");
						ret = true;
					} else {
						msr.setDeviceEnabled(true);
						dbg.debugout("DeviceEnabled=TRUE");
						ret = true;
					}
				} catch (JposException je) {
					dbg.debugout(je);
					ret = true;
				}
			} else {
				// Example with an unclaimed device: the user checks the box, setSelected(false)
				// fires a nested DESELECTED event, the nested call sees de == false and returns
				// true, and this outer call returns false.
				deviceEnabledCB.setSelected(false);
				try {
					msr.setDeviceEnabled(false);
				} catch (JposException je) {
					dbg.debugout(je);
					ret = true;
				}
			}
		} else if (source == freezeEventsCB) {
			try {
				if (e.getStateChange() == ItemEvent.DESELECTED) {
					msr.setFreezeEvents(false);
					dbg.debugout("FreezeEvents=FALSE");
					ret = true;
				} else {
					msr.setFreezeEvents(true);
					dbg.debugout("FreezeEvents=TRUE");
					ret = true;
				}
			} catch (JposException je) {
				dbg.debugout(je);
				ret = true;
			}
		}
		
		return ret;
	}

	
	/**
	 * Applies a change of one of the shared property checkboxes to the POS
	 * keyboard.  Returns true if the event was handled, false if it wasn't.
	 * Exceptions are sent to the DebugMsgPanel.
	 */
	
	public boolean handleCheckboxEvent(ItemEvent e, POSKeyboard pkbd, DebugMsgPanel dbg)
	{
		// Mirrors the MSR overload step for step against a POSKeyboard, so a change made to either
		// overload likely belongs in both.
		boolean ret = false;
		Object source = e.getItemSelectable();
		
		if (source == autoDisableCB) {
			try {
				if (e.getStateChange() == ItemEvent.DESELECTED) {
					pkbd.setAutoDisable(false);
					dbg.debugout("AutoDisable=FALSE");
					ret = true;
				} else {
					pkbd.setAutoDisable(true);
					dbg.debugout("AutoDisable=TRUE");
					ret = true;
				}
			} catch (JposException je) {
				dbg.debugout(je);
				ret = true;
			}
		} else if (source == dataEventEnabledCB) {
			try {
				if (e.getStateChange() == ItemEvent.DESELECTED) {
					pkbd.setDataEventEnabled(false);
					dbg.debugout("DataEventEnabled=FALSE");
					ret = true;
				} else {
					pkbd.setDataEventEnabled(true);
					dbg.debugout("DataEventEnabled=TRUE");
					ret = true;
				}
			} catch (JposException je) {
				dbg.debugout(je);
				ret = true;
			}
		} else if (source == deviceEnabledCB) {
			boolean de = false;
			try {
				de = pkbd.getDeviceEnabled();
			} catch (JposException je) {
			}
			// Same early exit as in the MSR overload, including for the nested event fired by
			// deviceEnabledCB.setSelected(false) further down.
			if (e.getStateChange() == ItemEvent.DESELECTED && de == false)
				return true;
			boolean claimed = false;
			try {
				claimed = pkbd.getClaimed();
			} catch (JposException je) {
				dbg.debugout(je);
				ret = true;
			}
			if (claimed) {
				try {
					if (e.getStateChange() == ItemEvent.DESELECTED) {
						pkbd.setDeviceEnabled(false);
						dbg.debugout("DeviceEnabled=FALSE");
						ret = true;
					} else {
						pkbd.setDeviceEnabled(true);
						dbg.debugout("DeviceEnabled=TRUE");
						ret = true;
					}
				} catch (JposException je) {
					dbg.debugout(je);
					ret = true;
				}
			} else {
				// With an unclaimed keyboard, the box is cleared and the device is told to
				// disable. ret remains false unless that call throws.
				deviceEnabledCB.setSelected(false);
				try {
					pkbd.setDeviceEnabled(false);
				} catch (JposException je) {
					dbg.debugout(je);
					ret = true;
				}
			}
		} else if (source == freezeEventsCB) {
			try {
				if (e.getStateChange() == ItemEvent.DESELECTED) {
					pkbd.setFreezeEvents(false);
					dbg.debugout("FreezeEvents=FALSE");
					ret = true;
				} else {
					pkbd.setFreezeEvents(true);
					dbg.debugout("FreezeEvents=TRUE");
					ret = true;
				}
			} catch (JposException je) {
				dbg.debugout(je);
				ret = true;
			}
		}
		
		// true means one of the four checkboxes matched; false leaves the event for the caller to
		// handle.
		return ret;
}
	
}
