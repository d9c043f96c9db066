/*
 * Holds a person's name, an id and a number, and orders these records by last name, then first
 * name, then number.
 */
package com.qualcomm.qlearn.objectmodel;

import java.io.Serializable;

public class EECDetail implements Serializable, Comparable<EECDetail>{
	

	public double number;
	
	public String lastName;
	
	public String firstName;

	public String personId;
	
	@Override
	public int compareTo(EECDetail rhs) 
	{
        // Names compare ignoring case; a null lastName or firstName on either side throws
        // NullPointerException.
        int cmp = lastName.compareToIgnoreCase ( rhs.lastName ) ;
        
        if ( cmp == 0 ) 
        {
            cmp = firstName.compareToIgnoreCase ( rhs.firstName ) ;
            if ( cmp == 0 ) 
            {
                cmp = Double.compare ( number , rhs.number ) ;
            }
        }
        return cmp ;		
	}
	

}
