/*
 * Displays the data from one magnetic stripe card read: the card type fields, the raw data of
 * tracks 1 to 3 with their lengths, the card property list, and a grid of method/value pairs. The
 * constructor builds three stacked rows of fixed-size labels once. updatePanel then refills the
 * labels from a map of property names to values, asking the MSR for its DecodeData setting to
 * choose between hex and text. In 1.12 mode the grid is filled by calling retrieveCardProperty for
 * each listed property, otherwise from fixed map keys, and JposExceptions are reported to the
 * given DebugMsgPanel.
 */
package com.zf.postest;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import jpos.JposException;
import jpos.MSR;

public class MsrDataPanel extends JPanel
{
	private static final long serialVersionUID = -2718323139519347889L;
	private JPanel mainPanel = new JPanel();
	private JPanel topPanel = new JPanel();

	private Dimension tpD = new Dimension(80,25);
	private Dimension tpD2 = new Dimension(160,25);

	private JLabel cardTypeListL = new JLabel("CardTypeList");
	private JLabel cardTypeListValueL = new JLabel();
	private JLabel cardTypeL = new JLabel("CardType");
	private JLabel cardTypeValueL = new JLabel();

	private JPanel middlePanel = new JPanel();
	private JPanel middlePanelc1 = new JPanel();
	private Dimension mp1D = new Dimension(80,25);
	private JLabel track1DataL = new JLabel("Track1Data");
	private JLabel track2DataL = new JLabel("Track2Data");
	private JLabel track3DataL = new JLabel("Track3Data");
	private JLabel cardPropertyListL = new JLabel("CardPropList");

	private JPanel middlePanelc2 = new JPanel();
	private Dimension mp2D = new Dimension(30,25);
	private JLabel track1DataLengthValueL = new JLabel();
	private JLabel track2DataLengthValueL = new JLabel();
	private JLabel track3DataLengthValueL = new JLabel();
	private JLabel cardPropertyListLengthValueL = new JLabel();

	private JPanel middlePanelc3 = new JPanel();
	private Dimension mp3D = new Dimension(500,25);
	private JLabel track1DataValueL = new JLabel();
	private JLabel track2DataValueL = new JLabel();
	private JLabel track3DataValueL = new JLabel();
	private JLabel cardPropertyListValueL = new JLabel();

	private JPanel bottomPanel = new JPanel();
	
	/**
	 * Number of rows in the bottom grid: rows 0-9 form the left column pair and rows 10-19 the
	 * right, with rows 0 and 10 used as headers.
	 */
	private int kvsize = 20;
	private Dimension bpkeyD = new Dimension(130,25);
	private Dimension bpvalueD = new Dimension(170,25);

	/**
	 * Each row holds a method-name label at index 0 and its value label at index 1.
	 */
	private JLabel keyValuePairs[][] = new JLabel[kvsize][2];
	private JPanel bottomPanelc1 = new JPanel();
	private JPanel bottomPanelc2 = new JPanel();
	private JPanel bottomPanelc3 = new JPanel();
	private JPanel bottomPanelc4 = new JPanel();

	private Color c = Color.BLACK;

