/*
 * Builds a Swing panel of controls for an MSR device's properties and turns checkbox changes into
 * calls on a jpos.MSR. The constructor wires the four checkboxes to a caller-supplied ItemListener
 * and the two combo boxes to an ActionListener, so the owner routes events back: checkbox events
 * go through handleCheckboxEvent, and an error-reporting name can be mapped to its constant with
 * getErrorReportingType. updatePanel refreshes the controls from a map of property names to string
 * values, and enableCheckBoxes switches all six controls together. The public mode112 flag is
 * shared state: its checkbox sets it, and updatePanel copies it back into that checkbox.
 */
package com.zf.postest;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jpos.JposException;
import jpos.MSR;
import jpos.MSRConst;

public class SOInputPanelMSR extends JPanel
{

   private static final long serialVersionUID = 1182671055695528717L;
   private JPanel mainPanel = new JPanel();
   private JLabel tracksToReadL = new JLabel("TracksToRead");
   /**
    * Options come from DebugStrings.ttr_stringarray, while updatePanel selects by the index
    * DebugStrings.getTracks returns, so that array's order and that lookup must agree.
    */
   private JComboBox tracksToReadCMB = new JComboBox(DebugStrings.ttr_stringarray);

   private JLabel errorReportingTypeL = new JLabel("ErrorReportingType");
   /**
    * Order matters: updatePanel selects index 0 for "MSR_ERT_CARD" and index 1 for
    * "MSR_ERT_TRACK".
    */
   private String[] ert_strings = { "MSR_ERT_CARD", "MSR_ERT_TRACK" };
   private JComboBox errorReportingTypeCMB = new JComboBox(ert_strings);

   private JCheckBox decodeDataCB = new JCheckBox("DecodeData");
   private JCheckBox parseDecodeDataCB = new JCheckBox("ParseDecodeData");
   private JCheckBox transmitSentinelsCB = new JCheckBox("TransmitSentinels");
   private JCheckBox mode112CB = new JCheckBox("1.12 retrieveCardProperty");
   /**
    * A local setting rather than a device property; handleCheckboxEvent changes it without calling
    * the MSR.
    */
   public boolean mode112 = false;

   private JPanel tracksToReadP = new JPanel();
   private JPanel errorReportingTypeP = new JPanel();

   /**
    * Applied as preferred, minimum and maximum size to every control, so each stays 165x25 under
    * BoxLayout.
    */
   private Dimension d = new Dimension(165, 25);

   public SOInputPanelMSR(ActionListener listener, ItemListener il)
   {
      // This X_AXIS layout is replaced by a Y_AXIS one before anything is added to mainPanel, so
      // only the vertical layout takes effect.
      mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
      tracksToReadL.setAlignmentX(Component.RIGHT_ALIGNMENT);
      tracksToReadCMB.setAlignmentX(Component.RIGHT_ALIGNMENT);
      tracksToReadP.setLayout(new BoxLayout(tracksToReadP, BoxLayout.Y_AXIS));
      tracksToReadP.add(tracksToReadL);
      tracksToReadP.add(tracksToReadCMB);
      tracksToReadP.setAlignmentX(Component.LEFT_ALIGNMENT);

      errorReportingTypeP.setLayout(new BoxLayout(errorReportingTypeP, BoxLayout.Y_AXIS));
      errorReportingTypeL.setAlignmentX(Component.RIGHT_ALIGNMENT);
      errorReportingTypeCMB.setAlignmentX(Component.RIGHT_ALIGNMENT);
      errorReportingTypeP.add(errorReportingTypeL);
      errorReportingTypeP.add(errorReportingTypeCMB);
      errorReportingTypeP.setAlignmentX(Component.LEFT_ALIGNMENT);

      decodeDataCB.addItemListener(il);
      parseDecodeDataCB.addItemListener(il);
      transmitSentinelsCB.addItemListener(il);
      mode112CB.addItemListener(il);

      // Distinct action commands let one shared ActionListener tell the two combo boxes apart.
      tracksToReadCMB.setActionCommand("tracksToRead");
      tracksToReadCMB.addActionListener(listener);
      errorReportingTypeCMB.setActionCommand("errorReportingType");
      errorReportingTypeCMB.addActionListener(listener);

      setSize(decodeDataCB, d);
      setSize(parseDecodeDataCB, d);
      setSize(transmitSentinelsCB, d);
      setSize(mode112CB, d);
      setSize(tracksToReadL, d);
      setSize(tracksToReadCMB, d);
      setSize(errorReportingTypeL, d);
      setSize(errorReportingTypeCMB, d);

      mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

      mainPanel.add(decodeDataCB);
      mainPanel.add(parseDecodeDataCB);
      mainPanel.add(transmitSentinelsCB);
      mainPanel.add(mode112CB);

      mainPanel.add(tracksToReadP);
      mainPanel.add(errorReportingTypeP);
      this.add(mainPanel);
   }

   /**
    * Anything other than exactly "MSR_ERT_CARD", including an unknown string, maps to
    * MSR_ERT_TRACK; a null argument throws NullPointerException from compareTo.
    */
   public int getErrorReportingType(String s)
   {
      if (s.compareTo("MSR_ERT_CARD") == 0)
         return MSRConst.MSR_ERT_CARD;
      else
         return MSRConst.MSR_ERT_TRACK;
   }

