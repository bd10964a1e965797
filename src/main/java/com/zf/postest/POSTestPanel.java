package com.zf.postest;

import java.awt.GridLayout;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Panel holding one test tab per POS device: POSKeyboard and MSR.
 */

public class POSTestPanel extends JPanel
{
    private static final long serialVersionUID = 4548448552937423395L;

    public POSTestPanel()
    {
        JTabbedPane tabbedPane = new JTabbedPane();

        POSKbd112Component pkbdComponent = new POSKbd112Component();
	tabbedPane.addTab("POSKeyboard", null, pkbdComponent.make(), "POSKeyboard");
	
	MSR112Component msrComponent = new MSR112Component();
	tabbedPane.addTab("MSR", null, msrComponent.make(), "MSR");


	/* Square the pane off */

	setLayout(new GridLayout(1,1));
	// With GridLayout's single cell the tabbed pane fills the whole panel instead of keeping its
	// preferred size, as the default FlowLayout would.
	add(tabbedPane);
    }

    /* Nothing to refresh here, so the implementation is empty */

    public void updatePanel(Map hm)
    {
    }
}
