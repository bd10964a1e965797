/*
 * Abstract JUnit base that drives a device tab's component through its widgets the way a user
 * would, while subclasses supply the component, the device's input file and two input lines. setUp
 * registers a dialog-catching AWT listener, creates the component and builds its panel through a
 * reflective call to make(), and tearDown closes the device unless State already reads
 * JPOS_S_CLOSED. The helpers find buttons and combos by searching the widget tree, click them on
 * the event dispatch thread and wait for the handler to finish, and read the log text area and the
 * private property map. The await helpers poll for results that arrive asynchronously from the
 * device or the watcher timer.
 */
package com.zf.postest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import jpos.JposConst;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs both tabs share, run through a tab's component as the window joins it: its buttons,
 * checkboxes and combos are clicked, its debug log and property map read, and the stand-in
 * device is fed through its input file.
 */
public abstract class DeviceTabTest
{
	/**
	 * Held as Object and reached only by reflection and casts, so any tab class with a make()
	 * method and an hm map field works.
	 */
	protected Object component;
	protected Container panel;
	/** The last dialog whose shown event is being dispatched. */
	private volatile JDialog shown;
	/**
	 * Runs on the event dispatch thread for every component event, and only a COMPONENT_SHOWN from
	 * a JDialog is recorded; shown is volatile so the polling test thread sees it.
	 */
	private final AWTEventListener shownListener = e -> {
		if (e.getID() == ComponentEvent.COMPONENT_SHOWN && e.getSource() instanceof JDialog)
			shown = (JDialog)e.getSource();
	};

	/**
	 * Must return a new component each time, because setUp calls make() on it by name and casts
	 * the result to Container.
	 */
	protected abstract Object create();
	/** The stand-in's input file, as jpos.xml names it. */
	protected abstract String inputFile();
	/**
	 * The tests expect one line of good input to queue one data item, so DataCount becomes 1.
	 */
	protected abstract String goodInput();
	/**
	 * The tests expect this line to raise an error event with JPOS_E_FAILURE at the JPOS_EL_INPUT
	 * locus.
	 */
	protected abstract String badInput();

	@Before
	public void setUp() throws Exception
	{
		Toolkit.getDefaultToolkit().addAWTEventListener(shownListener, AWTEvent.COMPONENT_EVENT_MASK);
		component = create();
		panel = (Container)component.getClass().getMethod("make").invoke(component);
	}

	@After
	public void tearDown() throws Exception
	{
		Toolkit.getDefaultToolkit().removeAWTEventListener(shownListener);
		// The device is left closed for the next test; close runs only when the map shows another
		// state.
		if (!"JPOS_S_CLOSED".equals(prop("State")))
			click("close");
	}

