/*
 * Shows the four values of a POS keyboard data event as a two-column table: fixed-width names on
 * the left and bordered value labels on the right. The constructor builds the layout once, and
 * updatePanel copies the values from a map into the right-hand column.
 */
package com.zf.postest;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class POSKbdDataPanel extends JPanel
{
	private static final long serialVersionUID = 1L;
	private JPanel mainPanel = new JPanel();
	
	JPanel mainPanelc1 = new JPanel(); 
	private JLabel capKeyUpL = new JLabel("CapkeyUp");
	private JLabel eventTypesL = new JLabel("EventTypes");
	private JLabel posKeyDataL = new JLabel("PosKeyData");
	private JLabel posKeyEventTypeL = new JLabel("PosKeyEventType");

	JPanel mainPanelc2 = new JPanel(); 
	private JLabel capKeyUpValueL = new JLabel();
	private JLabel eventTypesValueL = new JLabel();
	private JLabel posKeyDataValueL = new JLabel();
	private JLabel posKeyEventTypeValueL = new JLabel();
	
	private Dimension d = new Dimension(150, 25);
	
	POSKbdDataPanel()
	{
		mainPanelc1.setLayout(new BoxLayout(mainPanelc1, BoxLayout.Y_AXIS));

		setSize(capKeyUpL,d);
		setSize(eventTypesL,d);
		setSize(posKeyDataL,d);
		setSize(posKeyEventTypeL,d);
		mainPanelc1.add(capKeyUpL);
		mainPanelc1.add(eventTypesL);
		mainPanelc1.add(posKeyDataL);
		mainPanelc1.add(posKeyEventTypeL);
		
		Color c = Color.black;
		mainPanelc2.setLayout(new BoxLayout(mainPanelc2, BoxLayout.Y_AXIS));
		// Reassigning the shared field narrows the value column to 130 pixels, against 150 for the
		// names; d keeps the new size after construction.
		d = new Dimension(130,25);
		setSize(capKeyUpValueL, d);
		setSize(eventTypesValueL, d);
		setSize(posKeyDataValueL, d);
		setSize(posKeyEventTypeValueL, d);
		capKeyUpValueL.setBorder(new LineBorder(c));
		eventTypesValueL.setBorder(new LineBorder(c));
		posKeyDataValueL.setBorder(new LineBorder(c));
		posKeyEventTypeValueL.setBorder(new LineBorder(c));
		mainPanelc2.add(capKeyUpValueL);
		mainPanelc2.add(eventTypesValueL);
		mainPanelc2.add(posKeyDataValueL);
		mainPanelc2.add(posKeyEventTypeValueL);

		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
		mainPanel.add(mainPanelc1);
		mainPanel.add(mainPanelc2);
		add(mainPanel);
	}

	/**
	 * Map keys must match exactly, including the upper-case "POSKeyData", and each value is cast
	 * to String.
	 */
	public void updatePanel(Map hm)
	{
		capKeyUpValueL.setText( (String) hm.get("CapKeyUp") ); 
		eventTypesValueL.setText( (String) hm.get("EventTypes") );	
		posKeyDataValueL.setText( (String) hm.get("POSKeyData") );	
		posKeyEventTypeValueL.setText( (String) hm.get("POSKeyEventType") );
	}

	/**
	 * Fixes all three sizes so that BoxLayout keeps each label at exactly d.
	 */
	private void setSize(JComponent c, Dimension d)
	{
		c.setPreferredSize(d);
		c.setMaximumSize(d);
		c.setMinimumSize(d);
	}

}
