/*
 * Drives a Swing test screen for a JavaPOS MSR device: button, combo and checkbox events call the
 * MSR control, and device events come back through the three listener methods. Every path ends by
 * rebuilding hm, a sorted map of property names to display values, through updateMSRDataMap, which
 * then hands that map to the five panels that show it. The button handlers follow the order open,
 * claim, enable and then release, close, and the combined o/c/e button steps through that order by
 * clicking the single-step buttons. A daemon timer started at open compares four live properties
 * against hm and queues a refresh when they differ. hm is synchronized because that timer thread
 * and the event thread both read and rebuild it, while dumpSO writes the map, the results of calls
 * made with empty arguments, and the system properties to a log file.
 */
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
import java.util.StringTokenizer;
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
import jpos.MSR;
import jpos.MSRConst;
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
public class MSR112Component extends Component 
	implements DataListener, StatusUpdateListener, ErrorListener, ActionListener
{
	/**
	 * POS device representation.
	 */
	protected MSR msr;
	
	/**
	 * Snapshot of device properties keyed by property name. The TreeMap keeps keys sorted, so
	 * panels and the dump see them in string order, and the "1.12:" card-property keys sort ahead
	 * of the letter keys because '1' comes before 'A'. Values are Strings, except track buffers,
	 * which are stored as byte[] when their read succeeds. The lock of the synchronized wrapper is
	 * the map itself, and the explicit synchronized(hm) blocks share that lock.
	 */
	private Map hm;
	
	private static final long serialVersionUID = -485124343603750923L;
	
	/**
	 * Passed to the info panel. doOpen falls back to it when its own logical name is empty.
	 */
	private String defaultLogicalName = "MSR";
	
	/**
	 * One listener instance is handed to both input panels, so checkbox changes from either panel
	 * end up in the same itemStateChanged.
	 */
	CheckBoxListener cbListener = new CheckBoxListener();
    
	/**
	 * Field initializers run before the constructor body, so these panels already exist when the
	 * constructor's first updateMSRDataMap pushes the map to them.
	 */
	private SOInputPanelCommon commonPanel = new SOInputPanelCommon(this, cbListener);
    private SOInputPanelMSR msrPanel = new SOInputPanelMSR(this, cbListener);
	private SOStatusPanel statusPanel = new SOStatusPanel();
	private SOInfoPanel infoPanel = new SOInfoPanel(defaultLogicalName);
    private DebugMsgPanel debugPanel = new DebugMsgPanel();
    private MsrDataPanel msrDataPanel = new MsrDataPanel();
	/**
	 * Platform line separator, used between lines of debug messages and for every line of the dump
	 * file.
	 */
	private String newln = System.getProperty("line.separator");
	/**
	 * Assigned only in make(). The listener methods and the watcher pass it to invokeLater, so
	 * make() has to run before device events or watcher ticks need a refresh.
	 */
	Runnable updateGUI;
	
	/**
	 * Exists only between a successful doOpen and the close command. Otherwise it is null, which
	 * close checks before cancelling.
	 */
	private Timer soWatcherTimer;
	private SOWatcherTask soWatcherTask;
    
	/**
	 * Creates the control and fills hm once while the device is still closed, so the panels start
	 * with the values a closed control reports. Failures here are printed to standard error,
	 * because this runs before make() has built the window.
	 */
	MSR112Component() 
	{
		msr = new MSR();
		hm = Collections.synchronizedMap(new TreeMap());
		try 
		{
			updateMSRDataMap();
		} catch (JposException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Logs the per-track status carried by the event. The track data itself is read later, when
	 * the queued refresh rebuilds hm.
	 */
	public void dataOccurred(DataEvent de) 
	{
		int status = de.getStatus();
		String dmsg = "DataEvent occurred: sequence number:" + de.getSequenceNumber() + newln;
		
		// The status is split into four bytes, lowest first, one for each track. For example,
		// status 0x00030201 logs Track 1:1, Track 2:2, Track 3:3 and Track 4:0.
		byte[] statusbytes = new byte[4];
		statusbytes[0] = (byte)(status & 0x000000ff);
		statusbytes[1] = (byte)((status & 0x0000ff00) >> 8);
		statusbytes[2] = (byte)((status & 0x00ff0000) >> 16);
		statusbytes[3] = (byte)((status & 0xff000000) >> 24);
		
		dmsg += "  Track 1:" + statusbytes[0] + newln;
		dmsg += "  Track 2:" + statusbytes[1] + newln;
		dmsg += "  Track 3:" + statusbytes[2] + newln;
		dmsg += "  Track 4:" + statusbytes[3];
		
		debugPanel.debugout(dmsg);    
			
		// The refresh runs on the event dispatch thread, where updateMSRDataMap stores the new
		// track bytes in hm and updates the panels.
		SwingUtilities.invokeLater(updateGUI);
	}

	/**
	 * Builds three horizontal rows stacked vertically: service object info and status, then common
	 * controls and the debug log, then MSR controls and stripe data. It also creates updateGUI.
	 * The caller places the returned panel; this component is not added to it.
	 */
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
		msrPanel.setBorder(new TitledBorder("MSR"));
		statusPanel.setBorder(new TitledBorder("Service Object Status"));
		infoPanel.setBorder(new TitledBorder("Service Object"));
		debugPanel.setBorder(new TitledBorder("Debug Messages"));
		msrDataPanel.setBorder(new TitledBorder("Magnetic Stripe Data"));
		
		onePanel.add(infoPanel);
		onePanel.add(statusPanel);
		
		twoPanel.add(commonPanel);
		twoPanel.add(debugPanel);
		
        threePanel.add(msrPanel);
        threePanel.add(msrDataPanel);
		
		mainPanel.add(onePanel);
		mainPanel.add(twoPanel);
		mainPanel.add(threePanel);
		
		// Errors from a queued refresh go to the debug panel, so they do not escape into the event
		// dispatch thread.
		updateGUI = new Runnable()
		{
			public void run() 
			{
				try 
				{
					updateMSRDataMap();
				} catch (JposException e) {
					debugPanel.debugout(e);
				}
			}
		};
		return mainPanel;
	}
	
	/**
	 * Dispatches on the action command string. Each device call is wrapped, so a JposException is
	 * logged and the handler still reaches the final refresh. The oceB label is rewritten along
	 * the way so that the o/c/e button knows which step comes next.
	 */
	public void actionPerformed(ActionEvent ae) 
	{
		if(ae.getActionCommand().equals("open"))
		{
			try 
			{
				// The checkboxes are enabled and the label advanced only when doOpen returns
				// without throwing. On failure both are left as they were.
				doOpen();
				commonPanel.enableCheckBoxes(true);
				msrPanel.enableCheckBoxes(true);
				debugPanel.debugout("Open OK");
				commonPanel.oceB.setText("claim/enable");
			} catch(JposException je) {
				debugPanel.debugout(je);
			}
		}
		else if(ae.getActionCommand().equals("claim"))
		{
			try 
			{
				// Waits up to 1000 ms for exclusive access. The label advances to release/close
				// only when the claim succeeds.
				msr.claim(1000);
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
				// Both enable flags are captured before release, so that any change that happens
				// during release can be logged below.
				boolean b4DeviceEnabled = msr.getDeviceEnabled(); 
				boolean b4DataEventEnabled = msr.getDataEventEnabled();
				msr.release();
			
				if(msr.getDeviceEnabled() != b4DeviceEnabled)
				{
					if(msr.getDeviceEnabled()) //It must have changed from false to true.
						debugPanel.debugout("DeviceEnabled changed FALSE to TRUE");
					else //It changed from true to false.
						debugPanel.debugout("DeviceEnabled changed TRUE to FALSE");
				}
				
				if(msr.getDataEventEnabled() != b4DataEventEnabled)
				{
					if(msr.getDataEventEnabled()) //It must have changed from false to true.
						debugPanel.debugout("DataEventEnabled changed FALSE to TRUE");
					else //It changed from true to false.
						debugPanel.debugout("DataEventEnabled changed TRUE to FALSE");
				}
				// After a release only close remains, so the combined button's next press closes
				// the device.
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
				// Flags are captured before close. Each flag that was TRUE is then logged as
				// changed to FALSE without being read again.
				boolean b4DeviceEnabled = msr.getDeviceEnabled(); 
				boolean b4DataEventEnabled = msr.getDataEventEnabled();
				
				// The watcher stops before close so that it does not poll the device while it
				// closes. Dropping both references lets the next doOpen start a fresh timer.
				if(soWatcherTimer != null)
				{
					soWatcherTimer.cancel();
					soWatcherTimer = null;
					soWatcherTask = null;
				}
				msr.close();
			
				if(b4DeviceEnabled != false)
					debugPanel.debugout("DeviceEnabled changed TRUE to FALSE");
				
				if(b4DataEventEnabled != false)
					debugPanel.debugout("DataEventEnabled changed TRUE to FALSE");
				
				commonPanel.enableCheckBoxes(false);
				msrPanel.enableCheckBoxes(false);
				
				debugPanel.debugout("Close OK");
			
				// Listeners are removed only when close succeeded. doOpen adds them again on the
				// next open.
				msr.removeDataListener(this);
				msr.removeErrorListener(this);
				msr.removeStatusUpdateListener(this);
				commonPanel.oceB.setText("o/c/e");
			} catch(JposException je) {
				debugPanel.debugout(je);
			}		
		}
		else if(ae.getActionCommand().equals("clearInput"))
		{
			try 
			{
				msr.clearInput();
				debugPanel.debugout("msr.clearInput();");
			} catch(JposException je) {
			  	debugPanel.debugout(je);
			}		
		}
		else if(ae.getActionCommand().equals("clearInputProperties"))
		{
			try 
			{
				msr.clearInputProperties();
				debugPanel.debugout("msr.clearInputProperties();");
			} catch(JposException je) {
			  	debugPanel.debugout(je);
			}		
		}
		else if(ae.getActionCommand().equals("powerNotify Type"))
		{
			// The cast requires the event to come from a combo box. The selected text is converted
			// by the common panel's helper into the value that setPowerNotify takes.
			JComboBox cmb = (JComboBox)ae.getSource();
			String s = (String)cmb.getSelectedItem();
			try 
			{
				msr.setPowerNotify(commonPanel.getJPOSPowerNotify(s));
				debugPanel.debugout("PowerNotify=" + s);
			} catch (JposException je) {
				debugPanel.debugout(je);
			}
		}
		else if(ae.getActionCommand().equals("tracksToRead"))
		{
			JComboBox cmb = (JComboBox)ae.getSource();
			String s = (String)cmb.getSelectedItem();
			try 
			{
				// Uses the String overload of getTracks to turn the selected text into the value
				// for setTracksToRead. updateMSRDataMap uses the int overload for display.
				msr.setTracksToRead(DebugStrings.getTracks(s));
				debugPanel.debugout("TracksToRead=" + s);
			} catch (JposException je) {
				debugPanel.debugout(je);
			}
		}
		else if(ae.getActionCommand().equals("errorReportingType"))
		{
			JComboBox cmb = (JComboBox)ae.getSource();
			String s = (String)cmb.getSelectedItem();
			try 
			{
				// The MSR panel's helper converts the selected text into the value that
				// setErrorReportingType takes.
				msr.setErrorReportingType(msrPanel.getErrorReportingType(s));

				debugPanel.debugout("ErrorReportingType=" + s);
			} catch (JposException je) {
				debugPanel.debugout(je);
			}
		}
		else if(ae.getActionCommand().equals("o/c/e"))
		{
			// The current label text decides how many steps remain, and only one branch runs per
			// press. doClick runs the clicked button's action listeners before returning, so any
			// label change they make happens before this branch sets the final label.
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
				// Close is clicked even if the release step logged an error, because each doClick
				// runs on its own.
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
			// Only logs the selection. The level is read from the panel when checkHealth runs.
			JComboBox cmb = (JComboBox)ae.getSource();
			String s = (String)cmb.getSelectedItem();
			debugPanel.debugout(s);
		}
		else if(ae.getActionCommand().equals("checkHealth"))
		{
			try 
			{
				// The level comes from the common panel's current selection. The health text is
				// read back right after the call and logged.
				int level = commonPanel.getCheckHealthLevel();
				msr.checkHealth(level);
				
				debugPanel.debugout(msr.getCheckHealthText());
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
		    // This includes unhandled commands and commands whose device call failed, so the
		    // panels show the device state after both.
		    updateMSRDataMap();
		} catch (JposException e) {
			debugPanel.debugout(e);
		}
	}
	
	/**
	 * Opens the control under the fixed logical name, registers this object for data, status and
	 * error events, and starts the watcher. A failing open throws before the listeners or the
	 * timer are set up, so the open handler has nothing to undo.
	 */
	public void doOpen() throws JposException
    {
        String logicalName = "MSR";
        if(logicalName.equals(""))
            logicalName = defaultLogicalName;
    
        debugPanel.clear();
        msr.open(logicalName);
    
        msr.addDataListener(this);
        msr.addStatusUpdateListener(this);
        msr.addErrorListener(this);
        
        // Timer(true) runs on a daemon thread, so a watcher that is still running does not by
        // itself keep the JVM alive.
        soWatcherTimer = new Timer(true);
		soWatcherTask = new SOWatcherTask(this);
		//Schedule to run after 200ms and every 500ms there after.
		soWatcherTimer.schedule(soWatcherTask, 200, 500);
		
		int version;
        String s;
        // If the version read fails, s holds the error name instead of digits. A null name or
        // JPOS_E_CLOSED gives version 0; any other text is parsed back to an int.
        try 
        {
            version = msr.getDeviceServiceVersion();
            s = Integer.toString(version);
        } catch (JposException e) {
            s = DebugStrings.getErrorName(e.getErrorCode());
        }
        
        if (s == null || s.compareTo("JPOS_E_CLOSED") == 0) 
        {
            version = 0;
        } else {
            version = Integer.parseInt(s);
        }
    }

	/**
	 * All CheckBox ItemEvents are handled by this class.
	 * Unless the msr is closed, the event is passed to the common and MSR panels.
	 * Afterwards updateMSRDataMap() is called to refresh the properties from the device.
	 */
	class CheckBoxListener implements ItemListener
	{		
		/**
		 * The condition short-circuits. When the control is closed, nothing is handled and nothing
		 * is logged. Otherwise the common panel gets the event first, and the MSR panel gets it
		 * only if the common panel returns false. The error line appears only when the device is
		 * open and neither panel handles the event, and the refresh below runs in every case.
		 */
		public void itemStateChanged(ItemEvent e) 
		{
			if(!((msr.getState() == JposConst.JPOS_S_CLOSED) ||
			    commonPanel.handleCheckboxEvent(e, msr, debugPanel) ||
			    msrPanel.handleCheckboxEvent(e, msr, debugPanel)))
			{
				debugPanel.debugout("Error in CheckBoxListener.itemStateChanged(ItemEvent e)" + newln +
					"No handler found.");
			}

			try 
			{
				updateMSRDataMap();
			} catch (JposException ex) {
				debugPanel.debugout(ex);
			}
		}
	}
	
	/**
	 * updateMSRDataMap is the main method for updating the internal data structure that holds
	 * all the MSR properties.  If reading a property fails, the error name is stored instead of
	 * the value.  Values are stored as Strings (track data as byte arrays) in a sorted map
	 * and then passed to the panels.
	 * @throws JposException
	 */
	public void updateMSRDataMap() throws JposException
	{
		int itmp = 0;
		byte[] ra = new byte[1];
		// The whole rebuild, from clear to the last put, holds hm's lock, so the watcher, which
		// takes the same lock, only sees a complete map.
		synchronized(hm)
		{
			// Clearing first means a key that is not rebuilt, such as the 1.12: card properties
			// when mode112 is off, disappears from the map instead of keeping a stale value.
			hm.clear();
	
			String stmp;
			boolean b;
	
			// Each property below follows the same pattern: read it, turn it into display text,
			// and on a JposException store the error name under the same key. A failed read
			// therefore still leaves its key in the map.
			try 
			{
				b = msr.getAutoDisable();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("AutoDisable", stmp);
	
			try 
			{
				b = msr.getCapCompareFirmwareVersion();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("CapCompareFirmwareVersion", stmp);
	
			try 
			{
				itmp = msr.getCapPowerReporting();
	
				// Known constants become their names. Any other value is stored as decimal text,
				// so an unexpected code still shows up.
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
				b = msr.getCapStatisticsReporting();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("CapStatisticsReporting", stmp);
	
			try 
			{
				b = msr.getCapUpdateFirmware();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("CapUpdateFirmware", stmp);
	
			try 
			{
				b = msr.getCapUpdateStatistics();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("CapUpdateStatistics", stmp);
	
			try 
			{
				stmp = msr.getCheckHealthText();
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("CheckHealthText", stmp);
	
			try 
			{
				b = msr.getClaimed();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("Claimed", stmp);
			try 
			{
				itmp = msr.getDataCount();
				stmp = Integer.toString(itmp);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("DataCount", stmp);
	
			try 
			{
				b = msr.getDataEventEnabled();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("DataEventEnabled", stmp);
	
			try 
			{
				b = msr.getDeviceEnabled();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("DeviceEnabled", stmp);
	
			try 
			{
				b = msr.getFreezeEvents();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("FreezeEvents", stmp);
	
			try 
			{
				itmp = msr.getPowerNotify();
	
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
				itmp = msr.getPowerState();
	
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
	
			// State also sets the derived Opened entry: FALSE only for JPOS_S_CLOSED, and TRUE for
			// every other value, including unknown ones.
			itmp = msr.getState();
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
			stmp = msr.getDeviceControlDescription();
			hm.put("DeviceControlDescription", stmp);
	
			itmp = msr.getDeviceControlVersion();
			hm.put("DeviceControlVersion", Integer.toString(itmp));
			try 
			{	
				stmp = msr.getDeviceServiceDescription();
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("DeviceServiceDescription", stmp);
	
			try 
			{
				itmp = msr.getDeviceServiceVersion();
				stmp = Integer.toString(itmp);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("DeviceServiceVersion", stmp);
	
			try 
			{
				stmp = msr.getPhysicalDeviceDescription();
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("PhysicalDeviceDescription", stmp);
	
			try 
			{
				stmp = msr.getPhysicalDeviceName();
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("PhysicalDeviceName", stmp);	
	
			/*******************
			* MSR Properties  **
			*******************/
	
			/*******************
			*  I/O Properties  *
			*******************/
			try 
			{
				// NoSuchMethodError is caught for getters that the control library may not have at
				// run time. The key then holds "NOT 1.12 COMPLIANT" instead of the error ending
				// the whole refresh.
				stmp = msr.getCapCardAuthentication();
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			} catch (NoSuchMethodError nsme) {
				stmp = "NOT 1.12 COMPLIANT";
			}
			hm.put("CapCardAuthentication", stmp);
	
			try 
			{
				itmp = msr.getCapDataEncryption();
	
				if(itmp == MSRConst.MSR_DE_3DEA_DUKPT)
					stmp = "MSR_DE_3DEA_DUKPT";
				else if(itmp == MSRConst.MSR_DE_NONE)
					stmp = "MSR_DE_NONE";
				else
					stmp = Integer.toString(itmp);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			} catch(NoSuchMethodError nsme) {
				stmp = "NOT 1.12 COMPLIANT";
			}
			hm.put("CapDataEncryption", stmp);
	
			try 
			{
				itmp = msr.getCapDeviceAuthentication();
	
				if(itmp == MSRConst.MSR_DA_NOT_SUPPORTED)
					stmp = "MSR_DA_NOT_SUPPORTED";
				else if(itmp == MSRConst.MSR_DA_OPTIONAL)
					stmp = "MSR_DA_OPTIONAL";
				else if(itmp == MSRConst.MSR_DA_REQUIRED)
					stmp = "MSR_DA_REQUIRED";
				else
					stmp = Integer.toString(itmp);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			} catch(NoSuchMethodError nsme) {
				stmp = "NOT 1.12 COMPLIANT";
			}
			hm.put("CapDeviceAuthentication", stmp);
	
			try 
			{
				b = msr.getCapISO();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("CapISO", stmp);
	
			try 
			{
				b = msr.getCapJISOne();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("CapJISOne", stmp);
	
			try 
			{
				b = msr.getCapJISTwo();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			} 
			hm.put("CapJISTwo", stmp);
	
			try 
			{
				b = msr.getCapTrackDataMasking();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			} catch(NoSuchMethodError nsme) {
				stmp = "NOT 1.12 COMPLIANT";
			}
			hm.put("CapTrackDataMasking", stmp);
	
			try 
			{
				b = msr.getCapTransmitSentinels();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			} 
			hm.put("CapTransmitSentinels", stmp);
	
			try 
			{
				// The writable-track mask is turned into text by the int overload of
				// DebugStrings.getTracks.
				stmp = DebugStrings.getTracks(msr.getCapWritableTracks());
				itmp = msr.getCapWritableTracks();
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("CapWritableTracks", stmp);
	
			try 
			{
				stmp = msr.getAccountNumber();
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("AccountNumber", stmp);
	
			try 
			{
				// This byte-array property is stored as text decoded with the platform default
				// charset, unlike the track buffers further down, which stay as byte[].
				ra = msr.getAdditionalSecurityInformation();
				stmp = new String(ra);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			} catch (NoSuchMethodError nsme) {
				stmp = "NOT 1.12 COMPLIANT";
			}
			hm.put("AdditionalSecurityInformation", stmp);
	
			try 
			{
				ra = msr.getCardAuthenticationData();
				stmp = new String(ra);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			} catch (NoSuchMethodError nsme) {
				stmp = "NOT 1.12 COMPLIANT";
			}
			hm.put("CardAuthenticationData", stmp);
	
			try 
			{
				itmp = msr.getCardAuthenticationDataLength();
				stmp = Integer.toString(itmp);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			} catch(NoSuchMethodError nsme) {
				stmp = "NOT 1.12 COMPLIANT";
			}
			hm.put("CardAuthenticationDataLength", stmp);
	
			try 
			{
				stmp = "";
				stmp = msr.getCardPropertyList();
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			} catch(NoSuchMethodError nsme) {
				stmp = "NOT 1.12 COMPLIANT";
			}
			hm.put("CardPropertyList", stmp);
	
			try 
			{
				stmp = "";
				stmp = msr.getCardType();
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			} catch(NoSuchMethodError nsme) {
				stmp = "NOT 1.12 COMPLIANT";
			}
			hm.put("CardType", stmp);
	
			try 
			{
				stmp = "";
				stmp = msr.getCardTypeList();
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			} catch(NoSuchMethodError nsme) {
				stmp = "NOT 1.12 COMPLIANT";
			}
			hm.put("CardTypeList", stmp);
	
			try 
			{
				itmp = msr.getDataEncryptionAlgorithm();
	
				if(itmp == MSRConst.MSR_DE_3DEA_DUKPT)
					stmp = "MSR_DE_3DEA_DUKPT";
				else if(itmp == MSRConst.MSR_DE_NONE)
					stmp = "MSR_DE_NONE";
				else
					stmp = Integer.toString(itmp);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			} catch(NoSuchMethodError nsme) {
				stmp = "NOT 1.12 COMPLIANT";
			}
			hm.put("DataEncryptionAlgorithm", stmp);
	
			try 
			{
				b = msr.getDecodeData();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			} 
			hm.put("DecodeData", stmp);
	
	
			try 
			{
				b = msr.getDeviceAuthenticated();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			} catch(NoSuchMethodError nsme) {
				stmp = "NOT 1.12 COMPLIANT";
			}
			hm.put("DeviceAuthenticated", stmp);
	
			try 
			{
				itmp = msr.getDeviceAuthenticationProtocol();
	
				if(itmp == MSRConst.MSR_AP_CHALLENGERESPONSE)
					stmp = "MSR_AP_CHALLENGERESPONSE";
				else if(itmp == MSRConst.MSR_AP_NONE)
					stmp = "MSR_AP_NONE";
				else
					stmp = Integer.toString(itmp);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			} catch(NoSuchMethodError nsme) {
				stmp = "NOT 1.12 COMPLIANT";
			}
			hm.put("DeviceAuthenticationProtocol", stmp);
	
			try 
			{
				itmp = msr.getEncodingMaxLength();
				stmp = Integer.toString(itmp);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("EncodingMaxLength", stmp);
	
			try 
			{
				itmp = msr.getErrorReportingType();
	
				if(itmp == MSRConst.MSR_ERT_CARD)
					stmp = "MSR_ERT_CARD";
				else if(itmp == MSRConst.MSR_ERT_TRACK)
					stmp = "MSR_ERT_TRACK";
				else
					stmp = Integer.toString(itmp);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("ErrorReportingType", stmp);
	
			try 
			{
				stmp = msr.getExpirationDate();
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("ExpirationDate", stmp);
	
			try 
			{
				stmp = msr.getFirstName();
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("FirstName", stmp);
	
			try 
			{
				stmp = msr.getMiddleInitial();
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("MiddleInitial", stmp);
	
			try 
			{
				b = msr.getParseDecodeData();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("ParseDecodeData", stmp);
	
			try 
			{
				stmp = msr.getServiceCode();
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("ServiceCode", stmp);
	
			try 
			{
				stmp = msr.getSuffix();
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("Suffix", stmp);
	
			try 
			{
				stmp = msr.getSurname();
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("Surname", stmp);
	
			try 
			{
				stmp = msr.getTitle();
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("Title", stmp);
	
			try 
			{
				// On success track buffers go into hm as byte[], and on failure as an error-name
				// String. Readers must therefore check the value type, as dumpSO does with
				// instanceof.
				ra = msr.getTrack1Data();
				hm.put("Track1Data", ra);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
				hm.put("Track1Data", stmp);
			}
	
			try 
			{
				ra = msr.getTrack1DiscretionaryData();
				hm.put("Track1DiscretionaryData", ra);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
				hm.put("Track1DiscretionaryData", stmp);
			}
	
			try 
			{ 
				ra = msr.getTrack1EncryptedData();
				hm.put("Track1EncryptedData", ra);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
				hm.put("Track1EncryptedData", stmp);
			} catch (NoSuchMethodError nsme) {
				stmp = "NOT 1.12 COMPLIANT";
				hm.put("Track1EncryptedData", stmp);
			}
	
			try 
			{
				itmp = msr.getTrack1EncryptedDataLength();
				stmp = Integer.toString(itmp);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			} catch (NoSuchMethodError nsme) {
				stmp = "NOT 1.12 COMPLIANT";
			}
			hm.put("Track1EncryptedDataLength", stmp);
	
			try 
			{
				ra = msr.getTrack2Data();
				hm.put("Track2Data", ra);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
				hm.put("Track2Data", stmp);
			}
	
			try 
			{
				ra = msr.getTrack2DiscretionaryData();
				hm.put("Track2DiscretionaryData", ra);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
				hm.put("Track2DiscretionaryData", stmp);
			}
	
			try 
			{
				ra = msr.getTrack2EncryptedData();
				hm.put("Track2EncryptedData", ra);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
				hm.put("Track2EncryptedData", stmp);
			} catch (NoSuchMethodError nsme) {
				stmp = "NOT 1.12 COMPLIANT";
				hm.put("Track2EncryptedData", stmp);
			}
	
			try 
			{
				itmp = msr.getTrack2EncryptedDataLength();
				stmp = Integer.toString(itmp);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			} catch(NoSuchMethodError nsme) {
				stmp = "NOT 1.12 COMPLIANT";
			}
			hm.put("Track2EncryptedDataLength", stmp);
	
			try 
			{
				ra = msr.getTrack3Data();
				hm.put("Track3Data", ra);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
				hm.put("Track3Data", stmp);
			}
	
			try 
			{
				ra = msr.getTrack3EncryptedData();
				hm.put("Track3EncryptedData", ra);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
				hm.put("Track3EncryptedData", stmp);
			} catch (NoSuchMethodError nsme) {
				stmp = "NOT 1.12 COMPLIANT";
				hm.put("Track3EncryptedData", stmp);
			}
	
			try 
			{
				itmp = msr.getTrack3EncryptedDataLength();
				stmp = Integer.toString(itmp);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			} catch (NoSuchMethodError nsme) {
				stmp = "NOT 1.12 COMPLIANT";
			}
			hm.put("Track3EncryptedDataLength", stmp);
	
			try 
			{
				ra = msr.getTrack4Data();
				hm.put("Track4Data", ra);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
				hm.put("Track4Data", stmp);
			}
	
			try 
			{
				ra = msr.getTrack4EncryptedData();
				hm.put("Track4EncryptedData", ra);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
				hm.put("Track4EncryptedData", stmp);
			} catch (NoSuchMethodError nsme) {
				stmp = "NOT 1.12 COMPLIANT";
				hm.put("Track4EncryptedData", stmp);
			}
	
			try 
			{
				itmp = msr.getTrack4EncryptedDataLength();
				stmp = Integer.toString(itmp);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			} catch (NoSuchMethodError nsme) {
				stmp = "NOT 1.12 COMPLIANT";
			}
			hm.put("Track4EncryptedDataLength", stmp);
	
			try 
			{
				// The track masks for reading and writing are displayed through the same
				// int-to-text conversion as CapWritableTracks.
				itmp = msr.getTracksToRead();
				stmp = DebugStrings.getTracks(itmp);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("TracksToRead", stmp);
	
			try 
			{
				itmp = msr.getTracksToWrite();
				stmp = DebugStrings.getTracks(itmp);
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("TracksToWrite", stmp);
	
			try 
			{
				b = msr.getTransmitSentinels();
				stmp = (b == true) ? "TRUE" : "FALSE";
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			}
			hm.put("TransmitSentinels", stmp);
	
			try 
			{
				stmp = msr.getWriteCardType();
			} catch (JposException jex) {
				stmp = DebugStrings.getErrorName(jex.getErrorCode());
			} catch (NoSuchMethodError nsme) {
				stmp = "NOT 1.12 COMPLIANT";
			}
			hm.put("WriteCardType", stmp);
		
			/*
			*	Card properties listed in CardPropertyList (1.12 mode only).
			*/
				
		    if(msrPanel.mode112)
		    {
		        // CardPropertyList was stored earlier in this same rebuild, so this reads the
		        // value just fetched. A closed device gives an empty list and therefore no 1.12:
		        // keys.
		        String propList = (String)hm.get("CardPropertyList");
		        if(propList == null || propList.compareTo("JPOS_E_CLOSED") == 0){
		            propList = "";
		        }
		        String[] stra = new String[1];
		        
		        // Example: the list "A,B" gives two tokens, so the loop runs twice and stores the
		        // keys "1.12:A" and "1.12:B".
		        StringTokenizer stok = new StringTokenizer(propList, ",");
		        int propcount = stok.countTokens();
		        String tok = "";
		        
		        while(propcount != 0)
		        {
		            if(stok.hasMoreTokens())
		                tok = stok.nextToken();
		          
		            try 
		            {
		                // stra is reused for every property. A property that cannot be retrieved
		                // gets the error name in place of its value.
		                msr.retrieveCardProperty(tok, stra);
		            } catch (JposException jex) {
		                stra[0] = DebugStrings.getErrorName(jex.getErrorCode());
		            } catch (NoSuchMethodError nsme) {
		                stra[0] = "SO NOT 1.12 COMPLIANT";
		            } 
		            
		            // Values are wrapped in double quotes, so an empty property shows as a pair of
		            // quotes rather than as a blank.
		            hm.put("1.12:" + tok, "\"" + stra[0] + "\"");
		            propcount--;
		        }
		    }
		}
		
		// The panels receive hm itself, not a copy, after the lock has been released.
		commonPanel.updatePanel(hm);
		msrPanel.updatePanel(hm);
		statusPanel.updatePanel(hm);
		infoPanel.updatePanel(hm);
		// The stripe-data panel also gets the 1.12 mode flag, the control and the debug panel,
		// along with the map.
		msrDataPanel.updatePanel(hm, msrPanel.mode112, msr, debugPanel);
	}

/**
 * This method is called when the current Service Object
 * needs to be written to a file.  The stored properties are written,
 * then the Common and MSR methods are called with dummy arguments
 * and their results are logged, followed by the system properties.
 * The file created is in the working directory.
 */
	private void dumpSO()
	{
		FileWriter aWriter = null;
		try
		{
			// The file name is the weekday, month, day and time to the second, joined by
			// underscores, followed by "_MSR.log". FileWriter opens the file in append mode, so
			// two dumps in the same second go into one file.
			DateFormat df = new SimpleDateFormat("EEE_MMM_dd_HH_mm_ss");
			String currentTime = df.format(new Date());
			currentTime += "_MSR.log";
			
			debugPanel.debugout("Writing SO to file: " + currentTime);
			aWriter = new FileWriter(currentTime, true);
			
			synchronized(hm)
			{
				// Iterating a synchronizedMap's entry set requires holding the map's own lock,
				// which this block does, so no rebuild can clear hm during the dump.
				Iterator it = hm.entrySet().iterator();
				StringBuffer sb = new StringBuffer("                             ");
		
				while (it.hasNext()) 
				{
					sb =  new StringBuffer("                             ");
					Map.Entry pairs = (Map.Entry)it.next();
					String str = (String)pairs.getKey();
					Object obj = pairs.getValue();
				
					String val = "";
					// Byte arrays are written as hex while DecodeData is FALSE and as text while
					// it is TRUE. getDecodeData is queried for each byte-array entry, and if it
					// throws, the outer catch ends the dump.
					if(obj instanceof byte[] && msr.getDecodeData() == false)
					{
						byte[] b = (byte[])obj;
						val = DebugStrings.convertToHex(b);
					}
					else if(obj instanceof byte[])
					{
						byte[] b = (byte[])obj;
						val = new String(b);
					}
					else if(obj instanceof String)
					{
						val = (String)obj;
					}
			
					// The 29-space buffer right-aligns each key by overwriting its tail. For
					// example, "Claimed" (7 characters) is written after 22 spaces. A key longer
					// than 29 characters replaces the whole buffer.
					sb.replace(Math.max(0, sb.length() - str.length()), sb.length(), str);
					aWriter.write(sb + ": " + val + newln);
				}
			}
			// The calls below use empty or zero arguments. Only a thrown JposException writes a
			// line, so a call that returns normally leaves nothing in the file.
			aWriter.write(newln + "Test Unsupported Common Methods:" + newln);
			
			//Dummy arguments for the method calls below.
			int[] dummyArray = new int[0];
			String dummyString = "";
			String[] dummyStringArray = new String[0];
			int dummyInt = 0;
			
			try 
			{
				msr.updateFirmware(dummyString);
			} catch (JposException e) {
				aWriter.write("msr.updateFirmware throws JposException: " + DebugStrings.getErrorName(e.getErrorCode()) + newln);
			}
			
			try 
			{
				msr.compareFirmwareVersion(dummyString, dummyArray);
			} catch (JposException e) {
				aWriter.write("msr.compareFirmwareVersion throws JposException: " + DebugStrings.getErrorName(e.getErrorCode()) + newln);
			} 
			
			try 
			{
				msr.directIO(dummyInt, dummyArray, dummyString);
			} catch (JposException e) {
				aWriter.write("msr.directIO throws JposException: " + DebugStrings.getErrorName(e.getErrorCode()) + newln);
			} 
			
			try 
			{
				msr.resetStatistics(dummyString);
			} catch (JposException e) {
				aWriter.write("msr.resetStatistics throws JposException: " + DebugStrings.getErrorName(e.getErrorCode()) + newln);
			}
			
			try 
			{
				msr.retrieveStatistics(dummyStringArray);
			} catch (JposException e) {
				aWriter.write("msr.retrieveStatistics throws JposException: " + DebugStrings.getErrorName(e.getErrorCode()) + newln);
			}
			
			try 
			{
				msr.updateStatistics(dummyString);
			} catch (JposException e) {
				aWriter.write("msr.updateStatistics throws JposException: " + DebugStrings.getErrorName(e.getErrorCode()) + newln);
			}
			
			byte[] dummyBytes = new byte[0];
			
			aWriter.write(newln + "Test Unsupported MSR Methods:" + newln);
			
			try 
			{
				// These MSR methods also catch NoSuchMethodError, for a control library that lacks
				// them, and write its message instead.
				msr.authenticateDevice(dummyBytes);
			} catch (JposException e) {
				aWriter.write("msr.authenticateDevice throws JposException: " + DebugStrings.getErrorName(e.getErrorCode()) + newln);
			} catch (NoSuchMethodError nsme) {
				aWriter.write("NoSuchMethodError: " + nsme.getMessage());
			}
			
			try 
			{
				msr.deauthenticateDevice(dummyBytes);
			} catch (JposException e) {
				aWriter.write("msr.deauthenticateDevice throws JposException: " + DebugStrings.getErrorName(e.getErrorCode()) + newln);
			} catch (NoSuchMethodError nsme) {
				aWriter.write("NoSuchMethodError: " + nsme.getMessage());
			}
			
			try 
			{
				msr.retrieveCardProperty(dummyString, dummyStringArray);
			} catch (JposException e) {
				aWriter.write("msr.retrieveCardProperty throws JposException: " + DebugStrings.getErrorName(e.getErrorCode()) + newln);
			} catch (NoSuchMethodError nsme) {
				aWriter.write("NoSuchMethodError: " + nsme.getMessage());
			}
			
			try 
			{
				msr.retrieveDeviceAuthenticationData(dummyBytes);
			} catch (JposException e) {
				aWriter.write("msr.retrieveDeviceAuthenticationData throws JposException: " + DebugStrings.getErrorName(e.getErrorCode()) + newln);
			} catch (NoSuchMethodError nsme) {
				aWriter.write("NoSuchMethodError: " + nsme.getMessage());
			}
			
			try 
			{
				msr.updateKey(dummyString, dummyString);
			} catch (JposException e) {
				aWriter.write("msr.updateKey throws JposException: " + DebugStrings.getErrorName(e.getErrorCode()) + newln);
			} catch (NoSuchMethodError nsme) {
				aWriter.write("NoSuchMethodError: " + nsme.getMessage());
			}
			
			try 
			{
				byte[][] dummyBytes2 = new byte[0][0];
				msr.writeTracks(dummyBytes2, dummyInt);
			} catch (JposException e) {
				aWriter.write("msr.writeTracks throws JposException: " + DebugStrings.getErrorName(e.getErrorCode()) + newln + newln);
			} catch (NoSuchMethodError nsme) {
				aWriter.write("NoSuchMethodError: " + nsme.getMessage());
			}
			
			// The dump ends with every JVM system property, one key:value per line, in the order
			// the Properties enumeration yields them.
			aWriter.write("System Properties" + newln);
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
		// The status text from DebugStrings is looked up first and then prefixed by category.
		int stat = e.getStatus();
		
		String s = DebugStrings.getStatusUpdateEventString(stat);
		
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
			// Any status outside the listed power and firmware values has its looked-up text
			// replaced by UNKNOWN.
			default:
				s = "UNKNOWN";
				break;
		}
		debugPanel.debugout("StatusUpdateEvent: status: " + s);
		
		// The refresh is queued on the event dispatch thread, so it rebuilds hm after this
		// callback returns.
		SwingUtilities.invokeLater(updateGUI);
	}
	
	/**
	 * The ErrorListener implementation.  This implementation lets the user choose 
	 * the error response during errorEvents.
	 */
	public void errorOccurred(ErrorEvent e)
	{
		// The modal dialog below runs inside the event callback, so the thread delivering the
		// error waits until the user answers.
		debugPanel.debugout("User choosing error response.");
		
		Object[] options = {"JPOS_ER_RETRY", "JPOS_ER_CLEAR",
				"JPOS_ER_CONTINUEINPUT"};

		//errorResponse should always be one of the values from above.
		Object errorResponse;
		// A proposed CLEAR highlights CLEAR. Any other proposal, including RETRY, highlights
		// CONTINUEINPUT.
		if(e.getErrorResponse() == JposConst.JPOS_ER_CLEAR)
		{
			errorResponse = options[1];
		}
		else
		{			
			errorResponse = options[2];
		}

		// er is the index of the chosen button (0, 1 or 2) or CLOSED_OPTION. Because the options
		// are listed in constant order, picking the second button sets JPOS_ER_RETRY + 1, which is
		// the CLEAR response.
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
		
		// The message is built after the response was set, so it reports the user's choice.
		String msg = "MSR Error Event Occurred" + newln;
		msg += " ErrorCode = " + DebugStrings.getErrorName(e.getErrorCode()) + newln;
		msg += " ErrorLocus = " + DebugStrings.getErrorLocusString(e.getErrorLocus()) + newln;
		msg += " ErrorResponse = " + DebugStrings.getErrorResponseString(e.getErrorResponse()) + newln;
		
		if(e.getErrorCode() == JposConst.JPOS_E_EXTENDED)
		{
			// Each byte of the extended code is named separately as that track's error, and the
			// top byte uses an unsigned shift so that it stays between 0 and 255. For example,
			// 0x00000300 names 0 for track 1 and 3 for track 2.
			int error = e.getErrorCodeExtended();

			msg += " Extended Error Code:" + newln;
			msg += "  Track 1 = " + DebugStrings.getErrorName(error & 0xff) + newln;
			msg += "  Track 2 = " + DebugStrings.getErrorName((error & 0xff00) >> 8) + newln;
			msg += "  Track 3 = " + DebugStrings.getErrorName((error & 0xff0000) >> 16) + newln;
			msg += "  Track 4 = " + DebugStrings.getErrorName((error & 0xff000000) >>> 24);
		}
		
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
		private final String dcmsg;
		private final String demsg;
		private final String deemsg;
		private final String stmsg;
		
		/**
		 * Back-reference through which this static nested task reads the outer object's private
		 * hm, msr, debugPanel and updateGUI.
		 */
		private final MSR112Component component;
		
		private SOWatcherTask(MSR112Component component)
		{
			this.component = component;
			dcmsg = "DataCount changed to ";
			demsg = "DeviceEnabled changed to ";
			deemsg = "DataEventEnabled changed to ";
			stmsg = "State changed to ";
		}
		
		/**
		 * Compares four live device values with what the last rebuild stored in hm. A difference
		 * is logged and queues one refresh, and that refresh stores the new values, so the next
		 * tick sees no difference and each change is logged once. Example: hm holds DataCount "0"
		 * and the device now reports 1, so "DataCount changed to 1" is logged and the refresh
		 * stores "1".
		 */
		public void run()
		{
			boolean changed = false;
			// Holding hm's lock keeps a rebuild on the event thread from clearing the map between
			// these reads and the comparisons.
			synchronized(component.hm)
			{
				try
				{
					String dc = Integer.toString(component.msr.getDataCount());
					String appdc = (String)component.hm.get("DataCount");
	
					String de = (component.msr.getDeviceEnabled() == true) ? "TRUE" : "FALSE";
					String appde = (String)component.hm.get("DeviceEnabled");
	
					String dee = (component.msr.getDataEventEnabled() == true) ? "TRUE" : "FALSE";
					String appdee = (String)component.hm.get("DataEventEnabled");
	
					int s = component.msr.getState();
					String st = "";
	
					// The array is indexed directly by the state value, with index 0 unused:
					// JPOS_S_CLOSED is 1 and JPOS_S_ERROR is 4, so state 2 yields "JPOS_S_IDLE". A
					// value outside that range leaves st empty.
					String[] jposStates = {"", "JPOS_S_CLOSED", "JPOS_S_IDLE",
						"JPOS_S_BUSY", "JPOS_S_ERROR"};
	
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
					/* Eat these... it's just the timer thread and the updateMSRDataMap method
					 * interacting.  Whenever the device is closed some of the strings will be
					 * set to null.  So if one thread tries to access null, it's okay, very
					 * unlikely, and just means that the update will happen slightly behind
					 * or slightly ahead of each other.
					 */
				} catch (Exception e) {
					// All device reads happen before any comparison, so a JposException from a
					// getter ends this tick before changed is set, and no refresh is queued for
					// that tick.
					System.out.println(e.getMessage());
				}
			
			}
			// invokeLater is called after the lock is released. updateGUI takes the same lock on
			// the event dispatch thread when it runs.
			if(changed)
				SwingUtilities.invokeLater(component.updateGUI);
		}
	}
}