	/**
	 * Searches depth first and returns the first match, or null; callers cast the result directly.
	 */
	protected Component find(Container c, String name)
	{
		for (Component child : c.getComponents())
		{
			// Matching on the action command finds the one-button control even after its label
			// changes, for example to "release/close".
			if (child instanceof AbstractButton && (name.equals(((AbstractButton)child).getActionCommand())
				|| name.equals(((AbstractButton)child).getText())))
				return child;
			if (child instanceof JComboBox && name.equals(((JComboBox<?>)child).getActionCommand()))
				return child;
			Component found = child instanceof Container ? find((Container)child, name) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	protected boolean shows(Container c, String text)
	{
		for (Component child : c.getComponents())
			if (child instanceof JLabel && text.equals(((JLabel)child).getText())
				|| child instanceof Container && shows((Container)child, text))
				return true;
		return false;
	}

	protected void click(String name) throws Exception
	{
		AbstractButton b = (AbstractButton)find(panel, name);
		// invokeAndWait returns only after actionPerformed, including its property refresh, has
		// finished, so assertions made right after the click see the new map.
		SwingUtilities.invokeAndWait(b::doClick);
	}

	protected void select(String combo, String item) throws Exception
	{
		JComboBox<?> c = (JComboBox<?>)find(panel, combo);
		// Changing the selection fires the combo's action event, which the component handles
		// inside this same call.
		SwingUtilities.invokeAndWait(() -> c.setSelectedItem(item));
	}

	protected String log()
	{
		return findLog(panel).getText();
	}

	/**
	 * The first JTextArea in depth-first order is taken to be the debug log.
	 */
	private JTextArea findLog(Container c)
	{
		for (Component child : c.getComponents())
		{
			JTextArea t = child instanceof JTextArea ? (JTextArea)child
				: child instanceof Container ? findLog((Container)child) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	protected Object prop(String key) throws Exception
	{
		// The private map is read by reflection; a missing key gives null.
		Field f = component.getClass().getDeclaredField("hm");
		f.setAccessible(true);
		return ((Map<?, ?>)f.get(component)).get(key);
	}

	protected void await(String what, BooleanSupplier done) throws Exception
	{
		// Polls up to 100 times at 50 ms, about five seconds, before the assertion reports the
		// log.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(what + " in " + log(), done.getAsBoolean());
		// lets a refresh that is under way reach the panels
		SwingUtilities.invokeAndWait(() -> {});
	}

	protected void awaitLog(String s) throws Exception
	{
		await(s, () -> log().contains(s));
	}

	protected void awaitProp(String key, String value) throws Exception
	{
		await(key + "=" + value, () -> {
			try
			{
				// Any reflection failure counts as not yet matched, so polling continues.
				return value.equals(prop(key));
			} catch (Exception e) {
				return false;
			}
		});
	}

	protected void input(String line) throws Exception
	{
		// Appends the line with a newline and creates the file if needed; ISO-8859-1 writes one
		// byte per character.
		Files.write(new File(inputFile()).toPath(), (line + "\n").getBytes("ISO-8859-1"),
			StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	protected void enable() throws Exception
	{
		click("open");
		click("claim");
		click("DeviceEnabled");
		// DeviceEnabled is switched on through its checkbox, so the checkbox handler runs as it
		// does for a user.
		awaitProp("DeviceEnabled", "TRUE");
	}

	/** Waits for the ErrorResponse dialog and answers it. */
	protected void answerDialog(String option) throws Exception
	{
		// The dialog is modal and blocks the thread that delivered the error event, so the test
		// thread finds it through the shown listener.
		await("ErrorResponse dialog", () -> shown != null && "ErrorResponse Dialog".equals(shown.getTitle()));
		// the dialog resets its value on its shown event, which is dispatched by now, so this comes after
		SwingUtilities.invokeAndWait(() -> ((JOptionPane)shown.getContentPane().getComponent(0)).setValue(option));
	}

	@Test
	public void openShowsTheDevice() throws Exception
	{
		click("open");
		assertTrue(log().contains("Open OK"));
		assertEquals("JPOS_S_IDLE", prop("State"));
		assertEquals("1015000", prop("DeviceServiceVersion"));
		assertTrue(shows(panel, "Stand-in device services"));
		assertTrue(find(panel, "DeviceEnabled").isEnabled());
	}

	@Test
	public void claim() throws Exception
	{
		click("open");
		click("claim");
		assertTrue(log().contains("Claim OK"));
		assertEquals("TRUE", prop("Claimed"));
	}

	@Test
	public void deviceEnabledNeedsAClaim() throws Exception
	{
		click("open");
		// Without a claim, enabling fails with JPOS_E_NOTCLAIMED and the checkbox stays
		// unselected.
		click("DeviceEnabled");
		assertTrue(log().contains("JPOS_E_NOTCLAIMED"));
		assertFalse(((AbstractButton)find(panel, "DeviceEnabled")).isSelected());
		click("claim");
		click("DeviceEnabled");
		assertTrue(log().contains("DeviceEnabled=TRUE"));
		assertEquals("TRUE", prop("DeviceEnabled"));
	}

	@Test
	public void propertyCheckboxes() throws Exception
	{
		enable();
		for (String name : new String[] { "DataEventEnabled", "AutoDisable", "FreezeEvents" })
		{
			click(name);
			assertTrue(name, log().contains(name + "=TRUE"));
			assertEquals(name, "TRUE", prop(name));
		}
	}

	@Test
	public void releaseLogsTheDisabledDevice() throws Exception
	{
		enable();
		click("release");
		assertTrue(log().contains("DeviceEnabled changed TRUE to FALSE"));
		assertTrue(log().contains("Release OK"));
		assertEquals("FALSE", prop("Claimed"));
	}

	@Test
	public void closeDisablesTheControls() throws Exception
	{
		click("open");
		click("close");
		assertTrue(log().contains("Close OK"));
		assertEquals("JPOS_S_CLOSED", prop("State"));
		assertFalse(find(panel, "DeviceEnabled").isEnabled());
	}

	@Test
	public void oneButtonOpensAndCloses() throws Exception
	{
		// A single click runs open, claim and enable in turn through doClick.
		click("o/c/e");
		assertEquals("TRUE", prop("DeviceEnabled"));
		assertEquals("release/close", ((AbstractButton)find(panel, "o/c/e")).getText());
		click("o/c/e");
		assertTrue(log().contains("Release OK"));
		assertTrue(log().contains("Close OK"));
		assertEquals("o/c/e", ((AbstractButton)find(panel, "o/c/e")).getText());
	}

	@Test
	public void clearInputEmptiesTheQueue() throws Exception
	{
		enable();
		input(goodInput());
		// Data arrives asynchronously from the device, so the count is polled rather than read
		// once.
		awaitProp("DataCount", "1");
		click("clearInput");
		assertTrue(log().contains("clearInput();"));
		assertEquals("0", prop("DataCount"));
	}

	@Test
	public void checkHealthAtTheChosenLevel() throws Exception
	{
		enable();
		select("checkHealth Type", "JPOS_CH_EXTERNAL");
		assertTrue(log().contains("JPOS_CH_EXTERNAL"));
		click("checkHealth");
		assertTrue(log().contains("External HCheck: Successful"));
	}

	@Test
	public void powerNotifyReportsOnline() throws Exception
	{
		click("open");
		click("claim");
		select("powerNotify Type", "JPOS_PN_ENABLED");
		assertTrue(log().contains("PowerNotify=JPOS_PN_ENABLED"));
		click("DeviceEnabled");
		awaitLog("StatusUpdateEvent: status: powerState = JPOS_SUE_POWER_ONLINE");
		awaitProp("PowerState", "JPOS_PS_ONLINE");
	}

	@Test
	public void currentSOWritesALog() throws Exception
	{
		click("open");
		click("Current SO");
		// The regex keeps only the file name that follows "Writing SO to file:"; the file is
		// deleted after it has been read.
		String name = log().replaceAll("(?s).*Writing SO to file: (\\S+).*", "$1");
		File f = new File(name);
		String dump = new String(Files.readAllBytes(f.toPath()));
		f.delete();
		// Keys are right-aligned in the dump, so "Claimed" is preceded by padding spaces.
		assertTrue(dump.contains(" Claimed: FALSE"));
		assertTrue(dump.contains("updateFirmware throws JposException: JPOS_E_ILLEGAL"));
		assertTrue(dump.contains("System Properties"));
	}

	@Test
	public void clearWindow() throws Exception
	{
		click("open");
		click("Clear Window");
		assertEquals("", log());
	}

	@Test
	public void statusAndErrorEventsAreLogged() throws Exception
	{
		((StatusUpdateListener)component).statusUpdateOccurred(new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_OFF));
		assertTrue(log().contains("StatusUpdateEvent: status: powerState = JPOS_SUE_POWER_OFF"));
		enable();
		// Data events are enabled so that the bad input is delivered as an error event.
		click("DataEventEnabled");
		input(badInput());
		answerDialog("JPOS_ER_CLEAR");
		awaitLog("ErrorResponse = JPOS_ER_CLEAR");
		assertTrue(log().contains("ErrorCode = JPOS_E_FAILURE"));
		assertTrue(log().contains("ErrorLocus = JPOS_EL_INPUT"));
	}

	@Test
	public void watcherLogsDeviceChanges() throws Exception
	{
		enable();
		input(goodInput());
		// This message comes from the watcher timer comparing the device against the stored map,
		// not from a click.
		awaitLog("DataCount changed to 1");
		awaitProp("DataCount", "1");
	}
}
