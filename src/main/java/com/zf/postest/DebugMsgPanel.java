/*
 * Shows a read-only, scrolling text log of debug output in a text area sized 14 rows by 40
 * columns. Callers add plain lines or JposException reports through the synchronized debugout
 * overloads, and clear empties the log. A listener on the vertical scroll bar keeps the caret past
 * the end so the newest text stays in view.
 */
package com.zf.postest;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import jpos.JposException;

public class DebugMsgPanel extends JPanel
{
  private static final long serialVersionUID = 4611051538200840336L;
  private JTextArea debugText = new JTextArea(14,40);
  private JScrollPane debugPane = new JScrollPane(debugText);
  private JPanel mainPanel = new JPanel();
  /**
   * Read from the platform, so each appended entry ends with the local line separator.
   */
  private String newln = System.getProperty("line.separator");

  DebugMsgPanel()
  {
    debugText.setEditable(false);
    debugPane.setHorizontalScrollBarPolicy(
                                   ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    debugPane.setVerticalScrollBarPolicy(
                                    ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    debugPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener()
    {
        public void adjustmentValueChanged(AdjustmentEvent e)
        {
            // move the selection past the end so the view follows the newest text
            debugText.select(debugText.getHeight()+100000,0);
        }
    });
    mainPanel.add(debugPane);
    add(mainPanel);
  }

  public synchronized void clear()
  {
    debugText.setText("");
  }

  public synchronized void debugout(String s)
  {
    debugText.append(s);
    debugText.append(newln);
  }

  public synchronized void debugout(JposException je)
  {
    debugText.append("JposException:" + DebugStrings.getErrorName(je.getErrorCode())
                     + ":" + je.getMessage() + newln);
    // The full stack trace is added only while the static debug flag of ZF_POS_Test is set;
    // otherwise one summary line is written.
    if(ZF_POS_Test.debug)
    {
      StringWriter sw = new StringWriter();
      je.printStackTrace(new PrintWriter(sw));
      debugText.append(sw.toString());
    }
  }
}
