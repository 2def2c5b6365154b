/*
 * Internal frame that shows a status text, an optional progress bar from 0 to max, an optional
 * time-left label, and a Stop button. Rows are stacked in the order they are created, so leaving
 * out a part leaves no gap. The update methods do nothing for parts that were not created. Stop
 * only tells the listener; the frame stays open.
 */
package gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class ProgressInternalFrame extends JInternalFrame {
	
	private JLabel label;
	private JProgressBar progressBar;
	private JLabel timeLabel;
	private ProgressInternalFrameListener listener;
	
	public ProgressInternalFrame(String title, String text, int max, boolean withProgressBar,
			boolean withTime, ProgressInternalFrameListener listener) {
	
		
		super(title, false, false, false, false);
		this.listener = listener;
		
		// row is the next free grid row; it is 0 when used as gridx below.
		int row = 0;
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 5, 5, 5);
		
		c.gridx = row;
		c.gridy = 0;
		label = new JLabel(text);
		getContentPane().add(label, c);
		row++;
		
		if(withProgressBar) {
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 1;
			progressBar = new JProgressBar();
			progressBar.setMinimum(0);
			progressBar.setMaximum(max);
			progressBar.setValue(progressBar.getMinimum());
			getContentPane().add(progressBar, c);
			row++;
		}
		
		if(withTime) {
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 1;
			timeLabel = new JLabel("-- minutes left");
			getContentPane().add(timeLabel, c);
			row ++;
		}
		
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0;
		JButton close = new JButton("Stop");
		close.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				getListener().stopButtonPressed();
			}
		});
		getContentPane().add(close, c);
		
		pack();
	}
	
	/**
	 * The frame is hidden, repacked and shown again, so it resizes to fit the new text.
	 */
	public void updateLabel(String newLabel) {
		setVisible(false);
		label.setText(newLabel);
		pack();
		setVisible(true);
	}
	
	public void updateValue(int newVal) {
		if(progressBar != null)
			progressBar.setValue(newVal);
	}
	
	public void updateTime(long msLeft) {
		if(timeLabel != null) {
			// Adding one makes 90000 ms show as 2 minutes; only exactly 0 ms shows 0.
			int minutes = (int)(msLeft/60000) + 1;
			if(msLeft == 0)
				minutes = 0;
			timeLabel.setText(minutes+ " "
					+ (minutes==1?"minute":"minutes") +" left");
		}
	}
	
	private ProgressInternalFrameListener getListener() {
		return listener;
	}
}