   /**
    * Setting all three sizes to the same dimension keeps BoxLayout from stretching or shrinking
    * the component.
    */
   private void setSize(JComponent c, Dimension d)
   {
      c.setPreferredSize(d);
      c.setMaximumSize(d);
      c.setMinimumSize(d);
   }

   /**
    * A missing key is treated as an empty string, so a checkbox ends up unchecked unless its value
    * is exactly "TRUE"; for example "true" in lower case also unchecks it.
    */
   public void updatePanel(Map hm)
   {
      String s = (String) hm.get("DecodeData");
      if (s == null)
         s = "";
      decodeDataCB.setSelected((s.compareTo("TRUE") == 0));

      s = (String) hm.get("ParseDecodeData");
      if (s == null)
         s = "";
      parseDecodeDataCB.setSelected((s.compareTo("TRUE") == 0));

      s = (String) hm.get("TransmitSentinels");
      if (s == null)
         s = "";
      transmitSentinelsCB.setSelected((s.compareTo("TRUE") == 0));

      // Taken from this panel's own flag, not from the map.
      mode112CB.setSelected(mode112);

      // TracksToRead
      String tmp = (String) hm.get("TracksToRead");
      if (tmp == null)
         tmp = "";
      String current = (String) tracksToReadCMB.getSelectedItem();
      // Reselection is skipped when the value already matches or is "JPOS_E_CLOSED", so a closed
      // device leaves the previous choice shown; changing the selection also makes the combo box
      // fire an action event to the listener.
      if ((tmp.compareTo(current) != 0) && (tmp.compareTo("JPOS_E_CLOSED") != 0))
      {
         tracksToReadCMB.setSelectedIndex(DebugStrings.getTracks(tmp));
      }

      // ErrorReportingType
      tmp = (String) hm.get("ErrorReportingType");
      if (tmp == null)
         tmp = "";
      current = (String) errorReportingTypeCMB.getSelectedItem();

      // A value that is neither known name leaves the combo box as it is.
      if (tmp.compareTo(current) != 0)
      {
         if (tmp.compareTo("MSR_ERT_CARD") == 0)
            errorReportingTypeCMB.setSelectedIndex(0);
         else if (tmp.compareTo("MSR_ERT_TRACK") == 0)
            errorReportingTypeCMB.setSelectedIndex(1);
      }

   }

   /**
    * Switches the three device checkboxes, the mode checkbox and both combo boxes together.
    */
   public void enableCheckBoxes(boolean b)
   {

      decodeDataCB.setEnabled(b);
      parseDecodeDataCB.setEnabled(b);
      transmitSentinelsCB.setEnabled(b);
      mode112CB.setEnabled(b);
      tracksToReadCMB.setEnabled(b);
      errorReportingTypeCMB.setEnabled(b);
   }

   /**
    * Returns true whenever the event came from one of the four checkboxes, even when the MSR call
    * threw JposException, which is then written to dbg; any other source gives false, so the
    * caller can handle it elsewhere. A DESELECTED change sets the property false and any other
    * change sets it true.
    */
   public boolean handleCheckboxEvent(ItemEvent e, MSR msr, DebugMsgPanel dbg)
   {
      Object source = e.getItemSelectable();
      boolean ret = false;

      if (source == decodeDataCB) {
        try
        {
          if(e.getStateChange() == ItemEvent.DESELECTED)
          {
             msr.setDecodeData(false);
                  dbg.debugout("DecodeData=FALSE");
            ret = true;
          }
          else
          {
             msr.setDecodeData(true);
                  dbg.debugout("DecodeData=TRUE");
            ret = true;
          }
        }
        catch(JposException je)
        {
          dbg.debugout(je);
          ret = true;
        }
      }
      else if(source == parseDecodeDataCB)
      {
        try
        {
          if(e.getStateChange() == ItemEvent.DESELECTED)
          {
            msr.setParseDecodeData(false);
            dbg.debugout("ParseDecodeData=FALSE");
            ret = true;
          }
          else
          {
            msr.setParseDecodeData(true);
            dbg.debugout("ParseDecodeData=TRUE");
            ret = true;
          }
        }
        catch(JposException je)
        {
          dbg.debugout(je);
          ret = true;
        }
      }
      else if(source == transmitSentinelsCB)
      {
        try
        {

          if(e.getStateChange() == ItemEvent.DESELECTED)
          {
            msr.setTransmitSentinels(false);

            dbg.debugout("TransmitSentinels=FALSE");
            ret = true;
          }
          else
          {
            msr.setTransmitSentinels(true);

            dbg.debugout("TransmitSentinels=TRUE;");
            ret = true;
          }
        }
        catch(JposException je)
        {
          dbg.debugout(je);
          ret = true;
        }
      }
      else if(source == mode112CB)
      {
          // No MSR call here: only the local mode112 flag and the log change.
          if(e.getStateChange() == ItemEvent.DESELECTED)
          {
            mode112 = false;
            dbg.debugout("JPOS 1.12 Mode=FALSE");
            ret = true;
          }
          else
          {
            mode112 = true;
            dbg.debugout("JPOS 1.12 Mode=TRUE");
            ret = true;
          }
      }
      return ret;
   }
}
