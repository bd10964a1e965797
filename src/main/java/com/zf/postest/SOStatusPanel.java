/*
 * Shows read-only device status as two columns of fixed-size labels, names on the left and
 * bordered value labels on the right. updatePanel fills the values from a map keyed "State",
 * "Opened", "Claimed", "PowerState" and "DataCount". dataCountValueL is public, so other code can
 * also set the count directly between updates.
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

public class SOStatusPanel extends JPanel
{

   private static final long serialVersionUID = -5058142670193942857L;
   JPanel mainPanel = new JPanel();

   JPanel mainPanelc1 = new JPanel();
   private JLabel stateL = new JLabel("State");
   private JLabel openedL = new JLabel("Opened");
   private JLabel claimedL = new JLabel("Claimed");
   private JLabel powerStateL = new JLabel("PowerState");
   private JLabel dataCountL = new JLabel("DataCount");

   JPanel mainPanelc2 = new JPanel();
   private JLabel stateValueL = new JLabel();
   private JLabel openedValueL = new JLabel();
   private JLabel claimedValueL = new JLabel();
   private JLabel powerStateValueL = new JLabel();
   public JLabel dataCountValueL = new JLabel();

   /**
    * 80x25 sizes the name column; the field is then reassigned to 130x25 for the wider value
    * column.
    */
   private Dimension d = new Dimension(80, 25);

   public SOStatusPanel()
   {

      mainPanelc1.setLayout(new BoxLayout(mainPanelc1, BoxLayout.Y_AXIS));

      setSize(stateL, d);
      setSize(openedL, d);
      setSize(claimedL, d);
      setSize(powerStateL, d);
      setSize(dataCountL, d);

      mainPanelc1.add(stateL);
      mainPanelc1.add(openedL);
      mainPanelc1.add(claimedL);
      mainPanelc1.add(powerStateL);
      mainPanelc1.add(dataCountL);

      Color c = Color.black;

      mainPanelc2.setLayout(new BoxLayout(mainPanelc2, BoxLayout.Y_AXIS));
      // Reassigning d only affects labels sized after this point; the name labels keep 80x25.
      d = new Dimension(130, 25);

      setSize(stateValueL, d);
      setSize(openedValueL, d);
      setSize(claimedValueL, d);
      setSize(powerStateValueL, d);
      setSize(dataCountValueL, d);
      stateValueL.setBorder(new LineBorder(c));
      openedValueL.setBorder(new LineBorder(c));
      claimedValueL.setBorder(new LineBorder(c));
      powerStateValueL.setBorder(new LineBorder(c));
      dataCountValueL.setBorder(new LineBorder(c));

      mainPanelc2.add(stateValueL);
      mainPanelc2.add(openedValueL);
      mainPanelc2.add(claimedValueL);
      mainPanelc2.add(powerStateValueL);
      mainPanelc2.add(dataCountValueL);

      // Placing the two vertical columns side by side with the same 25-pixel row height keeps each
      // name level with its value.
      mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
      mainPanel.add(mainPanelc1);

      mainPanel.add(mainPanelc2);

      this.add(mainPanel);

   }

   private void setSize(JComponent c, Dimension d)
   {
      c.setPreferredSize(d);
      c.setMaximumSize(d);
      c.setMinimumSize(d);
   }

   /**
    * Each value is cast to String, so a non-string value throws ClassCastException, and a missing
    * key passes null to setText.
    */
   public void updatePanel(Map hm)
   {
      stateValueL.setText((String) hm.get("State"));
      openedValueL.setText((String) hm.get("Opened"));
      claimedValueL.setText((String) hm.get("Claimed"));
      powerStateValueL.setText((String) hm.get("PowerState"));
      dataCountValueL.setText((String) hm.get("DataCount"));
   }
}
