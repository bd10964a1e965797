/*
 * Starts the application by putting a POSTestPanel in a frame titled with the Java vendor and
 * version, which exits the program when closed.
 */
package com.zf.postest;

import java.awt.BorderLayout;

import javax.swing.JFrame;

public class ZF_POS_Test {
  public static boolean debug=true;

  public static void main(String[] args)
  {
    POSTestPanel ptpanel = null;

    // Main Frame
    try
      {
        ptpanel = new POSTestPanel();
        JFrame frame = new JFrame();
        frame.setTitle("ZF POS Test Application:  Java Version: " + System.getProperty( "java.vendor" ) + " " + System.getProperty( "java.version"));
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(ptpanel,BorderLayout.CENTER);
        // pack computes a size, which setSize then replaces with a fixed 900x900.
        frame.pack();
        frame.setSize(900,900);
        frame.setVisible(true);
     
      }
     catch (Exception e) {
        // A failure while building the panel or frame is only printed, and main then returns.
        e.printStackTrace();
     }
  }
}
