package com.zf.postest;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSKeyboard;
import jpos.POSKeyboardConst;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

/**
 * Main component class for the GUI. 
 * Acts as a container to layout GUI widgets and to handle action events.
 * 
 */
public class POSKbd112Component extends Component 
	implements DataListener, StatusUpdateListener, ErrorListener, ActionListener
{
	/**
	 * POS device representation.
	 */
	protected POSKeyboard pkbd;
	
	/**
	 * Keys are property names in a sorted TreeMap, so the dump lists them alphabetically. Values
	 * are Strings. The map is shared with the watcher timer thread, so iterating it needs an
	 * explicit lock on it.
	 */
	private Map hm;
	
	private static final long serialVersionUID = 3161528430846251379L;
	
	private String defaultLogicalName = "POSKeyboard";
	
	CheckBoxListener cbListener = new CheckBoxListener();
    
	private SOInputPanelCommon commonPanel = new SOInputPanelCommon(this, cbListener);
	private SOStatusPanel statusPanel = new SOStatusPanel();
	private SOInfoPanel infoPanel = new SOInfoPanel(defaultLogicalName);
    private DebugMsgPanel debugPanel = new DebugMsgPanel();
    private POSKbdDataPanel pkbdDataPanel = new POSKbdDataPanel();
	private String newln = System.getProperty("line.separator");
	Runnable updateGUI;
	
	private Timer soWatcherTimer;
	private SOWatcherTask soWatcherTask;
    
	/**
	 * The panels are created by the field initializers before this body runs, so the first refresh
	 * can update them. A failure here is only printed.
	 */
	POSKbd112Component() 
	{
		pkbd = new POSKeyboard();
		hm = Collections.synchronizedMap(new TreeMap());
		try 
		{
			updatePOSKbdDataMap();
		} catch (JposException e) {
			e.printStackTrace();
		}
	}
	
	public void dataOccurred(DataEvent de) 
	{
		String dmsg = "DataEvent occurred: sequence number:" + de.getSequenceNumber() + newln;
		dmsg += "  Status:" + de.getStatus();
		
		debugPanel.debugout(dmsg);    
			
		// The event may arrive on a device thread, so the property refresh is queued onto the
		// event dispatch thread instead of running here.
		SwingUtilities.invokeLater(updateGUI);
	}

	public Component make() 
	{    
		//This is the main panel.  It holds one panel on top of the other.
		JPanel mainPanel = new JPanel(false);
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		
		//These are dummy panels that are used to align the SO panels horizontally.
		JPanel onePanel = new JPanel(false);
		onePanel.setLayout(new BoxLayout(onePanel, BoxLayout.X_AXIS));
		JPanel twoPanel = new JPanel(false);
		twoPanel.setLayout(new BoxLayout(twoPanel, BoxLayout.X_AXIS));
		JPanel threePanel = new JPanel(false);
		threePanel.setLayout(new BoxLayout(threePanel, BoxLayout.X_AXIS));
		
		commonPanel.setBorder(new TitledBorder("Common"));
		statusPanel.setBorder(new TitledBorder("Service Object Status"));
		infoPanel.setBorder(new TitledBorder("Service Object"));
		debugPanel.setBorder(new TitledBorder("Debug Messages"));
		pkbdDataPanel.setBorder(new TitledBorder("POS Keyboard Data"));
		
		onePanel.add(infoPanel);
		onePanel.add(statusPanel);
		
		twoPanel.add(commonPanel);
		twoPanel.add(debugPanel);
		
        threePanel.add(pkbdDataPanel);
		
		mainPanel.add(onePanel);
		mainPanel.add(twoPanel);
		mainPanel.add(threePanel);
		
		// This runnable is queued from device events and from the watcher timer. It always
		// refreshes on the event dispatch thread.
		updateGUI = new Runnable()
		{
			public void run() 
			{
				try 
				{
					updatePOSKbdDataMap();
				} catch (JposException e) {
					debugPanel.debugout(e);
				}
			}
		};
		return mainPanel;
	}
	
	public void actionPerformed(ActionEvent ae) 
	{
		if(ae.getActionCommand().equals("open"))
		{
			try 
			{
				doOpen();
				commonPanel.enableCheckBoxes(true);
				debugPanel.debugout("Open OK");
				// Moves the one-button sequence to the claim/enable step.
				commonPanel.oceB.setText("claim/enable");
			} catch(JposException je) {
				debugPanel.debugout(je);
			}
		}
		else if(ae.getActionCommand().equals("claim"))
		{
			try 
			{
				// The claim timeout is in milliseconds.
				pkbd.claim(1000);
				debugPanel.debugout("Claim OK");
				commonPanel.oceB.setText("release/close");
			} catch(JposException je) {
				debugPanel.debugout(je);
			}
		}
		else if(ae.getActionCommand().equals("release"))
		{
			try 
			{
				// The values are captured before release so that any side effect of release on
				// them can be logged.
				boolean b4DeviceEnabled = pkbd.getDeviceEnabled(); 
				boolean b4DataEventEnabled = pkbd.getDataEventEnabled();
				pkbd.release();
			
				if(pkbd.getDeviceEnabled() != b4DeviceEnabled)
				{
					if(pkbd.getDeviceEnabled()) //It must have changed from false to true.
						debugPanel.debugout("DeviceEnabled changed FALSE to TRUE");
					else //It changed from true to false.
						debugPanel.debugout("DeviceEnabled changed TRUE to FALSE");
				}
				
				if(pkbd.getDataEventEnabled() != b4DataEventEnabled)
				{
					if(pkbd.getDataEventEnabled()) //It must have changed from false to true.
						debugPanel.debugout("DataEventEnabled changed FALSE to TRUE");
					else //It changed from true to false.
						debugPanel.debugout("DataEventEnabled changed TRUE to FALSE");
				}
				commonPanel.oceB.setText("close");
				debugPanel.debugout("Release OK");
			} catch(JposException je) {
				debugPanel.debugout(je);
			}
		}
		else if(ae.getActionCommand().equals("close"))
		{
			try 
			{
				boolean b4DeviceEnabled = pkbd.getDeviceEnabled(); 
				boolean b4DataEventEnabled = pkbd.getDataEventEnabled();
				
				// The watcher is stopped before close so that it stops polling a device that is
				// being closed.
				if(soWatcherTimer != null)
				{
					soWatcherTimer.cancel();
					soWatcherTimer = null;
					soWatcherTask = null;
				}
				pkbd.close();
			
				// After close both properties read FALSE, so any TRUE value before close is
				// reported as a change.
				if(b4DeviceEnabled != false)
					debugPanel.debugout("DeviceEnabled changed TRUE to FALSE");
				
				if(b4DataEventEnabled != false)
					debugPanel.debugout("DataEventEnabled changed TRUE to FALSE");
				
				commonPanel.enableCheckBoxes(false);
				
				debugPanel.debugout("Close OK");
			
				// Listeners are removed only after close succeeds. If close throws, they stay
				// registered.
				pkbd.removeDataListener(this);
				pkbd.removeErrorListener(this);
				pkbd.removeStatusUpdateListener(this);
				commonPanel.oceB.setText("o/c/e");
			} catch(JposException je) {
				debugPanel.debugout(je);
			}		
		}
		else if(ae.getActionCommand().equals("clearInput"))
		{
			try 
			{
				pkbd.clearInput();
				debugPanel.debugout("pkbd.clearInput();");
			} catch(JposException je) {
			  	debugPanel.debugout(je);
			}		
		}
		else if(ae.getActionCommand().equals("clearInputProperties"))
		{
			// The POSKeyboard control has no clearInputProperties method.
			debugPanel.debugout("clearInputProperties: not a POSKeyboard method");
		}
		else if(ae.getActionCommand().equals("powerNotify Type"))
		{
			JComboBox cmb = (JComboBox)ae.getSource();
			String s = (String)cmb.getSelectedItem();
			try 
			{
				pkbd.setPowerNotify(commonPanel.getJPOSPowerNotify(s));
				debugPanel.debugout("PowerNotify=" + s);
			} catch (JposException je) {
				debugPanel.debugout(je);
			}
		}
		else if(ae.getActionCommand().equals("o/c/e"))
		{
			// The button label acts as the state of the one-button sequence. Each label must match
			// the text set by the open, claim, release and close branches. doClick runs each
			// action immediately, so the steps run in order.
			if(commonPanel.oceB.getText().equals("o/c/e"))
			{
				commonPanel.openB.doClick();
				commonPanel.claimB.doClick();
				commonPanel.deviceEnabledCB.doClick();
				commonPanel.oceB.setText("release/close");
			}
			else if(commonPanel.oceB.getText().equals("claim/enable"))
			{
				commonPanel.claimB.doClick();
				commonPanel.deviceEnabledCB.doClick();
				commonPanel.oceB.setText("release/close");
			}
			else if(commonPanel.oceB.getText().equals("deviceEnable"))
			{
				commonPanel.deviceEnabledCB.doClick();
				commonPanel.oceB.setText("release/close");
			}
			else if(commonPanel.oceB.getText().equals("release/close"))
			{ 
				commonPanel.releaseB.doClick();
				commonPanel.closeB.doClick();
				commonPanel.oceB.setText("o/c/e");
			}
			else if(commonPanel.oceB.getText().equals("close"))
			{
				commonPanel.closeB.doClick();
				commonPanel.oceB.setText("o/c/e");
			}
		}
		else if(ae.getActionCommand().equals("checkHealth Type"))
		{
			JComboBox cmb = (JComboBox)ae.getSource();
			String s = (String)cmb.getSelectedItem();
			debugPanel.debugout(s);
		}
		else if(ae.getActionCommand().equals("checkHealth"))
		{
			try 
			{
				int level = commonPanel.getCheckHealthLevel();
				pkbd.checkHealth(level);
				
				debugPanel.debugout(pkbd.getCheckHealthText());
			} catch (JposException je) {
			  	debugPanel.debugout(je);
			}	
		}
		else if(ae.getActionCommand().equals("Current SO"))
		{
			dumpSO();		
		}
		else if(ae.getActionCommand().equals("Clear Window"))
		{
			debugPanel.clear();
		}
		else
			debugPanel.debugout("ActionEvent not handled.");
 		
		//This gets called for every ActionEvent in order to refresh
		//the displayed device properties.
		try 
		{
		    updatePOSKbdDataMap();
		} catch (JposException e) {
			debugPanel.debugout(e);
		}
	}
	
	public void doOpen() throws JposException
    {
        debugPanel.clear();
        pkbd.open(defaultLogicalName);
    
        // Listeners are added only after open succeeds, so a failed open registers nothing.
        pkbd.addDataListener(this);
        pkbd.addStatusUpdateListener(this);
        pkbd.addErrorListener(this);
        
        // This is a daemon timer, so it never keeps the JVM alive. It is created after open
        // succeeds and cancelled in the close branch.
        soWatcherTimer = new Timer(true);
		soWatcherTask = new SOWatcherTask(this);
		//Schedule to run after 200ms and every 500ms there after.
		soWatcherTimer.schedule(soWatcherTask, 200, 500);
    }

	/**
	 * All CheckBox ItemEvents are handled by this class.
	 * Unless the POS keyboard is closed, the event is passed to the common panel.
	 * Afterwards updatePOSKbdDataMap() is called to refresh the properties from the device.
	 */
	class CheckBoxListener implements ItemListener
	{		
		public void itemStateChanged(ItemEvent e) 
		{
			// The evaluation short-circuits. When the device is closed no handler runs and nothing
			// is logged. Otherwise the error is logged only when the common panel does not handle
			// the event.
			if(!((pkbd.getState() == JposConst.JPOS_S_CLOSED) ||
			    commonPanel.handleCheckboxEvent(e, pkbd, debugPanel)))
			{
				debugPanel.debugout("Error in CheckBoxListener.itemStateChanged(ItemEvent e)" + newln +
					"No handler found.");
			}

			// The refresh runs even when the event was not handled.
			try 
			{
				updatePOSKbdDataMap();
			} catch (JposException ex) {
				debugPanel.debugout(ex);
			}
		}
	}
	
	/**
	 * updatePOSKbdDataMap is the main method for updating the internal data structure that holds
	 * all the POS keyboard properties.  If reading a property fails, the error name is stored
	 * instead of the value.  Values are stored as Strings in a sorted map and then passed to the
	 * panels.
	 * @throws JposException
	 */
	public void updatePOSKbdDataMap() throws JposException
	{
		int itmp = 0;
		// Everything is rebuilt under the map lock. The watcher thread therefore sees either the
		// previous complete map or the new one, never a half-filled map.
		synchronized(hm)
		{
			hm.clear();
	
			String stmp;
			boolean b;
	
			try 
			{
				b = pkbd.getAutoDisable();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("AutoDisable", stmp);
	
			try 
			{
				b = pkbd.getCapCompareFirmwareVersion();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("CapCompareFirmwareVersion", stmp);
	
			try 
			{
				itmp = pkbd.getCapPowerReporting();
	
				if(itmp == JposConst.JPOS_PR_NONE)
					stmp = "JPOS_PR_NONE";
				else if(itmp == JposConst.JPOS_PR_STANDARD)
					stmp = "JPOS_PR_STANDARD";
				else if(itmp == JposConst.JPOS_PR_ADVANCED)
					stmp = "JPOS_PR_ADVANCED";
				else
					stmp = Integer.toString(itmp);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("CapPowerReporting", stmp);
	
			try 
			{
				b = pkbd.getCapStatisticsReporting();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("CapStatisticsReporting", stmp);
	
			try 
			{
				b = pkbd.getCapUpdateFirmware();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("CapUpdateFirmware", stmp);
	
			try 
			{
				b = pkbd.getCapUpdateStatistics();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("CapUpdateStatistics", stmp);
	
			try 
			{
				stmp = pkbd.getCheckHealthText();
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("CheckHealthText", stmp);
	
			try 
			{
				b = pkbd.getClaimed();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("Claimed", stmp);
			try 
			{
				itmp = pkbd.getDataCount();
				stmp = Integer.toString(itmp);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("DataCount", stmp);
	
			try 
			{
				b = pkbd.getDataEventEnabled();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("DataEventEnabled", stmp);
	
			try 
			{
				b = pkbd.getDeviceEnabled();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("DeviceEnabled", stmp);
	
			try 
			{
				b = pkbd.getFreezeEvents();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("FreezeEvents", stmp);
	
			try 
			{
				itmp = pkbd.getPowerNotify();
	
				if(itmp == JposConst.JPOS_PN_ENABLED)
					stmp = "JPOS_PN_ENABLED";
				else if(itmp == JposConst.JPOS_PN_DISABLED)
					stmp = "JPOS_PN_DISABLED";
				else
					stmp = Integer.toString(itmp);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("PowerNotify", stmp);
			try 
			{
				itmp = pkbd.getPowerState();
	
				if(itmp == JposConst.JPOS_PS_UNKNOWN)
					stmp = "JPOS_PS_UNKNOWN";
				else if(itmp == JposConst.JPOS_PS_ONLINE)
					stmp = "JPOS_PS_ONLINE";
				else if(itmp == JposConst.JPOS_PS_OFF)
					stmp = "JPOS_PS_OFF";
				else if(itmp == JposConst.JPOS_PS_OFFLINE)
					stmp = "JPOS_PS_OFFLINE";
				else if(itmp == JposConst.JPOS_PS_OFF_OFFLINE)
					stmp = "JPOS_PS_OFF_OFFLINE";
				else
					stmp = Integer.toString(itmp);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("PowerState", stmp);
	
			// State, DeviceControlDescription and DeviceControlVersion are read without a try
			// block. Opened is derived from State: only JPOS_S_CLOSED gives FALSE, and every other
			// value, including unknown ones, gives TRUE.
			itmp = pkbd.getState();
			if(itmp == JposConst.JPOS_S_CLOSED)
			{
				stmp = "JPOS_S_CLOSED";
				hm.put("Opened", "FALSE");
			}
			else if(itmp == JposConst.JPOS_S_IDLE)
			{
				stmp = "JPOS_S_IDLE";
				hm.put("Opened", "TRUE");
			}
			else if(itmp == JposConst.JPOS_S_BUSY)
			{
				stmp = "JPOS_S_BUSY";
				hm.put("Opened", "TRUE");
			}
			else if(itmp == JposConst.JPOS_S_ERROR)
			{
				stmp = "JPOS_S_ERROR";
				hm.put("Opened", "TRUE");
			}
			else
			{
				stmp = Integer.toString(itmp);
				hm.put("Opened", "TRUE");
			}
			hm.put("State", stmp);
	
			//DeviceControl Metods
			stmp = pkbd.getDeviceControlDescription();
			hm.put("DeviceControlDescription", stmp);
	
			itmp = pkbd.getDeviceControlVersion();
			hm.put("DeviceControlVersion", Integer.toString(itmp));
			try 
			{	
				stmp = pkbd.getDeviceServiceDescription();
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("DeviceServiceDescription", stmp);
	
			try 
			{
				itmp = pkbd.getDeviceServiceVersion();
				stmp = Integer.toString(itmp);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("DeviceServiceVersion", stmp);
	
			try 
			{
				stmp = pkbd.getPhysicalDeviceDescription();
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("PhysicalDeviceDescription", stmp);
	
			try 
			{
				stmp = pkbd.getPhysicalDeviceName();
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("PhysicalDeviceName", stmp);	
	
			/***************************
			* POSKeyboard Properties  **
			***************************/
	
			try 
			{
				b = pkbd.getCapKeyUp();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("CapKeyUp", stmp);
	
			try 
			{
				itmp = pkbd.getEventTypes();
	
				if(itmp == POSKeyboardConst.KBD_ET_DOWN)
					stmp = "KBD_ET_DOWN";
				else if(itmp == POSKeyboardConst.KBD_ET_DOWN_UP)
					stmp = "KBD_ET_DOWN_UP";
				else
					stmp = Integer.toString(itmp);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("EventTypes", stmp);
	
			try 
			{
				itmp = pkbd.getPOSKeyData();
				stmp = Integer.toString(itmp);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("POSKeyData", stmp);
	
			try 
			{
				itmp = pkbd.getPOSKeyEventType();
	
				if(itmp == POSKeyboardConst.KBD_KET_KEYDOWN)
					stmp = "KBD_KET_KEYDOWN";
				else if(itmp == POSKeyboardConst.KBD_KET_KEYUP)
					stmp = "KBD_KET_KEYUP";
				else
					stmp = Integer.toString(itmp);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("POSKeyEventType", stmp);
		}
		
		// Panels are updated after the lock is released, and each one receives the shared map
		// itself.
		commonPanel.updatePanel(hm);
		statusPanel.updatePanel(hm);
		infoPanel.updatePanel(hm);
		pkbdDataPanel.updatePanel(hm);
	}

/**
 * This method is called when the current Service Object
 * needs to be written to a file.  The stored properties are written,
 * then the Common methods are called with dummy arguments
 * and their results are logged, followed by the system properties.
 * The file created is in the working directory.
 */
	private void dumpSO()
	{
		FileWriter aWriter = null;
		try
		{
			// The file name has one-second resolution, and day and month names follow the default
			// locale. Two dumps in the same second append to the same file because of the append
			// flag.
			DateFormat df = new SimpleDateFormat("EEE_MMM_dd_HH_mm_ss");
			String currentTime = df.format(new Date());
			currentTime += "_POSKeyboard.log";
			
			debugPanel.debugout("Writing SO to file: " + currentTime);
			aWriter = new FileWriter(currentTime, true);
			
			synchronized(hm)
			{
				Iterator it = hm.entrySet().iterator();
				// Keys are printed right-aligned in a 29-character column.
				StringBuffer sb = new StringBuffer("                             ");
		
				while (it.hasNext()) 
				{
					sb =  new StringBuffer("                             ");
					Map.Entry pairs = (Map.Entry)it.next();
					String str = (String)pairs.getKey();
					String val = (String)pairs.getValue();
			
					// The 29-space buffer right-aligns each key by overwriting its tail. For
					// example, "Claimed" (7 characters) is written after 22 spaces. A key longer
					// than 29 characters makes the start index negative and throws, which ends the
					// whole dump in the outer catch.
					sb.replace((sb.length() - str.length()), sb.length(), str);
					aWriter.write(sb + ": " + val + newln);
				}
			}
			aWriter.write(newln + "Test Unsupported Common Methods:" + newln);
			
			//Dummy arguments for the method calls below.
			int[] dummyArray = new int[0];
			String dummyString = "";
			String[] dummyStringArray = new String[0];
			int dummyInt = 0;
			
			// The dummy arguments are meant to make each method fail. A line is written only when
			// a JposException is thrown, so a call that succeeds leaves no trace in the file.
			try 
			{
				pkbd.updateFirmware(dummyString);
			} catch (JposException e) {
				aWriter.write("pkbd.updateFirmware throws JposException: " + DebugStrings.getErrorName(e.getErrorCode()) + newln);
			}
			
			try 
			{
				pkbd.compareFirmwareVersion(dummyString, dummyArray);
			} catch (JposException e) {
				aWriter.write("pkbd.compareFirmwareVersion throws JposException: " + DebugStrings.getErrorName(e.getErrorCode()) + newln);
			} 
			
			try 
			{
				pkbd.directIO(dummyInt, dummyArray, dummyString);
			} catch (JposException e) {
				aWriter.write("pkbd.directIO throws JposException: " + DebugStrings.getErrorName(e.getErrorCode()) + newln);
			} 
			
			try 
			{
				pkbd.resetStatistics(dummyString);
			} catch (JposException e) {
				aWriter.write("pkbd.resetStatistics throws JposException: " + DebugStrings.getErrorName(e.getErrorCode()) + newln);
			}
			
			try 
			{
				pkbd.retrieveStatistics(dummyStringArray);
			} catch (JposException e) {
				aWriter.write("pkbd.retrieveStatistics throws JposException: " + DebugStrings.getErrorName(e.getErrorCode()) + newln);
			}
			
			try 
			{
				pkbd.updateStatistics(dummyString);
			} catch (JposException e) {
				aWriter.write("pkbd.updateStatistics throws JposException: " + DebugStrings.getErrorName(e.getErrorCode()) + newln);
			}
			
			aWriter.write(newln + "System Properties" + newln);
			Properties props = System.getProperties();
			Enumeration e = props.propertyNames();
			while(e.hasMoreElements())
			{
				String key = (String)e.nextElement();
				aWriter.write(key + ":" + props.getProperty(key) + newln);
			}
			
			aWriter.flush();
			aWriter.close();
		}
		catch(Exception e)
		{
			// Any failure, including an I/O error or a JposException outside the inner try blocks,
			// ends the dump with only a stack trace.
			e.printStackTrace();
		}
		finally
		{
			// The file keeps what was written before a failure.
			try 
			{
				if(aWriter != null)
					aWriter.close();
			} catch (IOException e) {}
		}
	}
	
	/**
	 * The StatusUpdateListener implementation.  This implementation covers
	 * the power state and update firmware status events; any other status is
	 * reported as UNKNOWN.
	 */
	public void statusUpdateOccurred(StatusUpdateEvent e)
	{
		int stat = e.getStatus();
		
		String s = DebugStrings.getStatusUpdateEventString(stat);
		
		// Only the listed power and firmware statuses keep the text from DebugStrings. Any other
		// status is logged as UNKNOWN, even if DebugStrings has a name for it.
		switch (stat)
		{
			case JposConst.JPOS_SUE_POWER_ONLINE: //1st in power state statuses.
				s = "powerState = " + s;
				break;
			case JposConst.JPOS_SUE_POWER_OFF:
				s = "powerState = " + s;
				break;
			case JposConst.JPOS_SUE_POWER_OFFLINE:
				s = "powerState = " + s;
				break;
			case JposConst.JPOS_SUE_POWER_OFF_OFFLINE: //Last in power state statuses.
				s = "powerState = " + s;
				break;
			case JposConst.JPOS_SUE_UF_PROGRESS: //1st update firmware enumeration.
				s = "Update Firmware = " + s;
				break;
			case JposConst.JPOS_SUE_UF_COMPLETE:
				s = "Update Firmware = " + s;
				break;
			case JposConst.JPOS_SUE_UF_FAILED_DEV_OK:
				s = "Update Firmware = " + s;
				break;
			case JposConst.JPOS_SUE_UF_FAILED_DEV_UNRECOVERABLE:
				s = "Update Firmware = " + s;
				break;
			case JposConst.JPOS_SUE_UF_FAILED_DEV_NEEDS_FIRMWARE:
				s = "Update Firmware = " + s;
				break;
			case JposConst.JPOS_SUE_UF_FAILED_DEV_UNKNOWN:
				s = "Update Firmware = " + s;
				break;
			case JposConst.JPOS_SUE_UF_COMPLETE_DEV_NOT_RESTORED: //Last update firmware statuses.
				s = "Update Firmware = " + s;
				break;
			default:
				s = "UNKNOWN";
				break;
		}
		debugPanel.debugout("StatusUpdateEvent: status: " + s);
		
		// updateGUI is assigned in make(), so make() must run before the device can deliver
		// events.
		SwingUtilities.invokeLater(updateGUI);
	}
	
	/**
	 * The ErrorListener implementation.  This implementation lets the user choose 
	 * the error response during errorEvents.
	 */
	public void errorOccurred(ErrorEvent e)
	{
		debugPanel.debugout("User choosing error response.");
		
		Object[] options = {"JPOS_ER_RETRY", "JPOS_ER_CLEAR",
				"JPOS_ER_CONTINUEINPUT"};

		//errorResponse should always be one of the values from above.
		Object errorResponse;
		// Only a proposed JPOS_ER_CLEAR keeps CLEAR as the highlighted default. Every other
		// proposal highlights CONTINUEINPUT, so RETRY is never preselected.
		if(e.getErrorResponse() == JposConst.JPOS_ER_CLEAR)
		{
			errorResponse = options[1];
		}
		else
		{			
			errorResponse = options[2];
		}

		int er = JOptionPane.showOptionDialog(getParent(),
			"Choose the ErrorResponse: Default highlighted",
			"ErrorResponse Dialog",
			JOptionPane.YES_NO_CANCEL_OPTION,
			JOptionPane.QUESTION_MESSAGE,
			null,
			options,
			errorResponse);

		//The first value for response is 11, and they incrament. A closed dialog keeps the proposed one.
		if(er != JOptionPane.CLOSED_OPTION)
			e.setErrorResponse(JposConst.JPOS_ER_RETRY + er);
		
		String msg = "POSKeyboard Error Event Occurred" + newln;
		msg += " ErrorCode = " + DebugStrings.getErrorName(e.getErrorCode()) + newln;
		msg += " ErrorLocus = " + DebugStrings.getErrorLocusString(e.getErrorLocus()) + newln;
		msg += " ErrorResponse = " + DebugStrings.getErrorResponseString(e.getErrorResponse()) + newln;
		
		debugPanel.debugout(msg);
		
		SwingUtilities.invokeLater(updateGUI);
	}
	
	/**
	 * Timer Task that extends TimerTask
	 * The task queries the device for it's 4 status strings
	 * every 500 ms
	 * If any of the strings have changed, a GUI update
	 * is scheduled on the event dispatch thread.
	 *
	 */
	private static class SOWatcherTask extends TimerTask
	{
		/**
		 * These are fixed message prefixes. The watcher keeps no state of its own and compares the
		 * device only against the last refresh stored in the map.
		 */
		private final String dcmsg;
		private final String demsg;
		private final String deemsg;
		private final String stmsg;
		
		private final POSKbd112Component component;
		
		private SOWatcherTask(POSKbd112Component component)
		{
			this.component = component;
			dcmsg = "DataCount changed to ";
			demsg = "DeviceEnabled changed to ";
			deemsg = "DataEventEnabled changed to ";
			stmsg = "State changed to ";
		}
		
		public void run()
		{
			boolean changed = false;
			// The map lock is held while comparing. This way updatePOSKbdDataMap cannot clear and
			// refill the map between reading the device and reading the stored strings.
			synchronized(component.hm)
			{
				try
				{
					String dc = Integer.toString(component.pkbd.getDataCount());
					String appdc = (String)component.hm.get("DataCount");
	
					String de = (component.pkbd.getDeviceEnabled() == true) ? "TRUE" : "FALSE";
					String appde = (String)component.hm.get("DeviceEnabled");
	
					String dee = (component.pkbd.getDataEventEnabled() == true) ? "TRUE" : "FALSE";
					String appdee = (String)component.hm.get("DataEventEnabled");
	
					int s = component.pkbd.getState();
					String st = "";
	
					// The array position must equal the JposConst state value. Slot 0 is left
					// empty so that JPOS_S_CLOSED through JPOS_S_ERROR index their own names.
					String[] jposStates = {"", "JPOS_S_CLOSED", "JPOS_S_IDLE",
						"JPOS_S_BUSY", "JPOS_S_ERROR"};
	
					// The range check keeps an unexpected state value from indexing past the
					// array. Such a value leaves st empty.
					if((s >= JposConst.JPOS_S_CLOSED) && (s <= JposConst.JPOS_S_ERROR))
					{
						st = jposStates[s];
					}					
					String appst = (String)component.hm.get("State");
	
					//null pointer is handled below.
					if(dc.compareTo(appdc) != 0)
					{
						component.debugPanel.debugout(dcmsg + dc);
						changed = true;
					}
					if(de.compareTo(appde) != 0)
					{
						component.debugPanel.debugout(demsg + de);
						changed = true;
					}
					if(dee.compareTo(appdee) != 0)
					{
						component.debugPanel.debugout(deemsg + dee);
						changed = true;
					}
					if(st.compareTo(appst) != 0)
					{
						component.debugPanel.debugout(stmsg + st);
						changed = true;
					}
					
				} catch (NullPointerException e) {
					/* Eat these... it's just the timer thread and the updatePOSKbdDataMap method
					 * interacting.  Whenever the device is closed some of the strings will be
					 * set to null.  So if one thread tries to access null, it's okay, very
					 * unlikely, and just means that the update will happen slightly behind
					 * or slightly ahead of each other.
					 */
				} catch (Exception e) {
					// Any other device error during polling is printed, and no change is reported
					// for that tick.
					System.out.println(e.getMessage());
				}
			
			}
			// The GUI refresh is queued after the lock is released. updateGUI calls
			// updatePOSKbdDataMap, which takes the same lock on the event dispatch thread.
			if(changed)
				SwingUtilities.invokeLater(component.updateGUI);
		}
	}
}