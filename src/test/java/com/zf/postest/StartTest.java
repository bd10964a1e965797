/*
 * Starts the application through its main method and finds the showing frame by its title. It then
 * checks the title's ending, the 900 by 900 size and the order of the two device tabs, and
 * disposes of the frame.
 */
package com.zf.postest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.junit.Test;

public class StartTest
{
	@Test
	public void mainOpensTheWindowWithBothTabs() throws Exception
	{
		ZF_POS_Test.main(new String[0]);
		JFrame frame = null;
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && f.getTitle().startsWith("ZF POS Test Application"))
				frame = (JFrame)f;
		assertTrue(frame.getTitle().endsWith(System.getProperty("java.vendor") + " " + System.getProperty("java.version")));
		assertEquals(900, frame.getWidth());
		assertEquals(900, frame.getHeight());
		JTabbedPane tabs = (JTabbedPane)((POSTestPanel)frame.getContentPane().getComponent(0)).getComponent(0);
		assertEquals("POSKeyboard", tabs.getTitleAt(0));
		assertEquals("MSR", tabs.getTitleAt(1));
		frame.dispose();
	}
}
