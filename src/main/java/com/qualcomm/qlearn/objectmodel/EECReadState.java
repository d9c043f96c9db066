/*
 * Serializable holder of three counts: total, read and unread items.
 */
package com.qualcomm.qlearn.objectmodel;

import java.io.Serializable;

public class EECReadState implements Serializable{
	
	public int total;
	
	public int read;
	
	public int unread;

}