	/**
	 * Shared sizes for the Box.Filler gaps: 5 pixels minimum and preferred width, but an unbounded
	 * maximum width, so the gaps absorb extra horizontal space in the X_AXIS rows.
	 */
	private Dimension minSize = new Dimension(5, 100);
	private Dimension prefSize = new Dimension(5, 100);
	private Dimension maxSize = new Dimension(Short.MAX_VALUE, 100);
	
	
	MsrDataPanel()
	{
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
		middlePanel.setLayout(new BoxLayout(middlePanel, BoxLayout.X_AXIS));
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));


		setSize(cardTypeListL,tpD);
		setSize(cardTypeListValueL,tpD2);
		setSize(cardTypeL,tpD);
		setSize(cardTypeValueL,tpD2);

		cardTypeListValueL.setBorder(new LineBorder(c));
		cardTypeValueL.setBorder(new LineBorder(c));

		topPanel.add(cardTypeListL);
		topPanel.add(cardTypeListValueL);
		topPanel.add(cardTypeL);
		topPanel.add(cardTypeValueL);

		middlePanelc1.setLayout(new BoxLayout(middlePanelc1, BoxLayout.Y_AXIS));
		middlePanelc2.setLayout(new BoxLayout(middlePanelc2, BoxLayout.Y_AXIS));
		middlePanelc3.setLayout(new BoxLayout(middlePanelc3, BoxLayout.Y_AXIS));

		setSize(track1DataL, mp1D);
		setSize(track2DataL, mp1D);
		setSize(track3DataL, mp1D);
		setSize(cardPropertyListL, mp1D);

		setSize(track1DataLengthValueL, mp2D);
		setSize(track2DataLengthValueL, mp2D);
		setSize(track3DataLengthValueL, mp2D);
		setSize(cardPropertyListLengthValueL, mp2D);

		setSize(track1DataValueL, mp3D);
		setSize(track2DataValueL, mp3D);
		setSize(track3DataValueL, mp3D);
		setSize(cardPropertyListValueL, mp3D);

		track1DataLengthValueL.setBorder(new LineBorder(c));
		track2DataLengthValueL.setBorder(new LineBorder(c));
		track3DataLengthValueL.setBorder(new LineBorder(c));
		cardPropertyListLengthValueL.setBorder(new LineBorder(c));

		track1DataValueL.setBorder(new LineBorder(c));
		track2DataValueL.setBorder(new LineBorder(c));
		track3DataValueL.setBorder(new LineBorder(c));
		cardPropertyListValueL.setBorder(new LineBorder(c));

		middlePanelc1.add(track1DataL);
		middlePanelc1.add(track2DataL);
		middlePanelc1.add(track3DataL);
		middlePanelc1.add(cardPropertyListL);

		middlePanelc2.add(track1DataLengthValueL);
		middlePanelc2.add(track2DataLengthValueL);
		middlePanelc2.add(track3DataLengthValueL);
		middlePanelc2.add(cardPropertyListLengthValueL);

		middlePanelc3.add(track1DataValueL);
		middlePanelc3.add(track2DataValueL);
		middlePanelc3.add(track3DataValueL);
		middlePanelc3.add(cardPropertyListValueL);

		middlePanel.add(middlePanelc1);
		middlePanel.add(middlePanelc2);
		// The filler sits between the length column and the value column, so widening the panel
		// moves the values right instead of stretching the fixed-size labels.
		middlePanel.add(new Box.Filler(minSize, prefSize, maxSize));
		middlePanel.add(middlePanelc3);

		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
		bottomPanelc1.setLayout(new BoxLayout(bottomPanelc1, BoxLayout.Y_AXIS));
		bottomPanelc2.setLayout(new BoxLayout(bottomPanelc2, BoxLayout.Y_AXIS));
		bottomPanelc3.setLayout(new BoxLayout(bottomPanelc3, BoxLayout.Y_AXIS));
		bottomPanelc4.setLayout(new BoxLayout(bottomPanelc4, BoxLayout.Y_AXIS));
		
		for(int i=0; i<kvsize; i++)
		{
			keyValuePairs[i][0] = new JLabel();
			keyValuePairs[i][1] = new JLabel();
		}

		for(int i=0; i<kvsize; i++)
		{
			// Header rows get caption text and no border; every other row gets a border so that
			// empty cells stay visible.
			if(i == 0 || i==10)
			{
				keyValuePairs[i][0].setText("SO Method");
				keyValuePairs[i][1].setText("Value");
			}
			else
			{
				keyValuePairs[i][0].setBorder(new LineBorder(c));
				keyValuePairs[i][1].setBorder(new LineBorder(c));
			}
			setSize(keyValuePairs[i][0], bpkeyD);
			setSize(keyValuePairs[i][1], bpvalueD);
			// Splits the 20 rows into two column pairs: keys go to c1 or c3, and values go to c2
			// or c4.
			if(i<10)
			{
				bottomPanelc1.add(keyValuePairs[i][0]);
				bottomPanelc2.add(keyValuePairs[i][1]);
			}
			else
			{
				bottomPanelc3.add(keyValuePairs[i][0]);
				bottomPanelc4.add(keyValuePairs[i][1]);
			}
		}
		bottomPanel.add(bottomPanelc1);
		bottomPanel.add(new Box.Filler(minSize, prefSize, maxSize));
		bottomPanel.add(bottomPanelc2);
		bottomPanel.add(new Box.Filler(minSize, prefSize, maxSize));
		bottomPanel.add(bottomPanelc3);
		bottomPanel.add(new Box.Filler(minSize, prefSize, maxSize));
		bottomPanel.add(bottomPanelc4);

		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.add(topPanel);
		mainPanel.add(middlePanel);
		mainPanel.add(bottomPanel);
		add(mainPanel);
	}

	/**
	 * Expects hm to map property names to String values, or, for track data, to a String or a
	 * byte[]. mode112 selects the retrieveCardProperty grid. msr is used whenever a track value is
	 * a byte array or mode112 is set.
	 */
	public void updatePanel(Map hm, boolean mode112, MSR msr, DebugMsgPanel dbg)
	{
		cardTypeListValueL.setText( (String) hm.get("CardTypeList") );
		cardTypeValueL.setText( (String) hm.get("CardType") );

		String text="";
		byte[] bytes = new byte[0];
		Object value = hm.get("Track1Data");
		// Track values take three forms. Null shows nothing with length 0. A String, such as an
		// error name, is shown as it is with length 0. A byte[] shows its byte count and is
		// rendered as hex when DecodeData is false, or as a String built with the platform charset
		// when it is true. If getDecodeData throws, the exception is ignored and the value cell
		// stays empty.
		if(value == null)
		{
			text="";
			track1DataLengthValueL.setText("0");
		}
		else if(value instanceof String)
		{
			text = (String)value;
			track1DataLengthValueL.setText("0");
		}
		else
		{
			bytes = (byte[])value;
			track1DataLengthValueL.setText( Integer.toString(bytes.length) );
			try
			{
				if(! msr.getDecodeData())
				{
					text = DebugStrings.convertToHex(bytes);
				}
				else
					text = new String(bytes);
			} catch(JposException e){}
		}
		track1DataValueL.setText(text);

		text="";
		bytes = new byte[0];
		// Same three-way handling as track 1.
		value = hm.get("Track2Data");
		if(value == null)
		{
			text="";
			track2DataLengthValueL.setText("0");
		}
		else if(value instanceof String)
		{
			text = (String)value;
			track2DataLengthValueL.setText("0");
		}
		else
		{
			bytes = (byte[])value;
			track2DataLengthValueL.setText( Integer.toString(bytes.length) );
			try
			{
				if(! msr.getDecodeData())
				{
					text = DebugStrings.convertToHex(bytes);
				}
				else
					text = new String(bytes);
			} catch(JposException e){}
		}
		track2DataValueL.setText(text);

		text="";
		bytes = new byte[0];
		value = hm.get("Track3Data");
		if(value == null)
		{
			text="";
			track3DataLengthValueL.setText("0");
		}
		else if(value instanceof String)
		{
			text = (String)value;
			track3DataLengthValueL.setText("0");
		}
		else
		{
			bytes = (byte[])value;
			track3DataLengthValueL.setText( Integer.toString(bytes.length) );
			try
			{
				if(! msr.getDecodeData())
				{
					text = DebugStrings.convertToHex(bytes);
				}
				else
					text = new String(bytes);
			} catch(JposException e){}
		}
		track3DataValueL.setText(text);

		String cpl = (String) hm.get("CardPropertyList");
		if(cpl == null) cpl = "";
		// When the list holds JPOS_E_CLOSED or JPOS_E_NOSERVICE it is an error name rather than
		// data, so the length cell shows 0; for "a,b" it shows 3.
		if( (cpl.compareTo("JPOS_E_CLOSED") == 0)
		  || (cpl.compareTo("JPOS_E_NOSERVICE") == 0) )
			cardPropertyListLengthValueL.setText(Integer.toString(0));
		else
			cardPropertyListLengthValueL.setText(Integer.toString(cpl.length()));
		cardPropertyListValueL.setText( cpl );


		try
		{
			// Clearing every row first also blanks the header rows 0 and 10, which only the 1.12
			// branch writes again.
			for(int i=0; i<kvsize; i++)
			{
				keyValuePairs[i][0].setText("");		
				keyValuePairs[i][1].setText("");		
			}
			if(mode112)
			{
				String propList = (String) hm.get("CardPropertyList");
				if(propList == null)
					propList = "";

				// Only JPOS_E_CLOSED is treated as an empty list here; any other text is split on
				// commas into property names.
				if( propList.compareTo("JPOS_E_CLOSED") == 0 )
					propList = "";

				// One-element out parameter reused for every call; each call overwrites
				// retrieved[0] before the value is shown.
				String[] retrieved=new String[1];
				StringTokenizer stok = new StringTokenizer(propList,",");
				int propcount = stok.countTokens();
				keyValuePairs[0][0].setText("retrieveCardProperty()");		
				keyValuePairs[0][1].setText("VALUE");		
				keyValuePairs[10][0].setText("retrieveCardProperty()");		
				keyValuePairs[10][1].setText("VALUE");		
				String tok;
				int ndx=1;
				// Rows 1-9 and 11-19 take the properties in order, 18 in all; the rest are not shown.
				while(propcount != 0)
				{
					// Stops when the tokens run out or once row 19 has been filled.
					if(!stok.hasMoreTokens() || ndx == kvsize)
						break;
					propcount--;
					tok = stok.nextToken();
					try {
						// A JposException here leaves the loop, skips the remaining properties and
						// goes to the outer catch, which logs it to dbg.
						msr.retrieveCardProperty(tok, retrieved);
					} catch (NoSuchMethodError nsme) {
						retrieved[0] = "SO NOT 1.12 COMPLIANT";
					}
					// row 10 holds the header of the second column
					if(ndx == 10) ndx++;
					keyValuePairs[ndx][0].setText(tok);		
					keyValuePairs[ndx][1].setText(retrieved[0]);		
					ndx++;
				}
			}
			else
			{
				// Without 1.12 mode the grid shows fixed getter results from the map in rows 1-9
				// and 11. Each value is cast to String, so the map must hold Strings for these
				// keys.
				keyValuePairs[1][0].setText("getAccountNumber");		
				keyValuePairs[1][1].setText( (String) hm.get("AccountNumber") );		

				keyValuePairs[2][0].setText("getExpirationDate");		
				keyValuePairs[2][1].setText( (String) hm.get("ExpirationDate") ); 

				keyValuePairs[3][0].setText("getFirstName");	
				keyValuePairs[3][1].setText( (String) hm.get("FirstName") );
				keyValuePairs[4][0].setText("getMiddleInitial");
				keyValuePairs[4][1].setText( (String) hm.get("MiddleInitial"));		
				keyValuePairs[5][0].setText("getServiceCode");	
				keyValuePairs[5][1].setText( (String) hm.get("ServiceCode")  );		
				keyValuePairs[6][0].setText("getSuffix");		
				keyValuePairs[6][1].setText( (String) hm.get("Suffix")  );			
				keyValuePairs[7][0].setText("getSurname");	
				keyValuePairs[7][1].setText( (String) hm.get("Surname")  );		

				keyValuePairs[8][0].setText("getTitle");		
				keyValuePairs[8][1].setText( (String) hm.get("Title")  );			

				text="";
				bytes = new byte[0];
				// Discretionary data uses the same handling as the tracks above but has no length
				// cell.
				value = hm.get("Track1DiscretionaryData");
				if(value == null)
				{
					text="";
				}
				else if(value instanceof String)
				{
					text = (String)value;
				}
				else
				{
					bytes = (byte[])value;
					try
					{
						if(! msr.getDecodeData())
						{
							text = DebugStrings.convertToHex(bytes);
						}
						else
							text = new String(bytes);
					} catch(JposException e){}
				}
				keyValuePairs[9][0].setText("getTrack1DiscretionaryData");	
				keyValuePairs[9][1].setText(text);

				text="";
				bytes = new byte[0];
				value = hm.get("Track2DiscretionaryData");
				if(value == null)
				{
					text="";
				}
				else if(value instanceof String)
				{
					text = (String)value;
				}
				else
				{
					bytes = (byte[])value;
					try
					{
						if(! msr.getDecodeData())
						{
							text = DebugStrings.convertToHex(bytes);
						}
						else
							text = new String(bytes);
					} catch(JposException e){}
				}
				keyValuePairs[11][0].setText("getTrack2DiscretionaryData");	
				keyValuePairs[11][1].setText(text);
			} //non 112 data entry
		}
		catch(JposException je)
		{
			dbg.debugout(je);
		}

	}

	/**
	 * Pins preferred, minimum and maximum size to one value so that BoxLayout neither stretches
	 * nor shrinks the label.
	 */
	private void setSize(JComponent c, Dimension d)
	{
		c.setPreferredSize(d);
		c.setMaximumSize(d);
		c.setMinimumSize(d);
	}
}
